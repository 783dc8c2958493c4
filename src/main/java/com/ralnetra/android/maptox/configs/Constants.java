/*
 * Holds the app's fixed settings as public static fields: date and number format patterns, event
 * names, intent and bundle keys, sentinel IDs, status codes, timing values and feature flags.
 * Callers read the fields directly by name, so there are no instances and no per-call state. Every
 * field except TESTING_ON is static final. All but TESTING_ON and ALLOWED_LANGUAGES have constant
 * initializers, so Java copies their values into each class that reads them. A changed value
 * therefore takes effect there only after those classes are recompiled. TESTING_ON is not final,
 * so it is read live.
 */
package com.ralnetra.android.maptox.configs;

import android.location.LocationManager;

/**
 * Subclassing the library Constants lets callers reach its inherited static fields through this
 * class name. A field declared here with the same name as an inherited one would hide it rather
 * than override it.
 */
public class Constants extends com.lorvidor.android.corelibrary.configs.Constants {

    public static final String LOGTAG = "MtS";

    /**
     * Under SimpleDateFormat rules the quoted 'Z' is printed as a plain letter, not a zone, so the
     * text carries whatever time zone the formatter is set to; for example, the time part
     * 09:05:07.123 prints as T09:05:07.123Z.
     */
    public static final String SERVER_REQUEST_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Here Z is unquoted, so a numeric zone offset is written, for example T09:05:07.123+0100, and
     * parsing expects such an offset in the input.
     */
    public static final String SERVER_REQUEST_DATE_FORMAT_BATTLE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String SERVER_REQUEST_SHORT_DATE_FORMAT = "yyyy-MM-dd";

    public static final String TRACKER_SHORT_DATE_DOTS_FORMAT = "dd.MM.yyyy";
    public static final String TRACKER_SHORT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String TRACKER_TIMER_DATE_FORMAT = "HH:mm:ss";
    public static final String SESSION_INFO_DATE_FORMAT = "dd.MM.yyyy";
    public static final String TOTAL_START_END_DATE_FORMAT = "HH:mm";
    /**
     * DecimalFormat pattern that always shows two fraction digits: 3.14159 becomes 3.14 and 2
     * becomes 2.00.
     */
    public static final String DECIMAL_FORMAT = "0.00";
    /**
     * Rounds to a whole number with DecimalFormat's default half-even rounding, so 2.5 gives 2 and
     * 3.5 gives 4.
     */
    public static final String INTEGER_FORMAT = "0";
    public static final String PIN_DATE_FORMAT = "dd.MM.yyyy - HH:mm";
    public static final String CONTESTS_DATE_FORMAT = "dd.MM.yyyy";
    /**
     * With seven S letters SimpleDateFormat pads the millisecond count to seven digits, so 123 ms
     * prints as 0000123. When parsing, those digits are still read as milliseconds.
     */
    public static final String FORMAT_DATE_ISO = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ";
    public static final String PARSER_HOUR_FORMAT = "HH";

    /**
     * Events are identified by these string values, so any code that compares against them depends
     * on the text, not the field name. Every EVENT_ value in this class is distinct.
     */
    public static final String EVENT_TRACKER_START = "event_tracker_start";
    public static final String EVENT_TRACKER_STOP = "event_tracker_stop";
    public static final String EVENT_TRACKER_CONTINUE = "event_tracker_continue";
    public static final String EVENT_TRACKER_DISCARD = "event_tracker_discard";
    public static final String EVENT_TRACKER_REFRESH_MAP = "event_tracker_refresh_map";
    public static final String EVENT_TRACKER_REFRESH_PINS = "event_tracker_refresh_pins";
    public static final String EVENT_TRACKER_REFRESH_SESSIONS = "event_tracker_refresh_sessions";
    public static final String EVENT_TRACKER_REFRESH_TASKS = "event_tracker_refresh_tasks";
    public static final String EVENT_TRACKER_REFRESH_TIME = "event_tracker_refresh_time";
    public static final String EVENT_TRACKER_REFRESH_VALUES = "event_tracker_refresh_values";
    public static final String EVENT_TRACKER_SESSION_ID_CHANGED = "event_tracker_session_id_changed";
    public static final String EVENT_TRACKER_PREVIOUS_SESSION_ID = "event_tracker_previous_session_id";
    public static final String EVENT_TRACKER_OUT_CURRENT_SESSION = "event_tracker_out_current_session";

