/*
 * Orders quests by ascending ordinal rank, so a lower rank comes first. Equal ranks compare as 0,
 * which lets a stable sort keep their original order.
 */
package com.ralnetra.android.maptox.util;

import com.ralnetra.android.maptox.models.Quest;

import java.util.Comparator;

public class SortQuestsByOrdinalRank implements Comparator<Quest> {

	@Override
	public int compare(Quest aFirstQuest, Quest aSecondQuest) {
		int result = 0;
		if (aFirstQuest.getOrdinalRank() > aSecondQuest.getOrdinalRank()) {
			result = 1;
		} else if (aFirstQuest.getOrdinalRank() < aSecondQuest.getOrdinalRank()) {
			result = -1;
		} else if (aFirstQuest.getOrdinalRank() == aSecondQuest.getOrdinalRank()) {
			result = 0;
		}
		return result;
	}

}
