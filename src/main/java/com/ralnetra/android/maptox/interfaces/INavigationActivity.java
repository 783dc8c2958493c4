package com.ralnetra.android.maptox.interfaces;

import android.content.Intent;

/**
 * All activities that must have a navigation view must implement this interface
 */

public interface INavigationActivity {
    void openUserProfile();

    void openTrackerSettings();

    void openLogbook();

    void openSettings();

    /**
     * Takes an intent from sync and an int naming the resort selected during sync.
     */
    void openResorts(Intent preSelectedResortFromSync, int mSelectedResortFromSync);

    void openContests();

    void openAdventure();

    void openQuest();

    void openUserBattles();

    void openTracker();


}