    public static final String EVENT_TRACKER_REFRESH_BRANDED_INFO = "event_tracker_refresh_branded_info";
    public static final String EVENT_LOCAL_STORES_RESFRESH = "event_local_stores_resfresh";

    public static final String EVENT_SYNC_RESFRESH = "event_sync_resfresh";
    public static final String EVENT_AREAS_RESFRESH = "event_areas_resfresh";
    public static final String EVENT_ADVENTURE_REFRESH = "event_adventure_refresh";
    public static final String EVENT_QUEST_REFRESH = "event_quest_refresh";
    public static final String EVENT_USER_BATTLE_REFRESH = "event_user_battle_refresh";
    public static final String EVENT_SYNC_RESFRESH_START_ANIM = "event_sync_resfresh_start_anim";
    public static final String EVENT_SETTINGS_REFRESH = "event_settings_refresh";
    public static final String EVENT_CONTEST_REFRESH = "event_contest_refresh";
    public static final String EVENT_CONTEST_SPECIAL_REFRESH = "event_contest_special_refresh";
    public static final String EVENT_LOCATION_PROVIDER_NOT_FOUND = "event_location_provider_not_found";
    /**
     * These three values lack the event_ prefix the other event names carry, so a check based on
     * that prefix would not match them.
     */
    public static final String EVENT_SHOW_MODULE_DIALOG = "show_module_dialog";
    public static final String EVENT_SHOW_NON_MODULE_DIALOG = "show_non_module_dialog";
    public static final String EVENT_SHOW_NO_INTERNET_DIALOG = "show_no_internet_dialog";

    /**
     * Compile-time flags: a referencing class keeps the value it was compiled with, and a constant
     * false condition lets the compiler leave out the guarded branch.
     */
    public static final boolean ENABLE_HOCKEYAPP_CRASH_REPORT = true;
    public static final boolean ENABLE_HOCKEYAPP_UPDATE = false;
    public static final boolean ENABLE_FILE_LOGGING = false;
    public static final boolean ENABLE_GPS_LOCATIONS_LOGGING = false;
    public static final boolean ENABLE_BATTLES = true;

    /**
     * LANGUAGE_DEFAULT and LANGUAGE_EN hold the same text "US", so comparing a value by equality
     * cannot tell which of the two was meant.
     */
    public static final String LANGUAGE_DEFAULT = "US";
    public static final String LANGUAGE_EN = "US";
    public static final String LANGUAGE_DE = "DE";
    public static final String LANGUAGE_FR = "FR";
    public static final String COUNTRY_CODE = "unknown";
    public static final boolean IS_GOOGLE_PLAY_BUILD = true;

    /**
     * The resort timeout is a long while the tracker refresh time is an int. Both fit in an int,
     * but arithmetic that mixes them is promoted to long.
     */
    public static final long POSITION_RESORT_REFRESH_TIMEOUT = 152000;
    public static final int POSITION_TRACKER_REFRESH_TIME = 305000;

    public static final long MERGE_TRACKERS_START_OFFSET = 120000;

    public static final String CURRENT_TRACKING_RESORT_ID = "current_tracking_resort_id";
    /**
     * -1 marks a session that is not the tracked one, separate from the not-found value -2 below.
     */
    public static final int NOT_TRACKING_BOX_SESSION_ID = -1;
    public static final String TRACKING_SERVICE_SHOULD_RESTART_GPS = "tracking_service_should_restart_gps";
    public static final String RESORT_AREA_ID = "parent_resort_id";
    public static final String RESORT_ID = "resort_id";
    /**
     * Three distinct resort sentinels: -1 for no resort, 0 for the default and -2 for not found.
     * Keeping them apart lets one int carry all three cases.
     */
    public static final int NOT_RESORT_ID = -1;
    public static final int DEFAULT_RESORT_ID = 0;
    public static final int NOT_FOUND_RESORT_ID = -2;
    /**
     * Uses the same -2 as NOT_FOUND_RESORT_ID, so which kind of "not found" a -2 means depends
     * only on which ID it is compared with.
     */
    public static final int NOT_FOUND_SESSION_ID = -2;
    public static final int DEFAULT_SHOULD_TRACK = -1;

