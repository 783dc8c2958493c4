/*
 * Sizes and fills a paged tracker grid; subclasses supply the tracker, a row count and a container
 * for a hidden measuring row. initTrackerAdapterByHeight adds that row and measures it and the
 * pager asynchronously, then builds TrackerAdapter once both heights are positive. The adapter
 * setup then sizes the values layout from the row count, fills the tile values and attaches the
 * page indicator. The heights stay in fields, so a later call with both already known builds the
 * adapter at once.
 */
package com.ralnetra.android.maptox.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvidor.android.corelibrary.tracker.ui.TrackerEnumTiles;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.TrackerAdapter;
import com.ralnetra.android.maptox.adapters.TrackerAdapterPage;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.pojos.TrackerTile;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.ViewHelper;
import com.ralnetra.android.maptox.util.ViewSize;
import com.viewpagerindicator.CirclePageIndicator;

public abstract class BaseTrackerFragment extends BaseFragment {

    private CirclePageIndicator mIndicator;

    protected TrackerAdapter mTrackerAdapter;
    /**
     * Both heights are 0 until measured; a measured 0 is stored as 1 so it still counts as known.
     * The row height includes the divider.
     */
    private int mTrackerHeight;
    private int mTrackerRowHeight;

    private LinearLayout mTrackerValuesLayout;
    private LinearLayout mTrackerValuesLayoutWrapper;

    private ViewPager mHorizontalPager;

    private View mInvisibleTrackerRow;
    private View mInvisibleTrackerRowDivider;


    /**
     * This hook receives the pixel change in the values layout's height just before the new height
     * is applied; by default it does nothing.
     */
    protected void updateUISize(int sizeChangeDiff) {
    }

    protected abstract Tracker getTracker();

    protected abstract RelativeLayout getLayoutForInvisibleRow();

    /**
     * Call this before initTrackerAdapterByHeight, because setTrackerValuesLayoutHeight uses both
     * layouts.
     */
    protected void initTrackerValueslayout(View view) {
        mTrackerValuesLayout = (LinearLayout) view.findViewById(R.id.trackerValueHolder);
        mTrackerValuesLayoutWrapper = (LinearLayout) view.findViewById(R.id.tracker_layout_values);
    }

    /**
     * number of rows in tracker list
     * 0 or less - height is taken from the adapter's tiles per page
     * >0 - height is set for the given rows
     */
    protected abstract int getTrackerRows();

    /**
     * This hook is called after the tracker values have been put into the adapter.
     */
    protected void setTilesVisibility(){

    }

