/*
 * Reacts to connectivity broadcasts. When the active network is connected or connecting, it starts
 * the UploadAwardingsCouponsManager service and then starts a fresh GetServerUrlManager. With no
 * active network it only logs. Nothing is kept between broadcasts.
 */
package com.ralnetra.android.maptox.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.core.services.UploadAwardingsCouponsManager;
import com.ralnetra.android.maptox.manager.GetServerUrlManager;
import com.ralnetra.android.maptox.util.MelonLog;

public class InternetStateBroadcastReceiver extends BroadcastReceiver {

    // Constructor
    public InternetStateBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected;
        // getActiveNetworkInfo returns null when no network is active, so that case is handled
        // before any NetworkInfo call.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null) {
            MelonLog.i("Internet", "InternetStateBroadcastReceiver activeNetwork is null ");
        } else {
            isConnected = activeNetwork.isConnectedOrConnecting();

            // A non-null network that is not connecting falls through with no work; each connected
            // broadcast repeats both steps and creates a new manager every time.
            if (isConnected) {
                statService(context);
                checkForUpdate();
            }
        }
    }

    private void statService(Context context) {
        Intent resortPinCouponIntent = new Intent(context,
                UploadAwardingsCouponsManager.class);
        context.startService(resortPinCouponIntent);
    }

    private void checkForUpdate() {

        GetServerUrlManager getServerUrlManager = new GetServerUrlManager(MapsToSnowApplication.getAppContext());
        getServerUrlManager.setName("getServerUrlManager");
        getServerUrlManager.start();

    }
}