    /**
     * Taken from the platform's LocationManager.GPS_PROVIDER constant, so the value stays a
     * compile-time constant and matches the provider name the location APIs expect.
     */
    public static final String GPS_TRACKER_PROVIDER = LocationManager.GPS_PROVIDER;

    public static final String DEFAULT_SESSION_IMAGE_PREFIX = "def_sesssion_image";
    public static final String DEFAULT_PIN_IMAGE_PREFIX = "def_pin_image";

    public static final int DOWNLOAD_RESORT_INTERVAL = 7200;

    public static final String BROADCAST_INTENT_ACTION = "broadcast_intent_action";

    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String EXTRA_MESSAGE = "message";
    public static final String GCM_MESSAGE = "NotificationMessage";
    public static final String GCM_MESSAGE_UPDATE_CONTESTS = "k_newContestNotificationMessage";
    public static final String GCM_MESSAGE_UPDATE_PRECOUPONS = "k_newCouponNotificationMessage";
    /**
     * Both prefixes begin with a space, so appending them after existing text leaves a separator
     * with no extra code.
     */
    public static final String PUSH_NOTIFICATION_USER_AGENT_PREFIX = " push_notification_id: ";
    public static final String GIT_COMMIT_HASH_DESCRIPTION = " git_hash: ";
    public static final String GIT_COMMIT_HASH = "#1775290 2016.06.13 Version 2.0.2";
    public static final String SENDER_ID_SNOW = "YOUR_GCM_SENDER_ID_SNOW";
    public static final String SENDER_ID_HIKE = "YOUR_GCM_SENDER_ID_HIKE";
    public static final String SENDER_ID_BIKE = "YOUR_GCM_SENDER_ID_BIKE";
    public static final String BROADCAST_NO_UPDATE_NEEDED = "no_update_needed";
    public static final String BROADCAST_RECOMMENDED_UPDATE = "recommended_update";
    public static final String BROADCAST_FORCED_UPDATE = "forced_update";
    public static final String BROADCAST_FORCED_UPDATE_STOP_TRACKER = "forced_update_stop_tracker";
    public static final String BROADCAST_FORCED_UPDATE_TRACKER_STOPPED = "forced_update_tracker_stopped";
    /**
     * Notification kinds as distinct ints, 1 for contests and 2 for coupons. A switch on them
     * needs a default branch for any other value.
     */
    public static final int NOTIFICATION_CASE_CONTESTS = 1;
    public static final int NOTIFICATION_CASE_COUPONS = 2;

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final int TRACKER_VISIBLE_HEIGHT = 120;
    public static final int ANIMATION_HEIGHT_TRACKER_DIP = 130;
    public static final int ANIMATION_DURATION = 1500;
    /**
     * The products are folded at compile time to 60000, 30000 and 40000, well within int range.
     */
    public static final int TRACKER_CHECK_TIME_GLOBAL_PIN = 60 * 1000;
    public static final int TRACKER_CHECK_TIME_LOCAL_PIN = 30 * 1000;
    public static final int TRACKER_CHECK_TIME_UPDATE_DB = 40 * 1000;
    /**
     * Keeps at most five fraction digits and drops trailing zeros: 47.1234567 becomes 47.12346 and
     * 47.5 stays 47.5.
     */
    public static final String TRACKER_POINT_PRECISION_FORMAT = "#.#####";

    /**
     * Two separate scales. Status uses 0, 1 and 2, while the completed/open pair uses 1 and 0.
     * STARTED and COMPLETED therefore share the value 1, and a stored int alone does not say which
     * scale it belongs to.
     */
    public static final int ADVENTURE_STATUS_ABSENT = 0;
    public static final int ADVENTURE_STATUS_STARTED = 1;
    public static final int ADVENTURE_STATUS_COMPLETED = 2;
    public static final int ADVENTURE_COMPLETED = 1;
    public static final int ADVENTURE_OPEN = 0;
    public static final int ADVENTURE_SHOW_FEEDBACK_DIALOG = 1;
    public static final int CONTESTS_EXPIRED = 1;
    public static final int CONTESTS_OPEN = 0;
    public static final int QUEST_COMPLETED = 1;
    public static final int QUEST_OPEN = 0;

    public static final String AWARDABLE_PIN = "Pin";
    public static final String AWARDABLE_QUEST = "Quest";

