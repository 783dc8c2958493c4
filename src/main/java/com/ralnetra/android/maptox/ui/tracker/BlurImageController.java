/*
 * Shows a resort title image and an optional premium image in two image views, taking each bitmap
 * from an in-memory LRU cache, then from a file decoded on disk, and otherwise starting a download
 * that reports to the weak-referenced updater. While tracking runs, the resort image can be
 * swapped for a blurred copy under a dark cover. mWasBlurred records that state, so resort images
 * set later are blurred as well, and resetBlurTrackerImage restores the plain image. Decoding uses
 * the sizes given to setCalculateSize, which are zero until it is called; onDestroy detaches the
 * updaters of the latest download managers.
 */
package com.ralnetra.android.maptox.ui.tracker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.statemachine.CurrentState;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BlurImageController {
    /**
     * Shown when no resort image URL is set, and when reset finds the last image evicted from the
     * cache.
     */
    private final int RESORT_DEFAULT_IMAGE = R.drawable.default_tracker_image;

    private ImageView mResortImageView, mPremiumImageView, mResortImageDarkCover;
    private LruCache<String, Bitmap> mBitmaps;
    private int mResortImageWidth, mResortImageHeight, mWidth, mHeight;
    /**
     * File names derived from the URLs of the images now shown, used as cache keys and to skip
     * setting the same image twice; null after the default image or a hidden premium view.
     */
    private String mLastSetResortImage, mLastSetPremiumImage;
    private DownloadImageManager mResortDownloadImageManager, mPremiumDownloadImageManager;
    private WeakReference<IDownloadedImageUpdater> mIDownloadedImageUpdater;
    /**
     * True while the resort view shows a blurred copy rather than the original bitmap.
     */
    private boolean mWasBlurred = false;
    /**
     * URLs whose download has already started; the list is never cleared, so each URL is
     * downloaded at most once per controller.
     */
    private List<String> mAttemptToDownloadUrls = new ArrayList<>();

    public BlurImageController(final Context context, final WeakReference<IDownloadedImageUpdater> iDownloadedImageUpdater, final ImageView resortImageView, final ImageView resortImagedarkCover, final ImageView premiumImageView) {
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int TEMP_MEM_DIV = 4;
        final int CACHE_DIV = 4;
        // getMemoryClass gives this app's heap limit in megabytes.
        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / CACHE_DIV / TEMP_MEM_DIV;
        // Each entry counts its bitmap's bytes, so the limit is in bytes. A memClass of 64 gives
        // 67108864 / 16 = 4194304 bytes.
        mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        mResortImageView = resortImageView;
        mResortImageDarkCover = resortImagedarkCover;
        mPremiumImageView = premiumImageView;
        mIDownloadedImageUpdater = iDownloadedImageUpdater;
    }

    /**
     * The first pair sizes decoding of the resort image, the second pair that of the premium
     * image.
     */
    public void setCalculateSize(final int resortImageWidth, final int resortImageHeight, final int width, final int height) {
        mResortImageWidth = resortImageWidth;
        mResortImageHeight = resortImageHeight;
        mWidth = width;
        mHeight = height;
    }

    public void onDestroy() {
        if (mResortDownloadImageManager != null) {
            mResortDownloadImageManager.removeUpdateDownloadedImage();
        }
        if (mPremiumDownloadImageManager != null) {
            mPremiumDownloadImageManager.removeUpdateDownloadedImage();
        }
    }

    public void setResortImages(final CurrentState currentState) {
        setResortImages(currentState.getCurrentFullBrandedInfo().getTitleImage(), currentState.getCurrentFullBrandedInfo().getPremiumImage(), currentState.getCurrentFullBrandedInfo().getResortLogoImage());
    }

    /**
     * A non-empty logo marks the resort as premium; if it then has no premium URL, a built-in
     * badge is shown instead. For example ("t", "", "logo") shows the badge, while ("t", "", "")
     * reaches setPremiumImage("") and hides the view. The badge branch leaves mLastSetPremiumImage
     * unchanged.
     */
    public void setResortImages(final String titleImage, final String premiumImage, final String logoImage) {
        setResortImage(titleImage);
        final String premiumImageURL = premiumImage;
        final boolean isPremium = !TextUtils.isEmpty(logoImage);
        if (isPremium && TextUtils.isEmpty(premiumImageURL)) {
            mPremiumImageView.setImageResource(R.drawable.premium_resort_ilocation);
            mPremiumImageView.setVisibility(View.VISIBLE);
        } else {
            setPremiumImage(premiumImageURL);
        }
    }

    public void resetResortImages() {
        setResortImage(null);
        setPremiumImage(null);
    }

    /**
     * Apply blur image when start trackerPoint.
     */
    public void onStartTracker() {
        // Stops the already blurred bitmap from being blurred a second time.
        if (!mWasBlurred) {
            setBlurTrackerImage();
        }
    }

    /**
     * Reset image when stop/paused trackerPoint.
     */
    public void onStopTracker() {
        resetBlurTrackerImage();
    }

    private void setBlurTrackerImage() {
        // Starts from the bitmap now displayed, which may be the default resource; the cache and
        // the disk are tried only when that bitmap is null. A bitmap decoded here is not put into
        // the cache.
        Bitmap originalBitmap = ((BitmapDrawable) mResortImageView.getDrawable()).getBitmap();
        if (originalBitmap == null && mLastSetResortImage != null) {
            originalBitmap = mBitmaps.get(mLastSetResortImage);
            if (originalBitmap == null) {
                originalBitmap = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(mLastSetResortImage), mResortImageWidth, mResortImageHeight);
            }
        }
        setBlurTrackerImage(originalBitmap);
    }

    private void setResortImage(final String imageURL) {
        if (TextUtils.isEmpty(imageURL)) {
            mResortImageView.setImageResource(RESORT_DEFAULT_IMAGE);
            // Keeps the blurred look while tracking, so even the default image is shown blurred.
            if (mWasBlurred) {
                setBlurTrackerImage();
            }
            mLastSetResortImage = null;
        } else {
            final String imageName = ImageUtils.getImageFileNameByDirByName(imageURL);
            // Comparing derived names means two URLs that map to the same file name count as the
            // same image and are not set again.
            if (TextUtils.isEmpty(mLastSetResortImage) || !mLastSetResortImage.equals(imageName)) {
                final Bitmap imageBitmap = mBitmaps.get(imageName);
                if (imageBitmap != null) {
                    setResortImageBitmap(imageBitmap);
                    mLastSetResortImage = imageName;
                } else {
                    // Cache miss: decode the stored file at the resort size and cache it on
                    // success.
                    final Bitmap imageBitmapFromDisk = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(imageName), mResortImageWidth, mResortImageHeight);
                    if (imageBitmapFromDisk != null) {
                        setResortImageBitmap(imageBitmapFromDisk);
                        mLastSetResortImage = imageName;
                        mBitmaps.put(imageName, imageBitmapFromDisk);
                    } else {
                        // Nothing is displayed on this path: the view keeps its previous image and
                        // mLastSetResortImage is unchanged, so a later call with the same URL
                        // tries the cache and disk again but starts no second download.
                        if (!mAttemptToDownloadUrls.contains(imageURL)) {
                            mAttemptToDownloadUrls.add(imageURL);
                            // Each new download replaces the field, so onDestroy detaches only the
                            // most recent resort manager.
                            mResortDownloadImageManager = new DownloadImageManager(ImageUtils.getCacheDirPath(), imageURL, mIDownloadedImageUpdater, imageName, true);
                            mResortDownloadImageManager.start();
                        }
                    }
                }
            }
        }
    }

    private void setPremiumImage(final String imageURL) {
        if (TextUtils.isEmpty(imageURL)) {
            mPremiumImageView.setVisibility(View.GONE);
            mLastSetPremiumImage = null;
        } else {
            final String imageName = ImageUtils.getImageFileNameByDirByName(imageURL);
            if (TextUtils.isEmpty(mLastSetPremiumImage) || !mLastSetPremiumImage.equals(imageName)) {
                final Bitmap imageBitmap = mBitmaps.get(imageName);
                if (imageBitmap != null) {
                    mPremiumImageView.setVisibility(View.VISIBLE);
                    mPremiumImageView.setImageBitmap(imageBitmap);
                    mLastSetPremiumImage = imageName;
                } else {
                    // Same cache-then-disk-then-download order as the resort image, but decoded at
                    // the width and height from setCalculateSize's second pair.
                    final Bitmap imageBitmapFromDisk = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(imageName), mWidth, mHeight);
                    if (imageBitmapFromDisk != null) {
                        mPremiumImageView.setVisibility(View.VISIBLE);
                        mPremiumImageView.setImageBitmap(imageBitmapFromDisk);
                        mLastSetPremiumImage = imageName;
                        mBitmaps.put(imageName, imageBitmapFromDisk);
                    } else {
                        if (!mAttemptToDownloadUrls.contains(imageURL)) {
                            mAttemptToDownloadUrls.add(imageURL);
                            mPremiumDownloadImageManager = new DownloadImageManager(ImageUtils.getCacheDirPath(), imageURL, mIDownloadedImageUpdater, imageName, true);
                            mPremiumDownloadImageManager.start();
                        }
                    }
                }
            }
        }
    }

    private void setBlurTrackerImage(final Bitmap originalBitmap) {
        if (originalBitmap != null) {
            // The blurred copy is not cached; the original stays cached under its name so reset
            // can restore it. If the blur returns null, the view and mWasBlurred stay as they
            // were.
            final Bitmap blur = ImageUtils.getFastBlurBitmap(originalBitmap);
            if (blur != null) {
                mWasBlurred = true;
                mResortImageView.setImageBitmap(blur);
                mResortImageDarkCover.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restores the unblurred image from the cache only; an evicted entry is not decoded again, and
     * the default image is shown instead.
     */
    public void resetBlurTrackerImage() {
        if (mLastSetResortImage == null) {
            mResortImageView.setImageResource(RESORT_DEFAULT_IMAGE);
        } else {
            final Bitmap imageBitmap = mBitmaps.get(mLastSetResortImage);
            if (imageBitmap == null) {
                mResortImageView.setImageResource(RESORT_DEFAULT_IMAGE);
            } else {
                mResortImageView.setImageBitmap(imageBitmap);
            }
        }
        mWasBlurred = false;
        mResortImageDarkCover.setVisibility(View.GONE);
    }

    /**
     * Routes new resort bitmaps through the blur while blurred, so a download finishing
     * mid-tracking still appears blurred.
     */
    private void setResortImageBitmap(final Bitmap imageBitmap) {
        if (mWasBlurred) {
            setBlurTrackerImage(imageBitmap);
        } else {
            mResortImageView.setImageBitmap(imageBitmap);
        }
    }
}
