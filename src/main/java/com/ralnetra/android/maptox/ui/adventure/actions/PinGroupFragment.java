/*
 * Fragment that lists the pins of a pin group action on top of BaseAllPinsFragment. populateData
 * creates the database processor and an empty pin list and reads the id list from the argument
 * "pin_list_fragment_tag". When the query completes, an empty or null list shows a total of zero;
 * otherwise the pins are turned into rows and shown through a PinListAdapter. initControls
 * switches the header off before the parent sets up the controls.
 */
package com.ralnetra.android.maptox.ui.adventure.actions;

import android.view.View;

import com.ralnetra.android.maptox.adapters.PinListAdapter;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.pojos.CollectedPinRow;
import com.ralnetra.android.maptox.ui.fragment.BaseAllPinsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the pins of a pin group action.
 */
public class PinGroupFragment extends BaseAllPinsFragment {

    private PinDatabaseProcessor mPinDatabaseProcessor;
    private List<Pin> mPins;

    @Override
    public void onDataQueryCompleted() {
        if (mPins == null || mPins.isEmpty()) {
            setTotalCollectedPins(0, false, false);
        } else {
            // Pins are grouped into rows by the parent's generatePinListData before being handed
            // to the adapter.
            List<CollectedPinRow> data = generatePinListData(mPins);
            mListPins.setAdapter(new PinListAdapter(getActivity(), data, true));
        }
	}

    @Override
    public void resetListData() {
	}

    @Override
	public void populateData() {
		mPinDatabaseProcessor = new PinDatabaseProcessor();
        mPins = new ArrayList<Pin>();
        List<Integer> actionIdList = getArguments().getIntegerArrayList("pin_list_fragment_tag");
        for (int iPinId = 0; iPinId < actionIdList.size(); iPinId++) {
        }
	}

	@Override
    protected void initControls(View aContentView) {
        // Must be set before super.initControls, which runs the parent's control setup.
        mKeepHeaderView = false;
        super.initControls(aContentView);
	}
}
