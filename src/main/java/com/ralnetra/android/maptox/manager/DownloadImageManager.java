/*
 * Runs image downloads on its own thread and saves each image into a given directory. Single-image
 * constructors fetch one image, by URL or by name from a service, and report its absolute path to
 * a weakly held listener. Batch constructors walk either a URL list or the icon URLs read from the
 * pin and quest databases, and skip images whose file already exists. Every run first starts an
 * assets sync. Off wifi, a count kept in SessionManager caps downloads at ten. A batch ends by
 * resetting that count, calling the list updater and, when a handler was given, sending it message
 * 1.
 */
package com.ralnetra.android.maptox.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.core.services.BaseDownloadService;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.interfaces.IDownloadedImagesUpdater;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetImageRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetImageResponse;
import com.ralnetra.android.maptox.servercommunication.exception.MissingImageException;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends Thread, so all work, including the database reads and network calls, happens in run on
 * that thread once it is started.
 */
public class DownloadImageManager extends Thread {

    private final String mFileDir;
    private final boolean mIsSingleImage;
    private final boolean mIsWifiConnected;
    private String mFileUrl;
    private String mFileName;
    /**
     * Held weakly so a pending download does not keep the listener alive;
     * removeUpdateDownloadedImage clears it entirely.
     */
    private WeakReference<IDownloadedImageUpdater> mUpdateDownloadedImage;
    private List<String> mImageUrls;
    private IDownloadedImagesUpdater mDownloadedImagesUpdater;
    private BaseDownloadService.MyHandler mHandler;
    /**
     * Computed once at construction and checked only in single-image mode; the handler constructor
     * never sets it, so it stays false there.
     */
    private boolean mIsLimitReached;
    /**
     * Batch progress counter, incremented per attempted download whether or not it succeeded; only
     * the handler constructor seeds it from SessionManager, otherwise it starts at 0.
     */
    private int mDownloadedImagesCount;
    private String mServiceName;
    /**
     * When true, URL downloads are saved under the name from
     * ImageUtils.getImageFileNameByDirByName instead of getImageFileName.
     */
    private final boolean mHasCustomFileName;

    /**
     * Fetches the image named fileName through the service serviceName; no URL is set, and
     * downloadSingleFile uses the name only when the URL is null.
     */
    public DownloadImageManager(String fileDir, String serviceName, String fileName, WeakReference<IDownloadedImageUpdater> updateDownloadedImage) {
        this.mFileDir = fileDir;
        this.mServiceName = serviceName;
        this.mFileName = fileName;
        mIsSingleImage = true;
        mIsWifiConnected = isWirelessConnected();
        // Without wifi, at most 10 images are downloaded
        this.mIsLimitReached = !mIsWifiConnected && SessionManager.getDownloadedImagesCount() >= 10;
        this.mUpdateDownloadedImage = updateDownloadedImage;
        mHasCustomFileName = false;
    }

    /**
     * Fetches one image by URL; the saved file name is derived from the URL by
     * ImageUtils.getImageFileName.
     */
    public DownloadImageManager(String fileDir, String fileUrl, WeakReference<IDownloadedImageUpdater> updateDownloadedImage) {
        this.mFileDir = fileDir;
        this.mFileUrl = fileUrl;
        this.mFileName = null;
        mIsSingleImage = true;
        mIsWifiConnected = isWirelessConnected();
        this.mIsLimitReached = !mIsWifiConnected && SessionManager.getDownloadedImagesCount() >= 10;
        this.mUpdateDownloadedImage = updateDownloadedImage;
        mHasCustomFileName = false;
    }

    /**
     * Like the URL constructor, but useFileName switches the saved name to
     * ImageUtils.getImageFileNameByDirByName; fileName is stored, yet a non-null URL decides both
     * the request and the saved name because it is checked first.
     */
    public DownloadImageManager(String fileDir, String fileUrl, WeakReference<IDownloadedImageUpdater> updateDownloadedImage, String fileName, boolean useFileName) {
        this.mFileDir = fileDir;
        this.mFileUrl = fileUrl;
        this.mFileName = fileName;
        mIsSingleImage = true;
        mIsWifiConnected = isWirelessConnected();
        this.mIsLimitReached = !mIsWifiConnected && SessionManager.getDownloadedImagesCount() >= 10;
        this.mUpdateDownloadedImage = updateDownloadedImage;
        mHasCustomFileName = useFileName;
    }

