package com.ralnetra.android.maptox.core;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import com.ralnetra.android.maptox.ui.tracker.RecordRideTest;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.TrackerStatistics;

import com.parse.ParseReset;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RuleParser's rules apart from a ride (each test class runs in a fresh process: the parser is a singleton). */
@RunWith(RobolectricTestRunner.class)
public class RuleParserTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    /**
     * RuleParser on the coordinate rules ($COORDINATE_LATITUDE/LONGITUDE) of the seeded location pin
     * and task, not met and then met, outside a ride (location rules need no tracker session), then
     * on the area rule of a plain pin.
     */
    @Test
    public void rulesAreMetOnlyByTheirValues() throws Exception {
        Riders.signInAndSync("rules@example.com");
        RuleParser parser = RuleParser.getInstance();
        TrackerStatistics day = new TrackerStatistics();
        parser.parseLocationBasedPins(1, 1, at(47.19, 11.4), 1, day);
        parser.parseTasks(1, 1, at(47.0, 11.4));
        assertEquals(0, count("awarding") + count("completed_task"));
        parser.parseLocationBasedPins(1, 1, at(47.2, 11.4), 1, day);
        parser.parseTasks(1, 1, at(47.2, 11.4));
        assertEquals(1, count("awarding WHERE awarding_pin_id = 103"));
        assertEquals(1, count("awarding"));
        assertEquals(1, count("completed_task WHERE completed_task_task_id = 301"));

        // the seeded area pin's rule ($AREA_ID = 2) holds in Seeberg only
        List<Pin> areaPin = List.of(new PinDatabaseProcessor().getPinById(104));
        parser.parse(areaPin, 1, 1, 1, false, false, day);
        assertEquals(1, count("awarding"));
        parser.parse(areaPin, 1, 2, 1, false, false, day);
        assertEquals(1, count("awarding WHERE awarding_pin_id = 104 AND awarding_area_id = 2"));
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static int count(String from) {
        return RecordRideTest.count(MapToSnowConnector.instance().getWritableDatabase(), from);
    }
}
