/*
 * Uploads the photos of GeoMarkers to an S3 bucket, using Cognito credentials in the EU_WEST_1
 * region. Each marker gets its own asynchronous transfer, under a key built from the app scope,
 * the last user id, a UTC timestamp and a random UUID. When a transfer completes, the listener
 * builds the public image URL and stores it as the Facebook share URL. It then sets the URL on the
 * marker and asks SynchronizationManager to update markers in the backend.
 */
package com.ralnetra.android.maptox.manager;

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
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.GeoMarkerDatabaseProcessor;
import com.ralnetra.android.maptox.models.GeoMarker;
import com.ralnetra.android.maptox.util.MelonLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Helper class, which uploads photos to Amazon S3 server
 */
public class AmazonS3Uploader {
    /**
     * Caches Cognito identity credentials; created once in the constructor and shared by the S3
     * client.
     */
    private CognitoCredentialsProvider mCognitoCredentialsProvider = null;
    private AmazonS3 mS3Client = null;
    /**
     * Bucket that receives every upload; it is also inserted into the image URL that is built
     * after completion.
     */
    private String mBucket = "marker-images-alpha";
    private String mCognitoIdentityPoolId = "eu-west-1:COGNITO_IDENTITY_POOL_ID";
    private SharedPreferencesManager mPreferencesManager;
    GeoMarkerDatabaseProcessor geoMarkerDatabaseProcessor = new GeoMarkerDatabaseProcessor();

    /**
     * Needs MapsToSnowApplication's context to be available, because both the credentials provider
     * and the transfer utility are built from it.
     */
    public AmazonS3Uploader() {
        mCognitoCredentialsProvider = new CognitoCachingCredentialsProvider(MapsToSnowApplication.getAppContext(), mCognitoIdentityPoolId, Regions.EU_WEST_1);
        mS3Client = new AmazonS3Client(mCognitoCredentialsProvider);
        // Pins the client to EU_WEST_1, the same region as the credentials provider.
        mS3Client.setRegion(Region.getRegion(Regions.EU_WEST_1));
    }

    private void upload(final GeoMarker marker) {
        File file = new File(marker.imagePath());

        String user = SessionManager.currentAppScope();

        // Object key is android/<scope>/<userId>_<UTC time>_<random id>.jpg, for example
        // android/<scope>/42_yyyy-MM-dd_HH-mm-ss_<uuid>.jpg. Locale.ENGLISH keeps the format independent
        // of the device locale.
        final String filePath = String.format(Locale.ENGLISH, "%s/%s/%s", "android", user, createImageFileName());

        // A new TransferUtility is created for each marker, bound to the shared client and the
        // application context.
        TransferUtility transferUtility = new TransferUtility(mS3Client, MapsToSnowApplication.getAppContext());

        // Returns immediately with an observer; the outcome of the transfer arrives later through
        // the listener attached below.
        TransferObserver observer = transferUtility.upload(mBucket, filePath, file);

        MelonLog.i("Markers transfer utility started: ", filePath);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // The upload counts as finished once the transfer reports the COMPLETED state.
                if (state == TransferState.COMPLETED) {
                    try {
                        MelonLog.i("Markers transfer completed: ", filePath);
                        // Without the system property maptox.server.url, the URL is the S3 bucket
                        // host followed by the key. With the property set to a value P, it becomes
                        // P/s3/<bucket>/<key>.
                        String imageUrl = String.format(Locale.ENGLISH, System.getProperty("maptox.server.url") == null ? "https://%s.s3.amazonaws.com/%s" : System.getProperty("maptox.server.url") + "/s3/%s/%s", mBucket, filePath);
                        // The share URL preference is overwritten on every completion, so after
                        // several uploads it holds the URL of the transfer that finished last.
                        mPreferencesManager = new SharedPreferencesManager();
                        mPreferencesManager.setMarkerShareFacebookUrl(imageUrl);

                        marker.setImageUrl(imageUrl);

                        SynchronizationManager.updateMarkersInBackend();
                    } catch (ColumnNotFoundException e) {
                        // If ColumnNotFoundException is thrown inside the block, it is only
                        // printed, and the steps after the throwing call are skipped for this
                        // marker.
                        e.printStackTrace();
                    }
                }
            }

            // Progress updates are ignored.
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            // Errors are only logged here; the marker's image URL stays unset.
            @Override
            public void onError(int id, Exception ex) {
                MelonLog.i("Markers transfer error: ", filePath);
                MelonLog.i("Markers transfer error: ", ex.getMessage());
                MelonLog.i("Markers transfer error: ", String.valueOf(id));
            }
        });
    }

    /**
     * Starts one independent transfer per marker without waiting for any of them; an empty list
     * starts nothing.
     */
    public void upload(List<GeoMarker> markerImagePath) {
        for (GeoMarker geoMarker : markerImagePath) {
            upload(geoMarker);
        }
    }

    /**
     * Produces "<lastUserId>_yyyy-MM-dd_HH-mm-ss_<uuid>.jpg"; the UUID keeps names distinct when
     * two photos share the same second.
     */
    private String createImageFileName() {
        SharedPreferencesManager manager = new SharedPreferencesManager();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // Formatting in UTC makes the timestamp independent of the device time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStamp = simpleDateFormat.format(new Date());
        String imageFileName = manager.getLastUserId() + "_" + timeStamp + "_" + UUID.randomUUID().toString() + ".jpg";
        return imageFileName;
    }
}
