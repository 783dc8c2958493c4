/*
 * Copies the files under the "images" asset folder into the image cache directory given by
 * ImageUtils, so they can be read by file path like downloaded images. It lists the asset root,
 * checks that the folder exists, and then copies each entry. Any file already present in the cache
 * is left untouched. Listing failures end the sync silently. A copy that fails partway removes the
 * file it had just created.
 */
package com.ralnetra.android.maptox.manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies images from the assets folder into the image cache dir.
 * This way images can be accessed from anywhere similar to other downloaded images.
 */

public class AssetsSyncManager {

    private Context mContext;

    /**
     * Top-level asset folder whose contents are mirrored into the cache directory.
     */
    private static final String SYNC_FOLDER = "images";

    public AssetsSyncManager() {
        mContext = MapsToSnowApplication.getAppContext();
    }

    /**
     * Runs the whole copy synchronously on the calling thread.
     */
    public void startAssetsSync() {
        copyAssets();
    }

    private void copyAssets() {
        AssetManager assetManager = mContext.getAssets();

        String[] files = null;
        try {
            // If listing the root fails, files stays null and nothing is copied.
            files = assetManager.list("");
        } catch (IOException e) {
        }

        if (files != null) {
            String folderName = null;
            for (String file : files) {
                // Only an exact, case-sensitive match of the folder name is accepted.
                if (SYNC_FOLDER.equals(file)) {
                    folderName = file;
                    break;
                }
            }
            if (folderName != null) {
                try {
                    files = assetManager.list(folderName);
                } catch (IOException e) {
                    files = null;
                }

                if (files != null) {
                    String path = ImageUtils.getCacheDirPath();
                    if (path != null) {
                        // AssetManager.list returns an empty array for a plain file (or an empty
                        // folder). In that case the entry itself is copied directly to the cache
                        // path.
                        if (files.length == 0) {
                            createFile(folderName, assetManager, path);
                        } else {
                            File directory = new File(path);
                            // The copy is skipped entirely if the cache directory is missing and
                            // cannot be created.
                            if (directory.exists() || directory.mkdirs()) {
                                // The prefixes are built once; for an entry "a.png", the asset
                                // path becomes "images/a.png" and the target becomes
                                // "<cache>/a.png".
                                StringBuilder preparedFolderName = new StringBuilder(folderName).append("/");
                                StringBuilder preparedPath = new StringBuilder(path).append("/");
                                for (String filename : files) {
                                    String filePath = new StringBuilder(preparedFolderName).append(filename).toString();
                                    String fileAbsolutePath = new StringBuilder(preparedPath).append(filename).toString();

                                    createFile(filePath, assetManager, fileAbsolutePath);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the asset at the given asset path and writes it to the absolute path, but only when
     * the target file does not exist yet. Existing copies are therefore never refreshed.
     */
    private void createFile(String folderName, AssetManager assetManager, String path) {
        InputStream in = null;
        OutputStream out = null;
        File file = new File(path);
        boolean created = false;
        try {
            in = assetManager.open(folderName);

            if (!file.exists()) {

                // created is true only when this call made the file, so the cleanup below deletes
                // only a file this call produced.
                created = file.createNewFile();

                out = new FileOutputStream(path);
                copyFile(in, out);
                out.flush();
                out.close();
                // Clearing out after closing it keeps the finally block from closing it a second
                // time.
                out = null;
            }
        } catch (Exception e) {
            // On any failure, the stream is closed and the partly written file is deleted, so a
            // later sync will copy it again instead of keeping a truncated file.
            closeQuietly(out);
            out = null;
            if (created) {
                file.delete();
            }
        } finally {
            // The input stream is always closed, whether the copy succeeded or failed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Ignores null and swallows close errors, so cleanup can never throw.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; it closes neither stream, so the caller owns
     * both.
     */
    private void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