    public static final int BMW_QUEST_ID = 5;

    /**
     * Battles follow the same 1 for expired and 0 for open convention as contests and quests
     * above.
     */
    public static final int USER_BATTLE_EXPIRED = 1;
    public static final int USER_BATTLE_OPEN = 0;

    public static final int INTERNET_ACTIVATE_REQUEST_CODE = 1123;
    public static final int GPS_ACTIVATE_REQUEST_CODE = 1122;
    public static final int SETTINGS_EXIT_CODE = 5678;

    public static final String LOCAL_STORES_WITHOUT_SPONSORSHIPS = "without";
    public static final String LOCAL_STORES_WITH_SPONSORSHIPS = "with";

    public static final String AUTHENTICATION_WRONG_CREDENTIALS = "AUTHENTICATION_WRONG_CREDENTIALS";
    public static final String INTERNET_CONNECTION_ERROR = "internet_connection_error";
    public static final String ACCESS_EXPIRES = "access_expires";

    public static final String MAPCASE_EMAIL = "contact@vendor.example";
    public static final String ADMIN_MAIL = "appadmin@vendor.example";
    public static final String MAPCASE_PAGE = "http://www.vendor.example";

    /**
     * The numbering is inverted: 0 is ALWAYS and 2 is OFF. An int that was never assigned, and so
     * defaults to 0, therefore reads as ALWAYS.
     */
    public static final int FACEBOOK_POSTING_OFF = 2;
    public static final int FACEBOOK_POSTING_ASK = 1;
    public static final int FACEBOOK_POSTING_ALWAYS = 0;

	/**
	 * The array lists only DE and FR. "US", the value of LANGUAGE_DEFAULT and LANGUAGE_EN, is not
	 * among its entries.
	 */
	public static final String[] ALLOWED_LANGUAGES = new String[] {LANGUAGE_DE, LANGUAGE_FR};
    public static final String USER_LANGUAGE_DE = LANGUAGE_DE;

    /**
     * Placeholder tokens whose braces are part of the string, so any search for them must include
     * the braces.
     */
    public static final String PATTERN_COUNTRY_NAME = "{COUNTRY_NAME}";
    public static final String PATTERN_RESORT_NAME = "{RESORT_NAME}";
    public static final String PATTERN_USERNAME = "{USERNAME}";
    public static final String PATTERN_PIN_NAME = "{PIN_NAME}";

    /**
     * Not final, so it can be changed at runtime, and the change is seen by every reader in the
     * process.
     */
    public static boolean TESTING_ON = false;
    public static final boolean TESTING_DATA_ON = false;
    public static final boolean TESTING_DATA_PIN_ON = false;
    public static final boolean TESTING_URL_ON = false;

    public static final boolean CUMULATIVE_DAY_ON = true;
    public static final boolean MIXPANEL_ON = true;
    public static final boolean SHOW_NOTIFICATIONS_ON = true;

    /**
     * The key is the string value, not the field name. Renaming a field is harmless, but changing
     * its text changes the key, and values already stored or passed under the old text would no
     * longer match.
     */
    public static final String IS_VIISBLE = "is_visible";
    public static final String IS_PINS_FROM_SESSION = "is_pins_from_session";
    public static final String IS_REDEEMED = "is_redeemed";
    public static final String IS_QUEST_COMPLETED = "is_quest_completed";
    public static final String SHOW_LOGBOOK_HEADER_BOX = "show_loogbook_header_box";
    public static final String SHOW_LOGBOOK_CATEGORY_PIN_LIST = "show_loogbook_category_pin_list";
    public static final String SHOW_GLOBAL_PIN_FOOTER = "show_global_pin_footer";
    public static final String IS_FROM_INTENT_PIN_LIST = "is_from_intent_pin_list";
    public static final String IS_STARTED_FROM_PIN_LIST = "is_started_from_pin_list";
    public static final String IS_DIALOG_CALLED_IN_ACTIVITY = "is_dialog_called_in_activity";
    public static final String SHOW_NAVIGATION_DRAWER = "show_navigation_drawer";
    public static final String SHOW_TITLE_NAVIGATION = "show_title_navigation";
    public static final String CONTEST = "contest";
    public static final String SPECIAL_CONTEST = "special_contest";
    public static final String CONTEST_ID = "contest_id";
    public static final String CONTEST_ICON = "contest_icon";
    public static final String CONTEST_NAME = "contest_name";
    public static final String IS_REGION = "is_region";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ZOOM_LEVEL = "zoom_level";
    public static final String TRACKER_CUMULATIVE_IDS = "tracker_cumulative_ids";
    public static final String GET_ONLY_SAVED_PINS = "get_only_saved_pins";
    public static final String IS_DAY_CUMULATIVE = "is_day_cumulative";
    public static final String SAVED_TASK = "saved_task";

