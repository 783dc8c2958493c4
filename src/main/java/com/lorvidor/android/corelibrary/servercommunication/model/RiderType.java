package com.lorvidor.android.corelibrary.servercommunication.model;

import com.ralnetra.android.maptox.BuildConfig;
import com.ralnetra.android.maptox.R;

/**
 * The rider type of a user as the server sends it, one value per app (snow, bike, hike). The
 * static helpers know the rider types of this app: their order, names and icons.
 */
public abstract class RiderType {

    public static final String MOUNTAINBIKE = "mountainbike";
    public static final String ROADBIKE = "roadbike";
    public static final String CRUISER = "cruiser";

    private static final String[] RIDER_TYPES = { MOUNTAINBIKE, ROADBIKE, CRUISER };
    private static final int[] NAMES = { R.string.rider_type_mountainbike, R.string.rider_type_roadbike, R.string.rider_type_cruiser };
    private static final int[] DRAWABLES = { R.drawable.core_lib_icon_rider_mountainbike, R.drawable.core_lib_icon_rider_roadbike,
            R.drawable.core_lib_icon_rider_cruiser };
    private static final int[] PROFILE_DRAWABLES = { R.drawable.core_lib_profile_rider_mountainbike,
            R.drawable.core_lib_profile_rider_roadbike, R.drawable.core_lib_profile_rider_cruiser };

    protected abstract String getSnowRiderType();

    protected abstract String getHikeRiderType();

    protected abstract String getBikeRiderType();

    /**
     * The rider type of this app's scope; null when the server sent none for it.
     */
    public String getRiderType() {
        if ("snow".equals(BuildConfig.FLAVOR)) {
            return getSnowRiderType();
        }
        return "hike".equals(BuildConfig.FLAVOR) ? getHikeRiderType() : getBikeRiderType();
    }

    public static String getDefaultRiderType() {
        return RIDER_TYPES[0];
    }

    /**
     * The rider type after the given one, wrapping round; an unknown one gives the default.
     */
    public static String getNextRiderType(String riderType) {
        int index = indexOf(riderType);
        return index < 0 ? getDefaultRiderType() : RIDER_TYPES[(index + 1) % RIDER_TYPES.length];
    }

    public static int getRiderTypeDrawable(String riderType) {
        return DRAWABLES[Math.max(indexOf(riderType), 0)];
    }

    public static int getRiderTypeNameResource(String riderType) {
        return NAMES[Math.max(indexOf(riderType), 0)];
    }

    public static int getRiderTypeProfileDrawable(String riderType) {
        return PROFILE_DRAWABLES[Math.max(indexOf(riderType), 0)];
    }

    private static int indexOf(String riderType) {
        for (int i = 0; i < RIDER_TYPES.length; i++) {
            if (RIDER_TYPES[i].equals(riderType)) {
                return i;
            }
        }
        return -1;
    }
}
