package com.ralnetra.android.maptox.util;

import com.ralnetra.android.maptox.models.Quest;

import java.util.Comparator;

public class SortQuestsAlphabetically implements Comparator<Quest> {

	/**
	 * Compares to model objects of type Quest primarily based on the field "name"
	 * in alphabetical order.
	 */
	@Override
	public int compare(Quest aFirstQuest, Quest aSecondQuest) {
		// String.compareTo is case-sensitive, so names starting with uppercase letters sort before
		// lowercase ones. A null name throws.
		return aFirstQuest.getName().compareTo(aSecondQuest.getName());
	}

}