    public static final int STOP_SERVICE = 1;

    public static final int USERDAY_ACTIVITY_ID = 9999;
    public static final int USERDAY_DELETE_RECORD = 9998;

    public static final String LOGBOOK_CATEGORY_TEXT = "category";
    public static final String PIN_LIST = "pin_list";

    public static final String PIN_CATEGORY_PEAK = "peak";

    public static final int TWITTER_MAX_SYMBOL = 140;

    public static final int PIN_MAX_TILES_PER_ROW = 3;
    public static final int TRACKER_MAX_COLUMNS_PER_PAGE = 2;
    public static final int TRACKER_ALL_TILES = 10;
    public static final int POST_TO_FACEBOOK = 1;
    public static final int POST_TO_TWITTER = 2;

    public static final int LOGIN_TYPE_MAP_TO_SNOW = 0;
    public static final int LOGIN_TYPE_FACEBOOK = 1;

    /**
     * Newsletter consent moves through four distinct states, 0 to 3. The disclaimer states below
     * reuse the same numbers, so an int field must be known to belong to one set or the other.
     */
    public static final int ALLOW_NEWSLETTER_UNSPECIFIED = 0;
    public static final int ALLOW_NEWSLETTER_NO = 1;
    public static final int ALLOW_NEWSLETTER_YES_TO_SEND = 2;
    public static final int ALLOW_NEWSLETTER_SYNCED = 3;

    public static final int ACCEPT_DISCLAIMER_UNSPECIFIED = 0;
    public static final int ACCEPT_DISCLAIMER_NO = 1;
    public static final int ACCEPT_DISCLAIMER_YES_TO_SEND = 2;
    public static final int ACCEPT_DISCLAIMER_SYNCED = 3;

    public static final boolean ACTIVATE_NEWSLETTER = true;

    public static final String TRACKER_ID = "trackerId";
    public static final String TRACKER_STATUS_RUNNING = "running";
    public static final String TRACKER_STATUS_FINISHED = "finished";

    /**
     * Four distinct timer states, 0 to 3, so a stored int maps to exactly one of them.
     */
    public static final int TRACKER_TIMER_STATUS_STOPPED = 0;
    public static final int TRACKER_TIMER_STATUS_STARTED = 1;
    public static final int TRACKER_TIMER_STATUS_PAUSED = 2;
    public static final int TRACKER_TIMER_STATUS_CONTINUE = 3;

    /**
     * Declared long, unlike the int check times above. The compiler folds the product to 60000.
     */
    public static final long TRACKER_UPATE_AVG_SPEED = 60 * 1000;

    public static final int API_VERSION = 3;
    public static final boolean TRACKER_UPLOAD_POINTS = true;

    public static final String LOGGED_IN_FACEBOOK_KEY = "logged_in_facebook";
    public static final String INTENT_BACK_BUTTON_ON_OFF = "intent_back_button_on_off";
    public static final boolean BMW_QUEST_ENABLED = false;
    public static final boolean QUEST_ENABLED = true;
    public static final boolean MELON_LOG = false;

    public static final int MARKER_SHARE_ID = 13579;
    public static final String IMAGE_INTENT_TYPE = "image/*";

    public static final int MAX_RUNNING_DOWNLOADING_THREADS = 3;
    public static final int THREAD_SLEEP_TIME = 500;
    public static final int DOWNLOAD_IMAGES_WIFI_MAX_COUNT = 10;

	public static final String CONTEST_SHOW_MAP_TO_SNOW_IMAGE = "contest_show_map_to_snow_image";

    public static final String COLUMN_SPONSORSHIP_ID = "local_store_sponsorship_id";
    public static final String LOCAL_STORE_ID = "local_store_id";
    public static final String IS_PREMIUM = "is_premium";

}
