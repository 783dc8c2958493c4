/*
 * Checks image caching. pinSyncDownloadsTheIconsIntoTheCache runs a guest full sync against
 * StubServer, finds the ImageDownloadService start it requested, creates that service and counts
 * the files in the image cache directory. withoutWifiAtMostTenImagesAreFetched runs
 * DownloadImageManager synchronously twice over the same twelve URLs, with Wi-Fi off and then on.
 * Wi-Fi state is faked through the ConnectivityManager shadow. Both tests count files in the same
 * cache directory, so the second run's count includes what the first run left.
 */
package com.ralnetra.android.maptox.core.services;

import static com.ralnetra.android.maptox.Riders.join;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** After the pin sync the image service fetches the pins' and quests' icons into the cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadServiceTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void pinSyncDownloadsTheIconsIntoTheCache() throws Exception {
        StubServer.start();
        // Wi-Fi is switched on first, because the manager fetches fewer images without it, as the
        // second test shows.
        setWifi(true);
        Riders.readConfig();
        SessionManager.setTryout(true);
        // fullSync runs on named background threads; the joins wait for the sync and the quest
        // download so every icon URL is known before the service is started.
        new UnifiedSynchronizationManager().fullSync(false, null);
        join("fullSyncThread");
        join("DownloadQuestsManager");

        // Robolectric only records service starts, so the queue is drained until the
        // ImageDownloadService intent appears, skipping starts of other services.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !ImageDownloadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Creating the service with the captured intent makes it act on the URLs the sync put into
        // that intent; the join then waits for its download thread.
        Robolectric.buildService(ImageDownloadService.class, started).create();
        join("mdowDownloadImageManager");

        // Four pin icons (the suspended fifth pin is gone), four quest icons and four task icons.
        assertEquals(12, cachedImages());
    }

    @Test
    public void withoutWifiAtMostTenImagesAreFetched() throws Exception {
        StubServer server = StubServer.start();
        List<String> urls = new ArrayList<>();
        // Twelve URLs, 0.png to 11.png, all under the server's /images/test/ path.
        for (int i = 0; i < 12; i++) urls.add(server.baseUrl() + "/images/test/" + i + ".png");

        setWifi(false);
        // run() is called on the test thread, so the download is finished when the assertion runs.
        // Without Wi-Fi it stops at 10 of the 12.
        new DownloadImageManager(ImageUtils.getCacheDirPath(), urls, null).run();
        assertEquals(10, cachedImages());

        setWifi(true);
        // The ten files from the first run stay in the cache, so 12 means the remaining two were
        // added.
        new DownloadImageManager(ImageUtils.getCacheDirPath(), urls, null).run();
        assertEquals(12, cachedImages());
    }

    /**
     * Registers a Wi-Fi NetworkInfo with matching detailed and coarse states, marked available, so
     * code that reads the Wi-Fi entry sees the chosen state.
     */
    private static void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) MapsToSnowApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    private static int cachedImages() {
        // listFiles returns null when the directory does not exist yet, which is counted as 0. The
        // isFile filter leaves out subfolders.
        File[] files = new File(ImageUtils.getCacheDirPath()).listFiles(File::isFile);
        return files == null ? 0 : files.length;
    }
}
