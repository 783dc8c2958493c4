/*
 * Runs on its own thread once started and asks the server for the server URL through
 * GetServerUrlRequest. The request is skipped only when the stored preferences show an admin user
 * who already has a saved URL. The status is logged, and any exception is logged, ending the
 * thread quietly.
 */
package com.ralnetra.android.maptox.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetServerUrlRequest;
import com.ralnetra.android.maptox.util.MelonLog;

public class GetServerUrlManager extends Thread {

    private final Context mContext;

    public GetServerUrlManager(Context context) {
        mContext = context;
    }

    @Override
    public void run() {

        MelonLog.i("GetServerUrlManager", "GetServerUrlManager");

        try {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();

            // An admin with a non-empty saved URL skips the request. A non-admin always sends it,
            // and so does an admin with an empty URL.
            if (!sharedPreferencesManager.isAdminUser() || TextUtils.isEmpty(sharedPreferencesManager.getServerUrl())) {
                ServerCommunicator mServerComunicator = ServerCommunicator.getInstance();

                GetServerUrlRequest getUrlRequest = new GetServerUrlRequest(mContext);
                mServerComunicator.sendRequest(getUrlRequest);

                // The response is fetched, but this method keeps only its status code, for the
                // log.
                getUrlRequest.getServerResponse();
                MelonLog.i("GetServerUrlManager", "GetServerUrlManager : " + getUrlRequest.getHttpStatusCode());
            }
        } catch (Exception ex) {
            MelonLog.i("GetServerUrlManager", "CommunicationException : " + ex.toString());
        }

    }

}
