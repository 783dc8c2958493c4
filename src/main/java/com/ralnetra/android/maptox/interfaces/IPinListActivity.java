package com.ralnetra.android.maptox.interfaces;

/**
 * Interface for global pin view controller.
 */

public interface IPinListActivity {
    /**
     * Opens the global pins view from the implementing activity.
     */
    void openGlobalPins();
}
