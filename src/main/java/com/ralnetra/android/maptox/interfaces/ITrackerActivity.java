package com.ralnetra.android.maptox.interfaces;

/**
 * Interface used for tracker page view.
 */

public interface ITrackerActivity {
    /**
     * Opens the device GPS settings from the tracker view.
     */
    void openGPSSettings();
}