    /**
     * Sets neither a URL nor a name, so downloadSingleFile finds both empty and no download or
     * listener callback happens.
     */
    public DownloadImageManager(String fileDir, WeakReference<IDownloadedImageUpdater> updateDownloadedImage) {
        this.mFileDir = fileDir;
        mIsSingleImage = true;
        mIsWifiConnected = isWirelessConnected();
        this.mIsLimitReached = !mIsWifiConnected && SessionManager.getDownloadedImagesCount() >= 10;
        this.mUpdateDownloadedImage = updateDownloadedImage;
        mHasCustomFileName = false;
    }

    /**
     * Batch over the given list; the counter starts at 0 here, so off wifi up to ten missing
     * images are fetched regardless of the session count, and updater is called after the loop.
     */
    public DownloadImageManager(String fileDir, List<String> imageUrls, IDownloadedImagesUpdater updater) {
        this.mFileDir = fileDir;
        this.mImageUrls = imageUrls;
        mIsSingleImage = false;
        mIsWifiConnected = isWirelessConnected();
        this.mIsLimitReached = !mIsWifiConnected && SessionManager.getDownloadedImagesCount() >= 10;
        this.mDownloadedImagesUpdater = updater;
        mHasCustomFileName = false;
    }

    /**
     * Batch whose URLs are read from the databases in run; the counter starts from the session
     * count. Example: off wifi with a session count of 7, only 3 more images are fetched.
     */
    public DownloadImageManager(String fileDir, BaseDownloadService.MyHandler handler) {
        this.mFileDir = fileDir;
        this.mImageUrls = null;
        mIsSingleImage = false;
        mIsWifiConnected = isWirelessConnected();
        mDownloadedImagesCount = SessionManager.getDownloadedImagesCount();
        mHandler = handler;
        mHasCustomFileName = false;
    }

    /**
     * Detaches the single-image listener; a download still in flight then saves its file without a
     * callback.
     */
    public void removeUpdateDownloadedImage() {
        this.mUpdateDownloadedImage = null;
    }

    @Override
    public void run() {
        new AssetsSyncManager().startAssetsSync();
        // Returns early only when no directory is set and at least one of the URL and the list is
        // missing; tryStopService still signals the handler.
        if (mFileDir == null && (mFileUrl == null || mImageUrls == null)) {
            tryStopService();
            return;
        }
        if (mIsSingleImage) {
            downloadSingleFile(mFileName, mFileUrl);
        } else {
            // Off wifi, a batch whose seeded count already reached ten downloads nothing but still
            // resets the session count to 0 so a later run can download again.
            if (!mIsWifiConnected && mDownloadedImagesCount >= 10) {
                SessionManager.resetDownloadedImagesCount();
                tryStopService();
                return;
            }

            // Without a list, icon URLs from collected pins, pins, and quests with their tasks are
            // gathered in that order; a repeated URL is skipped once its image exists on disk.
            List<String> idsUrls = new ArrayList<String>();
            if (mImageUrls != null) {
                idsUrls = mImageUrls;
            } else {
                PinDatabaseProcessor pinProcessor = new PinDatabaseProcessor();
                idsUrls.addAll(pinProcessor.getCollectedPinsIconUrls());
                idsUrls.addAll(pinProcessor.getPinsIconUrls());
                QuestDatabaseProcessor questDatabaseProcessor = new QuestDatabaseProcessor();
                idsUrls.addAll(questDatabaseProcessor.getQuestAndTaskIconUrls());
            }

            for (String imageUrl : idsUrls) {
                // URLs with no resolvable local path are skipped, as are images already on disk,
                // so only missing images are fetched and counted.
                String pathToImage = ImageUtils.getImagePathByURL(imageUrl);
                if (TextUtils.isEmpty(pathToImage))
                    continue;
                File file = new File(pathToImage);
                if (file == null || file.exists())
                    continue;

                downloadSingleFile(null, imageUrl);
                // Counts attempts, not successes: a failed download still uses one of the ten
                // off-wifi slots.
                mDownloadedImagesCount++;

                if (!mIsWifiConnected && mDownloadedImagesCount >= 10)
                    break;
            }

            // Reset after each batch that reaches here, so the single-image count starts again
            // from 0.
            SessionManager.resetDownloadedImagesCount();

            if (mDownloadedImagesUpdater != null) {
                mDownloadedImagesUpdater.onDownloadImagesPostExecuter();
            }

            tryStopService();
        }
    }

