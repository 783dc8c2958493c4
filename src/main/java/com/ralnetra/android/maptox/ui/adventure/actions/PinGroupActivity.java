/*
 * Shows the pins of a pin group action in a grid, together with how many of them the user has
 * already won. initActivityContent reads the pin ids, title and instruction from the intent, binds
 * the views and attaches an adapter to mListOfPinsForAction, then fills that list from the local
 * pin database and notifies the adapter. Tapping a pin opens PinDetailsActivity for it.
 * getArguments must run before getPins, which iterates mPinIdList, and initViews must run before
 * it too, because getPins fills the adapter and the count view.
 */
package com.ralnetra.android.maptox.ui.adventure.actions;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.adventure.adapters.PinGroupAdapter;
import com.ralnetra.android.maptox.ui.pins.PinDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class PinGroupActivity extends BaseSlidingActivity {

	PinDatabaseProcessor mPinDatabaseProcessor;
	private List<Pin> mListOfAwardedPins;

	private TextView mPinsWonTextView;
	private TextView mTotlaPinsCountTextView;
	private TextView mInstructionTextView;
	private GridView mActionPinsGridView;
	private PinGroupAdapter mPinGroupAdapter;
	private List<Pin> mListOfPinsForAction;
	/**
	 * Read from the extra "ping_group_pin_ids"; its order sets the order of the grid.
	 */
	private ArrayList<Integer> mPinIdList;
	private String mTitle;
	private String mInstruction;
	/**
	 * Starts at 0 and is raised once for each pin found as awarded in getPins.
	 */
	private int mCountWonPins;
	private PinGroupFragment mPinGroupFragment;

	@Override
	protected int getContentViewId() {
		return R.layout.adventure_action_pin_group_layout;
	}

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.adventure_action_pingroup_title;
	}

	@Override
	protected void initActivityContent() {
		mPinDatabaseProcessor = new PinDatabaseProcessor();
		mListOfAwardedPins = new ArrayList<Pin>();
		mListOfPinsForAction = new ArrayList<Pin>();
		getArguments();
		initViews();
		getPins();
		initActionBar(mTitle);
		mInstructionTextView.setText(mInstruction);
	}

	private void getArguments() {
		mPinIdList = getIntent().getIntegerArrayListExtra("ping_group_pin_ids");
		mTitle = getIntent().getStringExtra("action_item_title");
		mInstruction = getIntent().getStringExtra("action_item_instruction");
	}

	private void initViews() {
		mPinsWonTextView = (TextView) findViewById(R.id.adventure_action_pingroup_pin_count_1_tv);
		mTotlaPinsCountTextView = (TextView) findViewById(R.id.adventure_action_pingroup_pin_count_2_tv);
		mInstructionTextView = (TextView) findViewById(R.id.adventure_action_pingroup_description_tv);
		mActionPinsGridView = (GridView) findViewById(R.id.adventure_pingroup_pins_gv);

		// The adapter holds this same list instance, so the pins added later in getPins appear
		// after notifyDataSetChanged.
		mPinGroupAdapter = new PinGroupAdapter(this, mListOfPinsForAction);
		mActionPinsGridView.setAdapter(mPinGroupAdapter);

		mActionPinsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				// Grid items are Pin objects, used here only through the IPinAwardingCompletedTask
				// interface.
				IPinAwardingCompletedTask pin = (Pin) mActionPinsGridView.getItemAtPosition(aPosition);
				openPinDetails(pin);
			}
		});
	}

	private void getPins() {
		for (int pinId : mPinIdList) {
			Pin pin = mPinDatabaseProcessor.getAwardedPinById(pinId);
			// A pin counts as won only when an awarded record exists and its awarding id is
			// non-zero; otherwise the global pin details are shown. With ids [5, 8, 9] where 5 and
			// 9 are awarded, the count is 2 and the subtitle is formatted with 2 and 3.
			if (pin != null && pin.getAwardingId() != 0) {
				mListOfPinsForAction.add(pin);
				mCountWonPins++;
			} else {
				mListOfPinsForAction.add(mPinDatabaseProcessor.getGlobalPinDetail(pinId));
			}
		}

		// The formatted string is parsed as HTML so its markup can style the counts.
		String stringText = getResources().getString(R.string.adventure_action_pingroup_subtitle, mCountWonPins, mPinIdList.size());
		Spanned coloredString = Html.fromHtml(stringText);
		mTotlaPinsCountTextView.setText(coloredString);

		mPinGroupAdapter.notifyDataSetChanged();
	}

	 /**
	 * Open the PinDetails activity with the clicked pin values.
	 *
	 * @param aPin the clicked pin
	 */
	private void openPinDetails(IPinAwardingCompletedTask aPin) {
		Intent intent = new Intent(this, PinDetailsActivity.class);
		intent.putExtra("awarding_area_id", aPin.getAreaId());
		intent.putExtra("awarding_user_id", aPin.getUserId());
		intent.putExtra("id", aPin.getPinId());
		intent.putExtra("global_coupon_intent", false);
		// start the pindetail activity
		MixPanelManager.trackClickOpenPinDetailViewEvent(getClass().getSimpleName());
		startActivity(intent);
	}
}
