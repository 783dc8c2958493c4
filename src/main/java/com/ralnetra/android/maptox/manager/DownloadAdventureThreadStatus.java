package com.ralnetra.android.maptox.manager;

/**
 * Used to determine loading status of the adventure
 */

class DownloadAdventureThreadStatus {

    /**
     * Static, so a single flag is shared by every user of this class in the process.
     */
    public static boolean sIsStarted = false;
}
