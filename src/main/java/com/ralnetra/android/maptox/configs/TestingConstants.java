/*
 * Switches that make tracker, config, pin, resort and quest loading read local files instead of
 * the network, each paired with its file name or path. Every switch here is false. The final
 * booleans are compile-time constants that get inlined into code that reads them. The two
 * non-final tracker flags can instead be changed while the app runs.
 */
package com.ralnetra.android.maptox.configs;

public class TestingConstants {

    public static boolean TRACKER_READ_JSON_FROM_FILE = false;
    public static final boolean READ_TRACKER_SERVER_FORMAT = false;
    public static boolean READ_GPS_FILE_LOG_FORMAT = false;
    public static final String FAKE_TRACKER_FILE_PATH = "/Pictures/fake_tracker_file_snow.txt";

    public static final boolean CONFIG_READ_JSON_FROM_FILE = false;
    public static final String CONFIG_JSON_FILE_NAME = "config_json.txt";
    public static final boolean PINS_READ_JSON_FROM_FILE = false;
    public static final String PINS_JSON_FILE_NAME = "pins.txt";

    public static final boolean RESORT_READ_JSON_FROM_FILE = false;
    public static final String RESORT_JSON_FILE_NAME = "resorts.json";

    public static final boolean QUEST_READ_JSON_FROM_FILE = false;
    public static final String QUEST_JSON_FILE_NAME = "offline_data/cony.txt";
}
