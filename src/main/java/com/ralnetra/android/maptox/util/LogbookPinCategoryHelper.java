/*
 * Maps logbook pin category keys to drawable and string resource ids through two static maps that
 * are built on first use. Unknown keys fall back to the standard logsection icon and the "other"
 * text.
 */
package com.ralnetra.android.maptox.util;

import com.ralnetra.android.maptox.R;

import java.util.HashMap;
import java.util.Map;

public class LogbookPinCategoryHelper {

	private static Map<String, Integer> mLogbookCategories;
	private static Map<String, Integer> mLogbookPinCategories;

	/**
	 * Keys match exactly and case-sensitively. "peak" gives the peaks icon, while "Peak", null or
	 * any unlisted key gives the standard icon.
	 */
	public static int getLogbookPinCaterogyImageResource(String iconString) {
		if(mLogbookCategories==null) {
			initImageCategoriesMap();
		}
		if (mLogbookCategories.containsKey(iconString)) {
			return mLogbookCategories.get(iconString);
		}
		return R.drawable.icn_standard_logsection;
	}

	public static int getLogbookPinCaterogyText(String iconCategoryText) {
		
		if(mLogbookPinCategories==null) {
			initPinCategoriesMap();
		}
		
		if (mLogbookPinCategories.containsKey(iconCategoryText)) {
			return mLogbookPinCategories.get(iconCategoryText);
		}
		return R.string.logbook_category_other;
	}

	private static void initPinCategoriesMap() {
		mLogbookPinCategories = new HashMap<String, Integer>();
		mLogbookPinCategories.put("peak", R.string.logbook_category_peak);
		mLogbookPinCategories.put("other", R.string.logbook_category_other);
	}

	private static void initImageCategoriesMap() {
		mLogbookCategories = new HashMap<String, Integer>();
		mLogbookCategories.put("peak", R.drawable.icn_peaks);
		mLogbookCategories.put("other", R.drawable.icn_standard_logsection);
	}
}
