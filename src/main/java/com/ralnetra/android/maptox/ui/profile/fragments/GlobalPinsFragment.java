/*
 * Lists the pins returned by the pin database's global query. populateData stores them in mPins,
 * and onDataQueryCompleted turns that list into rows for the pin list. When nothing was loaded it
 * reports a total of zero instead, so it depends on populateData having run first.
 */
package com.ralnetra.android.maptox.ui.profile.fragments;

import android.view.View;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.PinListAdapter;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.pojos.CollectedPinRow;
import com.ralnetra.android.maptox.ui.fragment.BaseAllPinsFragment;

import java.util.List;

/**
 * Fragment which shows global pins
 */
public class GlobalPinsFragment extends BaseAllPinsFragment {

    /**
     * Filled by populateData and null until then; onDataQueryCompleted treats null and empty
     * alike.
     */
    private List<Pin> mPins;

    @Override
    public void onDataQueryCompleted() {
        if (mPins != null && !mPins.isEmpty()) {
            final List<CollectedPinRow> data = generatePinListData(mPins);
            // Passes true as the third adapter argument, where the session list passes false.
            mListPins.setAdapter(new PinListAdapter(getActivity(), data, true));
        } else {
            setTotalCollectedPins(0, false, false);
        }
    }

    @Override
    public void populateData() {
        PinDatabaseProcessor pinProcessor = new PinDatabaseProcessor();
        mPins = pinProcessor.getGlobalPinList();
    }

    @Override
    public void resetListData() {
    }

    @Override
    protected void initControls(View view) {
        super.initControls(view);
        mTextMountainBoxTitle.setText(getResources().getString(R.string.globalpins));
        mTextMountainBoxDescription.setText(getResources().getString(R.string.catchthemall));
    }
}
