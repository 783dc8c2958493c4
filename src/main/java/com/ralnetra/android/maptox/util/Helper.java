/*
 * Static helpers for null-or-empty checks on lists, sets and strings, runtime permission requests
 * for location and storage, dp conversion, toasts and a process-wide last known location. The
 * permission methods pair with the activity's onRequestPermissionsResult, which receives the
 * request codes declared here, and the GPS request is guarded by a static flag so it runs at most
 * once until that flag is reset.
 */
package com.ralnetra.android.maptox.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Helper {

    private static final String[] PERMISSIONS_GPS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSIONS_READ_WRITE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Passed to ActivityCompat.requestPermissions so the result callback can tell location results
     * from storage results.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static final int MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Shared by all callers; getGPSPermission clears it on its first call even when permission is
     * already granted, and only outside code sets it back to true.
     */
    public static boolean callRequestPermissionBool = true;

    /**
     * Kept for the life of the process and replaced by each setLastKnownPosition call; null until
     * the first one.
     */
    private static Location mLastKnownLocation;

    public static <T> boolean isNotEmpty(List<T> listToUse) {
        return !isNullOrEmpty(listToUse);
    }

    public static <T> boolean isNullOrEmpty(List<T> listToUse) {
        return listToUse == null || listToUse.isEmpty();
    }

    public static <T> boolean isNotEmptySet(Set<T> listToUse) {
        return !isNullOrEmptySet(listToUse);
    }

    public static <T> boolean isNullOrEmptySet(Set<T> listToUse) {
        return listToUse == null || listToUse.isEmpty();
    }

    public static boolean isStringNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Method returns the String parameter if it is not null, or empty String
     */
    public static String nonNullString(String string) {
        String nonNullString = "";
        if (string != null) {
            nonNullString = string;
        }
        return nonNullString;

    }

    /**
     * Whole days left, truncated, e.g. 36 hours ahead gives 1; a time now or in the past gives 0.
     */
    public static int getRemainingTimeInDays(long dateEpoch) {
        long actualDateEpoch = System.currentTimeMillis();
        int remainingTime = 0;

        if (dateEpoch > actualDateEpoch) {
            remainingTime = CalendarHelper.getRemainingTimeInDays(actualDateEpoch, dateEpoch);
        }

        return remainingTime;
    }

    /**
     * Adding 0.5 before the cast rounds positive values to nearest, e.g. 7 dp at density 1.5 gives
     * 10.5 + 0.5 = 11 pixels.
     */
    public static int getPixelfromDensityPoint(int dp, Resources resources) {
        float scale = resources.getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Locale.ENGLISH keeps a dot as decimal separator whatever the device locale; %f writes six
     * decimals with longitude first, e.g. "POINT (13.400000 52.500000)".
     */
    public static String getCoordinateWKT(double longitude, double latitude) {
        //Coordinate in WKT format
        return String.format(Locale.ENGLISH, "POINT (%f %f)", longitude, latitude);
    }

    public static boolean hasPermission(Context context, String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, perm));
    }

    public static boolean hasPermission(Activity activity, String perm) {
        return (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity, perm));
    }

    /**
     * Location is requested only when neither fine nor coarse is granted, and both branches of the
     * rationale check send the same request.
     */
    public static void getGPSPermission(Activity activity) {
        if (callRequestPermissionBool) {
            callRequestPermissionBool = false;
            if (!hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_GPS,
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_GPS,
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

                }
            }
        }
    }

    /**
     * True only when both read and write are granted.
     */
    public static boolean hasReadWriteExternalStoragePermission(Activity activity) {
        boolean hasReadWriteAccess = false;
        if (hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            hasReadWriteAccess = true;
        }
        return hasReadWriteAccess;
    }

    /**
     * A request goes out only when neither storage permission is held; if just one is held,
     * nothing is requested.
     */
    public static void getReadWriteExternalStoragePermission(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && !hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_READ_WRITE,
                    MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE);

        }
    }

    public static void setLastKnownPosition(Location location) {
        mLastKnownLocation = location;
    }

    public static Location getLastKnownLocation(){
        return mLastKnownLocation;
    }
}
