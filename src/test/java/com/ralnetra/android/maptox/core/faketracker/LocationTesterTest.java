/*
 * Checks that the tracker can take its fixes from a file instead of the device.
 * gpsLogIsReplayedAsFixes writes a JSON array of four fixes and turns on
 * TestingConstants.READ_GPS_FILE_LOG_FORMAT. It then records a ride through the tracker screen and
 * TrackingService and counts the stored points. polylinePointsGetTheirSpeedInMetresPerSecond
 * writes a GeoJSON LineString to the same path and drives LocationTester directly to check the
 * speed it derives for each point. Both tests share that file path and the static switch, which
 * the @After method turns off again.
 */
package com.ralnetra.android.maptox.core.faketracker;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.count;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.grantGps;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.idle;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationListener;
import android.os.Environment;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.configs.TestingConstants;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** With a test switch on, the tracker rides a GPS log or polyline file instead of the device's fixes. */
@RunWith(RobolectricTestRunner.class)
public class LocationTesterTest {

    /**
     * READ_GPS_FILE_LOG_FORMAT is a static field that outlives this test class, so it is reset
     * here; otherwise a later tracker test in the same run would replay the file instead of its
     * own fixes.
     */
    @After
    public void resetParse() {
        TestingConstants.READ_GPS_FILE_LOG_FORMAT = false;
        ParseReset.destroy();
    }

    @Test
    public void gpsLogIsReplayedAsFixes() throws Exception {
        StubServer.start();
        // Fix i gets latitude 47.15 + 0.0003·i (47.1500, 47.1503, 47.1506, 47.1509), altitude 1500
        // − 5·i and timestamp t + 4000·i, so the four fixes lie 4 s apart on longitude 11.4. The
        // array is closed with "]" when it is written below.
        StringBuilder log = new StringBuilder("[");
        long t = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            // Locale.ROOT keeps "%.4f" printing a dot as the decimal separator; under a locale
            // that uses a comma the JSON would not parse as numbers.
            log.append(i == 0 ? "" : ",").append(String.format(java.util.Locale.ROOT,
                    "{\"speed\":8,\"latitude\":%.4f,\"altitude\":%d,\"accuracy\":5,\"longitude\":11.4,\"isRealData\":true,\"timestamp\":%d,\"bearing\":0}",
                    47.15 + i * 0.0003, 1500 - i * 5, t + i * 4000));
        }
        // mkdirs creates any missing parent folders of the configured path, because Files.write
        // does not create them and would throw.
        File file = new File(Environment.getExternalStorageDirectory(), TestingConstants.FAKE_TRACKER_FILE_PATH);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), log.append("]").toString().getBytes(StandardCharsets.UTF_8));
        // The switch is set only after the file exists, so the tracker started below finds a
        // complete log when it opens the file.
        TestingConstants.READ_GPS_FILE_LOG_FORMAT = true;

        grantGps();
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        tracker.findViewById(R.id.start_button_layout).performClick();
        ServiceController<TrackingService> service = startedService();
        // The real sleeps let the replay thread advance in wall time, and each idle call runs the
        // work it has posted meanwhile. Sixty rounds give about 6 s, enough for four fixes.
        for (int i = 0; i < 60; i++) { // the replay waits the minimal time gap (1 s) between fixes
            Thread.sleep(100);
            idle(100);
        }
        // The recording is paused only after the replay thread has ended, and the idle call that
        // follows processes its last posted fix.
        Riders.join("GPSLocationListener.mTestThread");
        idle(100);
        tracker.findViewById(R.id.pause_button_layout).performClick();
        service.destroy();
        Thread.sleep(500);
        // Every replayed fix is stored, but the first one only when it comes after the resort check
        // has opened the session (see RecordRideTest), which depends on the thread timing.
        int points = count(MapToSnowConnector.instance().getWritableDatabase(), "tracker_points WHERE tracker_point_longitude = 11.4");
        // Only rows with longitude 11.4 come from the file. The assertion message carries the
        // actual count so a failure shows it.
        assertTrue(String.valueOf(points), points == 3 || points == 4);
    }

    @Test
    public void polylinePointsGetTheirSpeedInMetresPerSecond() throws Exception {
        // 0.001 degrees of latitude (111.2 m) between timestamps 10 000 ms apart
        String polyline = "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[11.4,47.15],[11.4,47.151]]},"
                + "\"properties\":{\"timestamps\":[1000,11000],\"altitudes\":[1500,1490]}}]}";
        // This test writes the same path as the log test above but does not set the log-format
        // switch, so the content is read as a polyline.
        File file = new File(Environment.getExternalStorageDirectory(), TestingConstants.FAKE_TRACKER_FILE_PATH);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), polyline.getBytes(StandardCharsets.UTF_8));
        // The list is written from the tester's thread while the test thread reads its size, hence
        // a thread-safe list.
        List<Location> fixes = new CopyOnWriteArrayList<>();
        LocationListener listener = fixes::add;

        // The tester receives only a weak reference; the local variable listener keeps the
        // listener reachable until the test ends.
        LocationTester tester = new LocationTester(new WeakReference<>(listener));
        tester.startTesting();
        // The wait ends as soon as two fixes have arrived, and after at most 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && fixes.size() < 2; i++) { // the replay waits the minimal time gap (1 s) between fixes
            Thread.sleep(100);
        }
        tester.stopTesting();
        // The first point has no predecessor to measure against, so its speed is exactly 0.
        assertEquals(0, fixes.get(0).getSpeed(), 0);
        // 111.2 m in (11000 − 1000) ms = 10 s gives 11.12 m/s; the 0.01 tolerance absorbs the
        // rounding of the distance.
        assertEquals(11.12, fixes.get(1).getSpeed(), 0.01);
    }
}
