/*
 * Lists the logbook pins of one category, with collected pins first and pins not yet collected
 * after them, under a header that names the category and counts collected pins against the total.
 * initControls reads the category from the fragment arguments and fills the header. populateData
 * then loads both pin lists from the database, and onDataQueryCompleted merges them into one list
 * adapter.
 */
package com.ralnetra.android.maptox.ui.logbook;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.PinListAdapter;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.pojos.CollectedPinRow;
import com.ralnetra.android.maptox.ui.fragment.BaseAllPinsFragment;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.LogbookPinCategoryHelper;

import java.util.List;

public class LogbookPinsFragment extends BaseAllPinsFragment{
	private Bundle mBundle = null;
	private String mCategory;
	private List<Pin> mCollectedCategoryPins;
	private List<Pin> mAllCategoryPins;
	private List<Pin> mNotCollectedPins;

	@Override
	public void onDataQueryCompleted() {
		MergeAdapter mergeAdapter = new MergeAdapter();
		// If both queries came back empty, the else branch shows a zero total, and no new adapter
		// is set on the list.
		if (Helper.isNotEmpty(mCollectedCategoryPins) || Helper.isNotEmpty(mAllCategoryPins)) {
			if (Helper.isNotEmpty(mCollectedCategoryPins)) {
				List<CollectedPinRow> pinList = generatePinListData(mCollectedCategoryPins);
				mergeAdapter.addAdapter(new PinListAdapter(getActivity(), pinList, false));
			}
			if (Helper.isNotEmpty(mAllCategoryPins)) {
				// mNotCollectedPins is the same list object as mAllCategoryPins, so this renders
				// what is left after populateData removed the collected entries; this second
				// adapter gets the flag true, while the collected one gets false.
				List<CollectedPinRow> pinList = generatePinListData(mNotCollectedPins);
				mergeAdapter.addAdapter(new PinListAdapter(getActivity(), pinList, true));
			}
			mListPins.setAdapter(mergeAdapter);
		} else {
			setTotalCollectedPins(0, false, false);
		}
	}

	@Override
	public void populateData() {
		PinDatabaseProcessor pinProcessor = new PinDatabaseProcessor();
		mCollectedCategoryPins = pinProcessor.getCollectedLogbookPinListByCategory(mCategory);
		mAllCategoryPins = pinProcessor.getLogbookPinListByCategory(mCategory);
		// No copy is made, so the removals below change mAllCategoryPins too. Example: all ids [4,
		// 7, 9] and collected [7]; at i = 1 the id matches, entry 1 is removed, and the list
		// becomes [4, 9].
		mNotCollectedPins = mAllCategoryPins;
		// drop the collected pins so only the missing ones remain
		for (Pin pin : mCollectedCategoryPins) {
			int pinId = pin.getId();
			for (int i = 0; i < mAllCategoryPins.size(); i++) {
				if (mAllCategoryPins.get(i).getId() == pinId) {
					mNotCollectedPins.remove(i);
				}
			}
		}
	}

	@Override
	public void resetListData() {
	}

	@Override
	protected void initControls(View view) {
		super.initControls(view);
		mPinProcessor = new PinDatabaseProcessor();
		// getArguments must be non-null, or the next line throws NullPointerException.
		mBundle = getArguments();
		mCategory = mBundle.getString("category");
		setLogbookCategoryHeaderText();
	}

	private void setLogbookCategoryHeaderText() {
		mTextMountainBoxImage.setImageResource(LogbookPinCategoryHelper.getLogbookPinCaterogyImageResource(mCategory));
		mTextMountainBoxTitle.setText(getResources().getString(R.string.logbook_pins, getString(LogbookPinCategoryHelper.getLogbookPinCaterogyText(mCategory))));
		// The category name is HTML-escaped because the formatted subtitle is parsed by
		// Html.fromHtml. The format gets the collected count, the total count and that name; for
		// three of ten pins collected it gets 3, 10 and the escaped name.
		String escapedStringResource = TextUtils.htmlEncode(getString(LogbookPinCategoryHelper.getLogbookPinCaterogyText(mCategory)));		
		String stringText = getResources().getString(R.string.logbook_pin_description_subtitle, mPinProcessor.getCollectedLogbookPinListByCategory(mCategory).size(), mPinProcessor.getLogbookPinCountByCategory(mCategory), escapedStringResource);
		Spanned coloredString = Html.fromHtml(stringText);
		mTextMountainBoxDescription.setText(coloredString);
	}
}
