/*
 * Exposes device registration entry points with empty bodies and a private helper that blocks on
 * the shared resort lock unless the session is in an error state.
 */
package com.ralnetra.android.maptox.manager;

import android.content.Context;

import com.ralnetra.android.maptox.util.MelonLog;

public class GCMManager {

    /**
     * Returns false at once in ERROR or RESORT_ERROR; otherwise the caller must hold the resort
     * lock's monitor for Object.wait, and true comes back after waking, even when interrupted.
     */
    private boolean setWaitLogic() {
        if (SessionManager.getCurrentResortState().equals(ResortLockEnum.RESORT_ERROR)
            || SessionManager.getCurrentResortState().equals(ResortLockEnum.ERROR)) {
            MelonLog.i("GCMManager", "GCMManager ERROR");
            return false;
        }

        try {
            MelonLog.i("Download",
                "GCMManager waiting ; current state: " + SessionManager.getCurrentResortState());
            SessionManager.getResortLock().wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public GCMManager(Context context) {

    }


    public void registerDevice(String registrationId) {

    }

    public void unregisterDevice(String registrationId) {

    }

}
