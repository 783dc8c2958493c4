/*
 * Exposes the read-only fields of a collected pin or awarding, such as ids, level range, points,
 * read and saved flags, area and season. It also nests a comparator that orders these items by
 * collect time.
 */
package com.ralnetra.android.maptox.interfaces;

import java.util.Comparator;

/**
 * Base structure for completion tasks.
 */


public interface IPinAwardingCompletedTask {


    String getDescription();

    String getName();

    String getIconUrl();

    String getCategory();

    int getTaskId();

    int getQuestId();

    long getCouponId();

    int getUserId();

    int isAwardingRead();

    int isAwardingSaved();

    long getCollectTime();

    int getMinLevel();

    int getMaxLevel();

    int getPoints();

    int getAwardingId();

    int getPinId();

    long getUpdatedAt();

    int getAreaId();

    int getSeasonId();

    /**
     * Sorts the newest collect time first, so a list sorted with it begins with the most recent
     * collection.
     */
    class CustomComparator implements Comparator<IPinAwardingCompletedTask> {
        @Override
        public int compare(IPinAwardingCompletedTask o1, IPinAwardingCompletedTask o2) {
            // The operands are swapped (o2 before o1) to get descending order, so times 200 and
            // 100 sort as 200, 100; Long.compareTo avoids the overflow that subtracting the longs
            // could cause.
            return Long.valueOf(o2.getCollectTime()).compareTo(Long.valueOf(o1.getCollectTime()));
        }
    }
}