    protected void initTrackerAdapterByHeight(View view) {
        MelonLog.e("tracker","mTrackerHeight " + mTrackerHeight + " mTrackerRowHeight " + mTrackerRowHeight);

        mHorizontalPager = (ViewPager) view.findViewById(R.id.horizontalPager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        // hidden row used to measure the height of a single tracker row
        addInvisibleRow();

        if(mTrackerHeight <=0 || mTrackerRowHeight <= 0) {
            calculateTrackerRowHeight();
        }

        // Each measuring callback checks the other height, so whichever finishes last builds the
        // adapter. For example, if the row is measured first it finds mTrackerHeight 0 and waits,
        // and the pager callback then sees a positive row height and builds it.
        if (mTrackerHeight > 0 && mTrackerRowHeight > 0) {
            initTrackerAdapter();
        }
        else {
            ViewSize.calculateViewSizes(mHorizontalPager, new ViewSize.OnViewSize() {
                @Override
                public void onOnViewSizeMeasured(int height, int width) {

                    mTrackerHeight = height;
                    // Forcing 0 to 1 makes the value count as measured, so the positive-height
                    // checks pass.
                    if (mTrackerHeight == 0) {
                        mTrackerHeight = 1;
                    }

                    if (mTrackerRowHeight > 0) {
                        initTrackerAdapter();
                    }
                }
            });
        }
    }

    private void initTrackerAdapter() {

        // A positive row count uses the four-argument constructor; otherwise the adapter decides
        // rows per page.
        if(getTrackerRows() > 0) {
            mTrackerAdapter = new TrackerAdapter(getActivity(), mTrackerHeight, mTrackerRowHeight,getTrackerRows());
        }
        else {
            mTrackerAdapter = new TrackerAdapter(getActivity(), mTrackerHeight, mTrackerRowHeight);
        }
        // The layout height is set before the adapter is attached to the pager.
        setTrackerHeight();

        mHorizontalPager.setAdapter(mTrackerAdapter);
        ViewHelper.setAdapterValues(mTrackerAdapter, getTracker());
        setTilesVisibility();
        mIndicator.setSelectedBitmap(R.drawable.slider_circle);
        mIndicator.setNotSelectedBitmap(R.drawable.grey_slider_circle);
        mIndicator.setSnap(true);
        mIndicator.setViewPager(mHorizontalPager);

        // This is fully qualified because the app's own ViewHelper is imported under the same
        // simple name.
        com.lorvidor.android.corelibrary.tracker.ui.ViewHelper.setVisibleTilesUserProfile(mTrackerAdapter);

    }

    private void setTrackerHeight() {
        // when set as scroll tracker should have given rows height
        if (mTrackerAdapter != null) {

            int rowsForTrackerSnap = getTrackerRows();

            if (rowsForTrackerSnap <= 0) {
                setTrackerHeightByAdapter();
            } else {
                setTrackerValuesLayoutHeight(rowsForTrackerSnap);
            }
        }
    }

    /**
     * usually we set tracker height by number of tiles
     */
    private void setTrackerHeightByAdapter() {
        // The row count comes from the adapter's maximum tiles per page.
        int rows = TrackerAdapterPage.getRowsCountPerPage(mTrackerAdapter.getMaxTilesPerPage());
        setTrackerValuesLayoutHeight(rows);
    }

    private void setTrackerValuesLayoutHeight(int rows) {
        // Each row height already includes its separator, plus 20 times the density. For example,
        // 3 rows of 50 with density 2 gives 150 + 40 = 190.
        int trackerMainHeight = rows * mTrackerRowHeight;
        // separator is already part of the row height
        trackerMainHeight += (20 * ViewHelper.getDensity());

        // set tracker height
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTrackerValuesLayout.getLayoutParams();
        // Difference from the current measured height plus the bottom margin. For example, 190 -
        // 150 + 10 = 50.
        int sizeUiChange =  trackerMainHeight - mTrackerValuesLayout.getMeasuredHeight() + layoutParams.bottomMargin;
        // The hook sees the change against the old measured height before the new height is
        // applied.
        updateUISize(sizeUiChange);
        layoutParams.height = trackerMainHeight;
        mTrackerValuesLayout.setLayoutParams(layoutParams);
        mTrackerValuesLayoutWrapper.requestLayout();
    }

    private void addInvisibleRow() {
        RelativeLayout.LayoutParams layoutParamsRow = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // INVISIBLE keeps the row in layout so it gets a real measured height; it is built from
        // the first tile kind.
        TrackerTile tile = new TrackerTile(getActivity(), TrackerEnumTiles.getFirstTile());
        mInvisibleTrackerRow = tile.createLayoutObject();
        mInvisibleTrackerRow.setVisibility(View.INVISIBLE);
        getLayoutForInvisibleRow().addView(mInvisibleTrackerRow, layoutParamsRow);

        mInvisibleTrackerRowDivider = ViewHelper.trackerSeparatorView(getActivity());
        getLayoutForInvisibleRow().addView(mInvisibleTrackerRowDivider);
    }

    private void calculateTrackerRowHeight() {
        ViewSize.calculateViewSizes(mInvisibleTrackerRow, new ViewSize.OnViewSize() {
            @Override
            public void onOnViewSizeMeasured(int height, int width) {
                int rowHeight = height;
                // The divider's height is added to the row's, so for example 48 + 2 gives a row
                // height of 50.
                int rowDividerheight = mInvisibleTrackerRowDivider.getMeasuredHeight();
                mTrackerRowHeight = rowHeight + rowDividerheight;
                if (mTrackerRowHeight == 0) {
                    mTrackerRowHeight = 1;
                }
                // The null check keeps this callback from building a second adapter.
                if (mTrackerAdapter == null && mTrackerHeight > 0) {
                    initTrackerAdapter();
                }
            }
        });
    }

}
