package com.ralnetra.android.maptox.core.faketracker;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.count;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.grantGps;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.idle;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.startedService;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.configs.TestingConstants;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** With the GPS-log switch on, the tracker rides a GPS log file instead of the device's fixes. */
@RunWith(RobolectricTestRunner.class)
public class LocationTesterTest {

    @After
    public void resetParse() {
        TestingConstants.READ_GPS_FILE_LOG_FORMAT = false;
        ParseReset.destroy();
    }

    @Test
    public void gpsLogIsReplayedAsFixes() throws Exception {
        StubServer.start();
        StringBuilder log = new StringBuilder("[");
        long t = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            log.append(i == 0 ? "" : ",").append(String.format(java.util.Locale.ROOT,
                    "{\"speed\":8,\"latitude\":%.4f,\"altitude\":%d,\"accuracy\":5,\"longitude\":11.4,\"isRealData\":true,\"timestamp\":%d,\"bearing\":0}",
                    47.15 + i * 0.0003, 1500 - i * 5, t + i * 4000));
        }
        File file = new File(Environment.getExternalStorageDirectory(), TestingConstants.FAKE_TRACKER_FILE_PATH);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), log.append("]").toString().getBytes(StandardCharsets.UTF_8));
        TestingConstants.READ_GPS_FILE_LOG_FORMAT = true;

        grantGps();
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        tracker.findViewById(R.id.start_button_layout).performClick();
        ServiceController<TrackingService> service = startedService();
        for (int i = 0; i < 60; i++) { // the replay waits the minimal time gap (1 s) between fixes
            Thread.sleep(100);
            idle(100);
        }
        Riders.join("GPSLocationListener.mTestThread");
        idle(100);
        tracker.findViewById(R.id.pause_button_layout).performClick();
        service.destroy();
        Thread.sleep(500);
        // Every replayed fix is stored, but the first one only when it comes after the resort check
        // has opened the session (see RecordRideTest), which depends on the thread timing.
        int points = count(MapToSnowConnector.instance().getWritableDatabase(), "tracker_points WHERE tracker_point_longitude = 11.4");
        assertTrue(String.valueOf(points), points == 3 || points == 4);
    }
}
