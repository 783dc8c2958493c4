/*
 * Uploads a feedback's local image to Amazon S3 and, once the transfer completes, stores the
 * resulting public URL both on the local feedback row and through InstantFeedbackManager. The
 * constructor builds an S3 client with Cognito credentials in EU_WEST_1 and loads the app settings
 * row, which supplies the bucket and folder. upload() builds the object key from that folder and a
 * generated file name, then starts an asynchronous TransferUtility upload. A listener reacts when
 * the transfer finishes, so the URL is only written after upload() has already returned.
 */
package com.jalmeria.instantfeedback.network;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;
import com.jalmeria.instantfeedback.model.generatedDao.DaoSession;
import com.jalmeria.instantfeedback.model.generatedDao.MIFAppSettings;
import com.jalmeria.instantfeedback.model.generatedDao.MIFFeedback;
import com.jalmeria.instantfeedback.model.generatedDao.MIFFeedbackDao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import timber.log.Timber;

import static com.jalmeria.instantfeedback.util.Constants.APP_SETTINGS_ROW_ID;

public class AmazonS3Uploader {

    private Context mContext;
    private DaoSession mDaoSession;
    private MIFFeedback mFeedback;
    private MIFAppSettings mMifAppSettings;

    private AmazonS3 mS3Client = null;

    public AmazonS3Uploader(Context aContext, DaoSession aDaoSession, MIFFeedback aFeedback) {
        // Initialize the Amazon Cognito credentials provider
        String mCognitoIdentityPoolId = "YOUR_COGNITO_IDENTITY_POOL_ID";
        // The caching provider fetches temporary credentials for the identity pool and keeps them
        // between calls; its region has to be the pool's region.
        CognitoCredentialsProvider mCognitoCredentialsProvider = new CognitoCachingCredentialsProvider(
                aContext,
                mCognitoIdentityPoolId,
                Regions.EU_WEST_1
        );

        // Initialize S3 client
        mContext = aContext;
        mDaoSession = aDaoSession;
        mFeedback = aFeedback;

        mS3Client = new AmazonS3Client(mCognitoCredentialsProvider);
        // The region is set explicitly here because the URL built on completion names only the
        // bucket and the key, not the region.
        mS3Client.setRegion(Region.getRegion(Regions.EU_WEST_1));
        // Every upload takes its bucket name and folder from this one settings row, read once at
        // construction.
        mMifAppSettings = aDaoSession.getMIFAppSettingsDao().load(APP_SETTINGS_ROW_ID);

    }

    public void upload() {
        // The image is read from the feedback's local path as it stands when upload() is called.
        File file = new File(mFeedback.getLocalImageURL());

        String appScope         = "instant_feedback";
        String s3FolderName     = mMifAppSettings.getS3FolderName();
        // The key has four parts, e.g.
        // "instant_feedback/android/<folder>/<userId>_<timestamp>_<uuid>.png".
        final String filePath   = String.format(Locale.ENGLISH, "%s/%s/%s/%s",
                appScope, "android", s3FolderName, createImageFileName());

        TransferUtility transferUtility = new TransferUtility(mS3Client, mContext);
        // This call returns at once with an observer, and the transfer runs in the background; the
        // listener is attached to that observer afterwards.
        TransferObserver observer = transferUtility.upload(mMifAppSettings.getS3BucketName(),
                filePath, file);

        Timber.i("Markers transfer utility started: %s", filePath);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state is acted on; other state changes fall through.
                if (state == TransferState.COMPLETED) {
                    Timber.d("Markers transfer completed: " + filePath);

                    // The URL puts the bucket as a subdomain of s3.amazonaws.com and appends the
                    // same key that was uploaded.
                    String s3Url = String.format(Locale.ENGLISH, "https://%s.s3.amazonaws.com/%s",
                            mMifAppSettings.getS3BucketName(), filePath);

                    // The local row is saved first, then the manager gets the URL under the
                    // feedback's id.
                    updateMifFeedbackTable(s3Url);
                    InstantFeedbackManager.putFeedbackExternalUrl(mFeedback.getFeedbackID(), s3Url);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            // Failures are only logged, so the feedback keeps whatever remote URL it had before.
            @Override
            public void onError(int id, Exception ex) {
                Timber.d("Markers transfer error: " + filePath);
                Timber.d("Markers transfer error: " + ex.getMessage());
                Timber.d("Markers transfer error: " + String.valueOf(id));
            }

        });
    }

    /**
     * The name is "<userId>_<UTC time to the second>_<random UUID>.png", so two uploads by the same
     * user within one second get different keys.
     */
    private String createImageFileName() {
        int currentUserId = InstantFeedbackManager.getUserId();

        // The time is formatted in UTC so it does not depend on the device's zone, and the pattern
        // contains no colons.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStamp = df.format(new Date());

        String imageFileName = currentUserId + "_" + timeStamp + "_" + UUID.randomUUID().toString() + ".png";
        return imageFileName;
    }

    /**
     * Sets the remote URL on the in-memory feedback and saves it with insertOrReplace, which adds
     * the row if it is absent or overwrites it by key.
     */
    private void updateMifFeedbackTable(String aImageUrl) {
        MIFFeedbackDao feedbackDao = mDaoSession.getMIFFeedbackDao();
        mFeedback.setRemoteImageURL(aImageUrl);
        feedbackDao.insertOrReplace(mFeedback);
    }
}
