package com.ralnetra.android.maptox.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.SkiResortMergeAdapter;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.widgets.IndexedListView;

/**
 * Searchable, letter-indexed list of the visible resorts and regions. A tap sets the region, premium
 * and visible flags from the tapped area and hands it to {@link #onResortClick(int, int, int)}.
 */
public abstract class BaseResortListActivity extends BaseSlidingActivity implements INavigationActivity {

    protected boolean mIsRegion;
    protected boolean mIsPremium;
    protected boolean mIsVisible;
    protected boolean mShowNavigationDrawer;

    private IndexedListView mListView;
    private ProgressBar mProgressBar;
    private SkiResortMergeAdapter mAdapter;

    /**
     * @param currentResortId the tapped area, the one its profile shows
     * @param areaId the tapped area
     * @param resortAreaId the tapped area's parent area
     */
    protected abstract void onResortClick(int currentResortId, int areaId, int resortAreaId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // read before super.onCreate, which asks showNavigationDrawer()
        mShowNavigationDrawer = getIntent().getBooleanExtra("show_navigation_drawer", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initActivityContent() {
        mListView = (IndexedListView) findViewById(R.id.resorts_listview);
        mProgressBar = (ProgressBar) findViewById(R.id.resorts_progressbar);
        EditText searchEditText = (EditText) findViewById(R.id.resort_search_edittext);

        final int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        mAdapter = new SkiResortMergeAdapter(this, mListView, memoryClass);
        mListView.setAdapter(mAdapter);
        mListView.setFastScrollEnabled(true);
        // the filter fills the list; an empty text lists everything under letter headers
        mAdapter.getFilter().filter("");

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // letter headers are views, not areas
                if (item instanceof AreaLocalizedStrings) {
                    AreaLocalizedStrings area = (AreaLocalizedStrings) item;
                    mIsRegion = area.getInt("area_box_is_region") == 1;
                    mIsVisible = area.getInt("area_box_visible") == 1;
                    mIsPremium = !TextUtils.isEmpty(area.getString("branded_info_resort_logo_image"));
                    onResortClick(area.getInt("area_box_id"), area.getInt("area_box_id"), area.getInt("area_box_resort_area_id"));
                }
            }
        });
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }
}
