/*
 * Started service that runs one named DownloadImageManager worker as soon as it is created.
 */
package com.ralnetra.android.maptox.core.services;

import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.MelonLog;

/**
 * This service downloads images into the cache directory
 *
 */
public class ImageDownloadService extends BaseDownloadService {

    private DownloadImageManager mdowDownloadImageManager;

    @Override
    public void onCreate() {
        super.onCreate();
        MelonLog.d("Download", "ImageDownloadService onStartCommand");
        initFields();
        startDownloadingThreads();
    }

    private void initFields() {

        // The manager gets the cache directory and mHandler; since the base handler counts one
        // thread, a single type-1 message to it stops the service.
        mdowDownloadImageManager = new DownloadImageManager(ImageUtils.getCacheDirPath(), mHandler);
        mdowDownloadImageManager.setName("mdowDownloadImageManager");
    }

    private void startDownloadingThreads() {
        mdowDownloadImageManager.start();
    }
}
