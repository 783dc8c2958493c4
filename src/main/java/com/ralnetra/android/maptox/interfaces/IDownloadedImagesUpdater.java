package com.ralnetra.android.maptox.interfaces;

/**
 * Called after images have been downloaded.
 */

public interface IDownloadedImagesUpdater {
    /**
     * No arguments are passed, so the implementer decides which images to refresh.
     */
    void onDownloadImagesPostExecuter();
}
