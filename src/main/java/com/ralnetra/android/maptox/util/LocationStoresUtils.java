/*
 * Maps a local store category string to a drawable icon id, building a static lookup table on
 * first use. Categories not in the table fall back to the "other" icon, so a resource id is
 * returned for any input.
 */
package com.ralnetra.android.maptox.util;

import com.ralnetra.android.maptox.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for getting image resource for local store category
 */
public class LocationStoresUtils {

    /**
     * Null until the first lookup fills it; after that it is reused for the life of the process.
     */
    private static Map<String, Integer> sLocalStoresCategories;

    /**
     * Matching is exact and case-sensitive, e.g. "hotel" gives icn_hotel, while "Hotel" or null
     * gives icn_other.
     */
    public static int getLocalStoreImageResource(String category) {
        // Check if map is initialized and if not, initialize it with values
        if (sLocalStoresCategories == null) {
            initcategoriesMap();
        }

        // Check if category exists, and if not return "other" category
        if (sLocalStoresCategories.containsKey(category)) {
            return sLocalStoresCategories.get(category);
        } else {
            return R.drawable.icn_other;
        }
    }

    /**
     * Keys are the category strings callers pass and do not always match the drawable names, e.g.
     * "sports_outfitter" maps to icn_sportsoutfitters and "wellness_recreation" to icn_wellness.
     * The "other" entry gives the same icon as the fallback.
     */
    private static void initcategoriesMap() {
        sLocalStoresCategories = new HashMap<>();
        sLocalStoresCategories.put("accommodation", R.drawable.icn_accomodation);
        sLocalStoresCategories.put("hotel", R.drawable.icn_hotel);
        sLocalStoresCategories.put("pension", R.drawable.icn_pension);
        sLocalStoresCategories.put("camping", R.drawable.icn_camping);
        sLocalStoresCategories.put("bedandbike", R.drawable.icn_bedandbike);
        sLocalStoresCategories.put("food", R.drawable.icn_food);
        sLocalStoresCategories.put("gastronomy", R.drawable.icn_gastronomy);
        sLocalStoresCategories.put("mountaingastronomy", R.drawable.icn_mountaingastronomy);
        sLocalStoresCategories.put("restaurant", R.drawable.icn_restaurant);
        sLocalStoresCategories.put("nightlife", R.drawable.icn_nightlife);
        sLocalStoresCategories.put("inn", R.drawable.icn_inn);
        sLocalStoresCategories.put("sports_outfitter", R.drawable.icn_sportsoutfitters);
        sLocalStoresCategories.put("bikestore", R.drawable.icn_bikestore);
        sLocalStoresCategories.put("artandculture", R.drawable.icn_artandculture);
        sLocalStoresCategories.put("museum", R.drawable.icn_museum);
        sLocalStoresCategories.put("pointofinterest", R.drawable.icn_pointofinterest);
        sLocalStoresCategories.put("wellness_recreation", R.drawable.icn_wellness);
        sLocalStoresCategories.put("shopping", R.drawable.icn_shopping);
        sLocalStoresCategories.put("informationcentre", R.drawable.icn_informationcentre);
        sLocalStoresCategories.put("other", R.drawable.icn_other);
        sLocalStoresCategories.put("skischool", R.drawable.icn_skischool);
    }
}
