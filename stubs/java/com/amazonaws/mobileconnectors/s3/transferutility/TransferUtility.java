// Stand-in for the AWS SDK's TransferUtility: Cognito can't be had, so upload sends the file with a
// plain HTTP PUT on a background thread to <maptox.server.url>/s3/<bucket>/<key>, or, when the system
// property maptox.server.url is unset, to https://<bucket>.s3.amazonaws.com/<key> as the service would.
// The observer reports IN_PROGRESS, then on a 2xx answer the full progress and COMPLETED, otherwise
// FAILED; an exception is reported with onError and FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    /** The one setting that points all servers at the local stand-in (see stubs/server). */
    static final String SERVER_PROPERTY = "maptox.server.url";

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final AmazonS3 mS3;
    private final Context mContext;

    public TransferUtility(AmazonS3 s3, Context context) {
        mS3 = s3;
        mContext = context;
    }

    public TransferObserver upload(final String bucket, final String key, final File file) {
        final TransferObserver observer = new TransferObserver(sNextId.getAndIncrement());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                put(observer, uploadUrl(bucket, key), file);
            }
        }, "TransferUtility-" + observer.getId());
        thread.start();
        return observer;
    }

    static String uploadUrl(String bucket, String key) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            return "https://" + bucket + ".s3.amazonaws.com/" + key;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/s3/" + bucket + "/" + key;
    }

    private static void put(TransferObserver observer, String url, File file) {
        observer.stateChanged(TransferState.IN_PROGRESS);
        HttpURLConnection connection = null;
        try {
            long total = file.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                observer.progressChanged(total, total);
                observer.stateChanged(TransferState.COMPLETED);
            } else {
                observer.stateChanged(TransferState.FAILED);
            }
        } catch (IOException | RuntimeException e) {
            observer.error(e);
            observer.stateChanged(TransferState.FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
