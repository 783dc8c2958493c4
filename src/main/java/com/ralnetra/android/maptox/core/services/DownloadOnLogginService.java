/*
 * Download service whose onCreate runs initFields and then startDownloadingThreads, after
 * super.onCreate has created the stopping handler.
 */
package com.ralnetra.android.maptox.core.services;

import com.google.android.gcm.GCMRegistrar;
import com.ralnetra.android.maptox.util.MelonLog;

public class DownloadOnLogginService extends BaseDownloadService {

    @Override
    public void onCreate() {
        super.onCreate();
        MelonLog.d("Download,", "DownloadOnLogginService onStartCommand");
        initFields();
        startDownloadingThreads();
    }

    private void initFields() {

    }

    /**
     * Checks that the device and the manifest support GCM, then registers with the sender id from
     * getGCMId only when GCMRegistrar holds no registration id yet.
     */
    private void initGCM() {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        String GCMRegistrationID = GCMRegistrar.getRegistrationId(this);
        if (GCMRegistrationID.equals("")) {
            MelonLog.i("GCMRegistrar", "registering");
            GCMRegistrar.register(getApplicationContext(), getGCMId());
        } else {
            MelonLog.i("GCMRegistrar", "Already registered for GCM");
        }

    }

    protected static String getGCMId() {
        StringBuilder sb = new StringBuilder("");
        return sb.toString();
    }

    private void startDownloadingThreads() {
    }
}