    // Tells the owning download service that this work is finished
    private void tryStopService() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    private boolean isWirelessConnected() {
        ConnectivityManager conMan = (ConnectivityManager) MapsToSnowApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * In single-image mode the download is refused if the off-wifi limit was reached at
     * construction; batch mode ignores that flag because run enforces the cap itself. At least one
     * of name and URL must be non-empty.
     */
    private void downloadSingleFile(String fileName, String fileUrl) {
        if ((!mIsSingleImage || !mIsLimitReached) && (!TextUtils.isEmpty(fileName) || !TextUtils.isEmpty(fileUrl))) {
            try {
                GetImageRequest getImageRequest = getGetImageRequest(fileName, fileUrl);
                if (getImageRequest == null)
                    return;

                // A failure to send is printed and the download abandoned before any file is
                // created.
                try {
                    getImageRequest.send();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                GetImageResponse getImageResponse = getImageRequest.getServerResponse();

                // The URL takes priority over the name, as in getGetImageRequest, so the saved
                // name comes from the same source as the request.
                String imageFileName;
                if (fileUrl != null) {
                    if (mHasCustomFileName) {
                        imageFileName = ImageUtils.getImageFileNameByDirByName(fileUrl);
                    } else {
                        imageFileName = ImageUtils.getImageFileName(fileUrl);
                    }
                } else if (fileName != null) {
                    imageFileName = ImageUtils.getImagePath(fileName);
                } else {
                    return;
                }

                // Opening the stream already creates or truncates the target file; an IOException
                // here is caught below.
                File file = new java.io.File(this.mFileDir, imageFileName);
                FileOutputStream out = new FileOutputStream(file);
                java.io.BufferedOutputStream bos = new java.io.BufferedOutputStream(out);
                java.io.BufferedInputStream bin = null;
                boolean complete = false;
                // Copies the response in 2048-byte chunks. The nested finally closes the output
                // streams even if closing the input throws, and deletes the file unless the copy
                // finished, so a partial image does not remain.
                try {
                    bin = new java.io.BufferedInputStream(getImageResponse.getImage());

                    byte[] buf = new byte[2048];
                    int numread = 0;

                    while ((numread = bin.read(buf)) > 0) {
                        bos.write(buf, 0, numread);
                    }
                    bos.flush();
                    complete = true;
                } finally {
                    try {
                        if (bin != null)
                            bin.close();
                    } finally {
                        bos.close();
                        out.close();
                        if (!complete)
                            file.delete();
                    }
                }

                if (getImageResponse != null) {
                    String imagePath = file.getAbsolutePath();
                    if (mIsSingleImage) {
                        // The field is read once into a local, so a removeUpdateDownloadedImage
                        // call after the null check cannot cause a null dereference.
                        WeakReference<IDownloadedImageUpdater> updaterRef = mUpdateDownloadedImage;
                        if (updaterRef != null) {
                            IDownloadedImageUpdater idiu = updaterRef.get();
                            if (idiu != null)
                                idiu.updateDownloadedImage(imagePath);
                        }
                        // Only single downloads off wifi add to the session count; batches use
                        // their own counter.
                        if (!mIsWifiConnected) {
                            SessionManager.increaseDownloadedImagesCount();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MissingImageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers the URL; the name-based request also uses mServiceName, which only the first
     * constructor sets. Returns null when both are null.
     */
    private GetImageRequest getGetImageRequest(String fileName, String fileUrl) {
        GetImageRequest getImageRequest;
        if (fileUrl != null) {
            getImageRequest = new GetImageRequest(fileUrl);
            return getImageRequest;
        } else if (fileName != null) {
            getImageRequest = new GetImageRequest(mServiceName, fileName);
            return getImageRequest;
        }
        return null;
    }
}
