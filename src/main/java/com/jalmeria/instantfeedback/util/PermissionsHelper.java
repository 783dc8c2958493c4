package com.jalmeria.instantfeedback.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions Helper to handle Runtime Permissions on Android M 6.0 and above.
 */
public class PermissionsHelper {
    /**
     * onRequestPermissionsResult in the calling activity tells the two requests apart by these
     * codes. They are non-final, so their values must stay distinct.
     */
    public static int FINE_LOCATION_REQUEST_CODE = 100;
    public static int WRITE_EXTERNAL_REQUEST_CODE = 200;

    /**
     * Check fine location permission. If not granted request for it.
     * For other way the return statement defaults to true.
     * @param context Activity context.
     * @return True if the permission is already granted, false if the request was send to the user.
     */
    public static boolean requestFineLocationPermission(Activity context) {
        boolean isGranted = true;

        // Below API 23 permissions are granted at install time, so true is returned without any
        // check.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> permissions = new ArrayList<>();

            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                // The request is asynchronous. A false return only means the dialog is pending;
                // the answer arrives in the activity's onRequestPermissionsResult with
                // FINE_LOCATION_REQUEST_CODE.
                context.requestPermissions(
                        permissions.toArray(new String[permissions.size()]),
                        FINE_LOCATION_REQUEST_CODE
                );
                isGranted = false;
            }
        }

        return isGranted;
    }

    /**
     * Check write external storage permission. If not granted request for it.
     * For other way the return statement defaults to true.
     * @param context Activity context.
     * @return True if the permission is already granted, false if the request was send to the user.
     */
    public static boolean requestReadWritePermission(Activity context) {
        boolean isGranted = true;

        if (Build.VERSION.SDK_INT >= 23) {
            // Same flow as the location request, but for WRITE_EXTERNAL_STORAGE and with
            // WRITE_EXTERNAL_REQUEST_CODE.
            int hasLocationPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();

            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                context.requestPermissions(
                        permissions.toArray(new String[permissions.size()]),
                        WRITE_EXTERNAL_REQUEST_CODE
                );
                isGranted = false;
            }
        }

        return isGranted;
    }
}
