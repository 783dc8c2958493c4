package com.jalmeria.instantfeedback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;

/**
 * Registered by InstantFeedbackManager.init for connectivity changes. When a connection comes up
 * it runs the manager's sync again (config, authenticate, colours, categories, then bigSync), which
 * posts the feedbacks still marked dirty and uploads their photos.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A sync started by init is still running until isInitialSyncOver, so nothing is started
        // twice.
        if (activeNetwork != null && activeNetwork.isConnected() && InstantFeedbackManager.isInitialSyncOver()) {
            InstantFeedbackManager.getServerEndpoint();
        }
    }
}
