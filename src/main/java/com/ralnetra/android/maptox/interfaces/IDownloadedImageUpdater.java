/*
 * Declares a single method that receives the path of one updated image.
 */
package com.ralnetra.android.maptox.interfaces;

/**
 * Updates single image.
 */

public interface IDownloadedImageUpdater {

    void updateDownloadedImage(String imagePath);
}
