/*
 * Checks network reachability at two levels: whether the device has a connected active network,
 * and whether the app's server answers a status request sent through ServerCommunicator. The ping
 * check runs the local check first and sends nothing when no network is connected.
 */
package com.ralnetra.android.maptox.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetServerStatusRequest;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;

public class ConnectionHelper {

    public static boolean isInternetConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MapsToSnowApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and gives false.
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInternetConnectionAvailablePing() {
        if (isInternetConnectionAvailable()) {
            GetServerStatusRequest req = new GetServerStatusRequest();
            ServerCommunicator sc = ServerCommunicator.getInstance();
            try {
                sc.sendRequest(req);
            } catch (CommunicationException e) {
                e.printStackTrace();
                return false;
            }
            // Once sendRequest returns without an exception, reachability depends only on whether
            // the request now holds a non-null response; a failed send is logged and gives false.
            ServerResponse response = req.getServerResponse();
            if (response != null) {
                return true;
            }
        }
        return false;
    }
}
