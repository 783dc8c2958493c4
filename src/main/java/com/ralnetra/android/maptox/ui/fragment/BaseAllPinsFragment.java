/*
 * Base for screens that list collected pins. onCreateView inflates pin_list, builds either a
 * summary box used as the list header or a subclass-supplied merge adapter, starts a load and
 * registers for local broadcasts. Each load runs populateData on a new worker thread, and bindData
 * then switches to the UI thread to hide the spinner and call onDataQueryCompleted. Tracker
 * broadcasts and the swipe gesture start the same reload, and the receiver stays registered until
 * onDestroy. generatePinListData groups pins into CollectedPinRow objects.
 */
package com.ralnetra.android.maptox.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.pojos.CollectedPinRow;
import com.ralnetra.android.maptox.ui.IDataQueryListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseAllPinsFragment extends BaseFragment implements IDataQueryListener {

    /**
     * This is the activity's inflater, stored before initControls because the header box is
     * inflated with it.
     */
    protected LayoutInflater mInflater;

    protected PinDatabaseProcessor mPinProcessor;

    protected RelativeLayout mLogbookHeadPinView;
    protected ListView mListPins;
    protected TextView mTextMountainBoxTitle, mTextMountainBoxDescription;
    protected ImageView mTextMountainBoxImage;
    protected RelativeLayout mLayoutMountainBox;
    private SwipeRefreshLayout mLogbookSwipeRefreshLayout;

    private ProgressBar mSpinningProgressBar;
    protected MergeAdapter mMergeAdapter;
    /**
     * The icon is applied when the header box is built; setNewIcon replaces it later.
     */
    private int mIconId = R.drawable.global_pin_icon;

    /**
     * Subclasses set these before onCreateView. When mShowLogbook is true, no header box views are
     * created and mMergeAdapter must already be non-null.
     */
    protected boolean mShowLogbook = false;
    protected boolean mKeepHeaderView = true;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(getContentViewId(), container, false);

        initControls(view);
        prepareList();

        // This registration is paired with the one in onDestroy and uses the action filter from
        // BaseFragment.
        registerLocalReceiver(onNotice);
        return view;
    }


    /**
     * This needs the header image view, so call it only after onCreateView and with mShowLogbook
     * false.
     */
    protected void setNewIcon(int iconId){
        mIconId =iconId;
        mTextMountainBoxImage.setImageResource(mIconId);
    }


    private int getContentViewId(){
        return R.layout.pin_list;
    }


    /**
     * this method sets totals pins for the box
     */
    protected void setTotalCollectedPins(final int value, final boolean gathered_pins, final boolean isFromThisSession) {
        // Update UI
        if(getActivity() != null && !getActivity().isFinishing()){
            // The update is posted to the UI thread so a worker thread can call this method. It is
            // silently dropped when the activity is gone or finishing, and the box is made visible
            // on every call.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayoutMountainBox.setVisibility(View.VISIBLE);
                    setDescriptionText(gathered_pins, value, isFromThisSession);
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver(onNotice);
    }

    /**
     * The stop and refresh-pins keys start a background reload. The start key calls resetListData
     * directly on the receiving thread. An intent carrying both runs the reload first, and intents
     * with no extras are ignored.
     */
    protected BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            if(extras != null){
                if(extras.containsKey("event_tracker_stop") || extras.containsKey("event_tracker_refresh_pins")){
                    refreshData();
                }

                if(extras.containsKey("event_tracker_start")){
                    resetListData();
                }
            }
        }
    };

    /**
     * This method gets list of all pins
     * and makes list of CollectedPinRows; a new row is started
     * whenever the current row does not accept more pins
     */

    public List<CollectedPinRow> generatePinListData(List<? extends IPinAwardingCompletedTask> pins){

        // pinAdded starts false, so the first pass always creates a row. After that a new row is
        // made only when the previous addCollectedPin call returned false: the pin from that call
        // went to the old row and the next pin goes to the new one. An empty list gives an empty
        // result, and a null list throws.
        IPinAwardingCompletedTask pinTrackerPointsPojo;
        CollectedPinRow pinRow = null;

        Iterator<? extends IPinAwardingCompletedTask> mPinTrackerPointsPojoIterator;
        List<CollectedPinRow> allPinRowList = new ArrayList<CollectedPinRow>();
        boolean pinAdded = false;

        mPinTrackerPointsPojoIterator = pins.iterator();

        while (mPinTrackerPointsPojoIterator.hasNext()) {

            if (!pinAdded) {
                pinRow = new CollectedPinRow();
                allPinRowList.add(pinRow);
            }

            pinTrackerPointsPojo = mPinTrackerPointsPojoIterator.next();
            pinAdded = pinRow.addCollectedPin(pinTrackerPointsPojo);
        }

        return allPinRowList;
    }

    /**
     * Pin text is written only when pins were gathered and the header box exists. The session case
     * also resets the title and uses the session format, while the other case keeps the current
     * title. The count fills the format argument, and Html.fromHtml renders any markup in the
     * resource. With no gathered pins the catchthemall text is shown.
     */
    protected void setDescriptionText(boolean gathered_pins, final int value, final boolean isThisSession){
        if(gathered_pins) {
            if (!mShowLogbook) {
                String stringText;
                if (isThisSession) {
                    mTextMountainBoxTitle.setText(R.string.pinDescriptionTitleBox);
                    stringText = getResources().getString(R.string.pinDescriptionTitleBoxSubSession, value);
                } else {
                    stringText = getResources().getString(R.string.pinDescriptionTitleBoxSub, value);
                }
                Spanned coloredString = Html.fromHtml(stringText);
                mTextMountainBoxDescription.setText(coloredString);
            }
        } else {
            mTextMountainBoxDescription.setText(R.string.catchthemall);
        }
    }

    protected void initControls(View view) {


        mListPins = (ListView) view.findViewById(R.id.listPins);

        if(!mShowLogbook) {

            // It is inflated with no parent so that it can be handed to the ListView as a header.
            RelativeLayout tempPinView = (RelativeLayout) mInflater.inflate(R.layout.partial_mountain_box, null);

            mLayoutMountainBox = (RelativeLayout) tempPinView.findViewById(R.id.layoutMountainBox);

            mTextMountainBoxImage = (ImageView) mLayoutMountainBox.findViewById(R.id.imageMountainBox);
            mTextMountainBoxImage.setImageResource(mIconId);

            mTextMountainBoxTitle = (TextView) mLayoutMountainBox.findViewById(R.id.textMountainBoxTitle);
            mTextMountainBoxDescription = (TextView) mLayoutMountainBox.findViewById(R.id.textMountainBoxDescription);

            mTextMountainBoxTitle.setText(getResources().getString(R.string.pinDescriptionTitleBox));
            mTextMountainBoxDescription.setText(getResources().getString(R.string.trackerPinDescriptionTextBox));


            // The header is added before setAdapter because older ListView versions reject
            // addHeaderView once an adapter is set. Passing false makes the header non-selectable.
            // Without a header, the container loses its padding and gets a white background
            // instead.
            if (mKeepHeaderView)
                mListPins.addHeaderView(tempPinView, null, false);
            else
                removePaddingSetBackgroundColor(view);
            mListPins.setFocusable(false);
            mListPins.setDrawingCacheBackgroundColor(0);

            // An empty placeholder adapter lets the header show before any data arrives.
            mListPins.setAdapter(new ArrayAdapter(getActivity(), R.layout.empty_list_row));
        }
        else{
            // The empty adapter is appended to the subclass's merge adapter, which becomes the
            // list's adapter.
            mMergeAdapter.addAdapter(new ArrayAdapter<Object>(getActivity(), R.layout.empty_list_row));
            mListPins.setAdapter(mMergeAdapter);

        }


        mSpinningProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // The spinner shows until the first bindData hides it; later reloads do not show it again.
        mSpinningProgressBar.setVisibility(View.VISIBLE);

        mLogbookSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.logbook_overview_srl);
        mLogbookSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is dismissed at once, and the reload then runs on a worker
                // thread with no further progress shown.
                mLogbookSwipeRefreshLayout.setRefreshing(false);

                refreshData();

            }
        });
    }

    /**
     * The activity check is the same as in setTotalCollectedPins: if the activity is gone, the
     * spinner stays and the listener is not called.
     */
    protected void bindData() {
        if(getActivity() != null && !getActivity().isFinishing()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSpinningProgressBar.setVisibility(View.GONE);
                    onDataQueryCompleted();

                }
            });
        }
    }

    private void removePaddingSetBackgroundColor(View view) {

        RelativeLayout listPinRelativeLayout = (RelativeLayout) view.findViewById(R.id.pin_list_main_container_rl);
        listPinRelativeLayout.setPadding(0, 0, 0, 0);
        listPinRelativeLayout.setBackgroundColor(getResources().getColor(R.color.white));

        mListPins.setPadding(0, 0, 0, 0);

    }

    /**
     * Each call starts its own DataThread.
     */
    private void refreshData() {

        Thread loader = new DataThread();
        loader.start();
    }

    private void prepareList() {

        refreshData();
    }

    /**
     * populateData runs off the UI thread, so it must not touch views. Only bindData's posted
     * runnable does.
     */
    private class DataThread extends Thread {

        @Override
        public void run() {
            populateData();
            bindData();

        }
    }

    /**
     * This is called on a worker thread for the first load and for every reload.
     */
    public abstract void populateData();

    /**
     * This is called from the broadcast receiver when a tracker start event arrives.
     */
    public abstract void resetListData();
}
