/*
 * Shows one adventure stored in the local database: its date range, remaining days, participation
 * prerequisites, a button that opens its web page and a small static map. initActivityContent
 * looks the adventure up by the id passed in the intent, then fills the views and builds the map.
 * The adventure must be loaded first, because initViews, setData, setUpMap and the click handler
 * all read it.
 */
package com.ralnetra.android.maptox.ui.adventure;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.Helper;

public class AdventureInformationActivity extends BaseSlidingActivity
{
    private static final int ZOOM_LEVEL = 13;

    private LinearLayout mMapLayout;
    
    private TextView mDate;

    private TextView mPeriodInDays;

    private Adventure mAdventure;

    private AdventureDatabaseProcessor mAdventureDatabaseProcessor;

    private int mAdventureId;

    private double mLongitude = 0.0;

    private double mLatitude = 0.0;

    private TextView mMoreButton;

    private TextView mPrerequisitesTv;


    @Override
    protected boolean showNavigationDrawer()
    {
        return false;
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.adventure_information_layout;
    }

    @Override
    protected int getTitelBarText()
    {
        return R.string.adventure_information_action_bar;
    }

    @Override
    protected void initActivityContent()
    {
        // Falls back to id 0 when the starting intent carries no "adventureId" extra.
        mAdventureId = getIntent().getIntExtra("adventureId", 0);
        mAdventureDatabaseProcessor = new AdventureDatabaseProcessor();
        mAdventure = mAdventureDatabaseProcessor.getAdventureById(mAdventureId);
        initViews();
        setData();
        setUpMap();
        setOnClickListeners();
    }


    private void initViews()
    {
        mDate = (TextView) findViewById(R.id.adventure_information_date);
        mPeriodInDays = (TextView) findViewById(R.id.adventure_information_remaining_days);
        mMapLayout = (LinearLayout) findViewById(R.id.adventure_information_map_layout);
        mMoreButton = (TextView) findViewById(R.id.adventure_information_more_button);
        mPrerequisitesTv = (TextView) findViewById(R.id.adventure_information_participation_description);
        Log.i("test", "Is URL Valid: " + Patterns.WEB_URL.matcher(mAdventure.getAdventureUrl()).matches());
        // The More button stays visible only when the stored URL matches Android's WEB_URL
        // pattern, so the click handler never runs for a URL that fails that check.
        if (!Patterns.WEB_URL.matcher(mAdventure.getAdventureUrl()).matches())
        {
            mMoreButton.setVisibility(View.GONE);
        }
    }


    private void setData()
    {
        // Start and end are epoch values rendered in local time with the same pattern, so the
        // label reads "dd.MM.yyyy - dd.MM.yyyy".
        String startDateFormatted = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", mAdventure.getStartsAt());
        String endDateFormatted = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", mAdventure.getEndsAt());

        StringBuilder duration = new StringBuilder();
        duration.append(startDateFormatted).append(" - ").append(endDateFormatted);
        mDate.setText(duration);
        // The day count comes from Helper using only the end time, followed by a space and the
        // localized "remaining days" text.
        mPeriodInDays.setText(String.valueOf(Helper.getRemainingTimeInDays(mAdventure.getEndsAt()) + " " + getString(R.string.quest_remaining_days)));
        mPrerequisitesTv.setText(mAdventure.getPrerequisites());
    }

    private void setOnClickListeners()
    {
        mMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String url = mAdventure.getAdventureUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                {
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    private void setUpMap()
    {
        mLongitude = mAdventure.getLongitude();
        mLatitude = mAdventure.getLatitude();


        // Exactly 0.0 for both values is read as "no coordinates", so an adventure placed at that
        // exact point also gets no map.
        if (mLongitude == 0.0 && mLatitude == 0.0)
        {
            //no Merker set because no coordinates are set
            mMapLayout.setVisibility(View.GONE);
        }
        else
        {
            // Setup map
            BaseMapFragment baseMapFragment = new BaseMapFragment();
            // showMarker takes longitude before latitude, while addMapFragment below takes
            // latitude first; keep both orders when editing.
            baseMapFragment.showMarker(true, mLongitude, mLatitude);
            baseMapFragment.setRouteVisible(false);
            baseMapFragment.setMarkersVisible(false);
            baseMapFragment.setMapButtonsVisible(false);
            // With scrolling and zooming disabled, the map acts as a fixed preview at ZOOM_LEVEL
            // 13 around the adventure's position.
            baseMapFragment.disableScrollingAndZooming(true);
            baseMapFragment.setOnMapClickListener(true, true, getString(R.string.menu_map));
            addMapFragment(baseMapFragment, R.id.map_placeholder, mLatitude, mLongitude, ZOOM_LEVEL, true);
        }
    }
}
