/*
 * Holds the backend request settings. These are the config, status, staging and static file URLs,
 * the resource paths, the form parameter names used in request bodies, and two timeout values. A
 * few values are built by static methods that fill a format template with the fixed "bike" or
 * "ExampleApp" strings. Most resource paths have no leading slash, and the staging base ends with
 * one, so joining the two yields exactly one slash. Templates holding %s or %d are filled by the
 * caller with String.format before use.
 */
package com.ralnetra.android.maptox.configs;

import java.util.Locale;

public class RequestConstants {

    /**
     * The system property, or the default host when it is unset, is joined to the template before
     * formatting, so the property value also passes through String.format and a percent sign in it
     * would be read as a format specifier. With the default, the result ends in
     * "/_config_bike.json".
     */
    public static String SERVER_CONFIG_URL() { return String.format(System.getProperty("maptox.server.url", "http://config.service.example") + "/_config_%s.json", "bike"); }

    public static final String BACKEND_SERVER_URL_STATUS_STAGING = "http://staging-api.service.example/_status";
    public static final String BACKEND_SERVER_URL_STATUS = "http://production-api.service.example/_ping";

    public static final String BACKEND_SERVER_URL_QUEST = "quests";
    public static final String BACKEND_SERVER_URL_ACCOUNT = "account";
    public static final String BACKEND_SERVER_URL_LOCAL_STORE = "businesses";
    public static final String BACKEND_SERVER_URL_PINS = "pins";
    public static final String BACKEND_SERVER_URL_COUPON = "account/coupons";
    public static final String BACKEND_SERVER_URL_SPONSORSHIPS = "sponsorships";
    public static final String BACKEND_SERVER_URL_COMPLETION = "account/completions";
    public static final String BACKEND_SERVER_URL_AWARDING = "account/awardings";
    public static final String BACKEND_SERVER_URL_RECORDS = "account/records";
    public static final String BACKEND_SERVER_URL_USER_SEASON_SUMMARY = "account/summaries";
    /**
     * The list path and the create path below are the same string, so only the way each is
     * requested tells them apart.
     */
    public static final String BACKEND_SERVER_URL_USER_BATTLES = "account/private_challenges";
    public static final String BACKEND_SERVER_URL_USER_BATTLE_CREATE = "account/private_challenges";
    public static final String BACKEND_SERVER_URL_USER_BATTLE_INVITATION = "account/contest_invitations";
    /**
     * The %s takes the invitation id, so formatting with "42" gives
     * "account/contest_invitations/42/reject".
     */
    public static final String BACKEND_SERVER_URL_CONTEST_INVITATION_REJECT = "account/contest_invitations/%s/reject";
    public static final String BACKEND_SERVER_URL_CONTEST_METRICS = "contests/metrics";
    public static final String BACKEND_SERVER_URL_AREAS = "areas";
    public static final String BACKEND_SERVER_URL_CURRENT_SEASON_ID = "seasons/current";
    public static final String BACKEND_SERVER_CONTESTS = "contests";
    /**
     * The %d in this template and in the two marker templates below accepts only an integral
     * argument. Passing a String makes String.format throw IllegalFormatConversionException.
     * Formatting with 7 gives "actions/7/invitations".
     */
    public static final String BACKEND_SERVER_URL_ADVENTURE_INVITATION = "actions/%d/invitations";
    public static final String BACKEND_SERVER_URL_ADVENTURE_MARKERS_CREATE = "actions/%d/markers";
    public static final String BACKEND_SERVER_URL_ADVENTURE_MARKERS_UPDATE = "account/markers/%d";
    public static final String BACKEND_SERVER_URL_ADVENTURES = "adventures";

    public static final String BACKEND_SERVER_URL_FB_LOGIN = "account/authenticate_with_facebook";
    public static final String BACKEND_SERVER_URL_MAP_TO_SNOW_REGISTER = "users";
    public static final String BACKEND_SERVER_URL_MAP_TO_SNOW_LOGIN = "account/authenticate";


    public static final String BACKEND_SERVER_URL_FEEDBACK = "feedbacks";

    public static final String BACKEND_SERVER_URL_RESET_PASSWORD = "password_reset_requests";
    public static final String BACKEND_SERVER_URL_PARTICIPATE_IN_CONTEST = "account/participations";

    /**
     * These sub-paths start with a slash, unlike the resource paths above, so they are appended
     * directly to a path that has no trailing slash.
     */
    public static final String BACKEND_SERVER_URL_SUB_RANKING = "/ranking";
    public static final String BACKEND_SERVER_URL_SUB_AWARDINGS = "/awardings";


    /**
     * Fills the API path with "bike", giving a versioned base that ends in "/v3/bike/" and that
     * relative resource paths are appended to.
     */
    public static String BACKEND_SERVER_URL_STAGING() {
        return String.format("http://staging-api.platform.example/v3/%s/", "bike");
    }
    public static final String STATIC_SERVER_URL = "http://static.service.example/files/";

    /**
     * Both arguments are lowercased with Locale.ENGLISH so the result does not depend on the
     * device locale, which could otherwise change the letter "i". The file name ends in
     * "/bike/other/exampleapp_share.png".
     */
    public static String SHARE_DEFAULT_IMAGE_URL() { return String.format("http://cdn.service.example/%s/other/%s_share.png", "bike".toLowerCase(Locale.ENGLISH), "ExampleApp".toLowerCase(Locale.ENGLISH)); }

    /**
     * Parameter names use bracket nesting, object[field], so the server can group the fields of
     * each object when the form body is parsed.
     */
    public static final String KEY_USER_EMAIL = "user[email]";
    public static final String KEY_USER_PASSWORD = "user[password]";
    public static final String KEY_FB_NAME = "facebook_data[first_name]";
    public static final String KEY_FB_SURNAME = "facebook_data[name]";
    public static final String KEY_FB_GENDER = "facebook_data[gender]";
    public static final String KEY_FB_COUNTRY = "facebook_data[country]";
    public static final String KEY_FB_BIRTHDAY = "facebook_data[birthdate]";
    public static final String KEY_FB_ACCESS_TOKEN = "facebook_data[fb_token]";
    public static final String KEY_FB_ACCESS_EXPIRES = "facebook_data[fb_token_expires_at]";
    public static final String KEY_FB_FACEBOOK_ID = "facebook_data[fb_uid]";
    public static final String KEY_FB_EMAIL = "facebook_data[email]";
    public static final String KEY_USER_SURNAME = "user[surname]";
    public static final String KEY_USER_GENDER = "user[gender]";
    public static final String KEY_USER_COUNTRY = "user[country]";
    public static final String KEY_USER_BIRTHDATE = "user[birthdate]";
    public static final String KEY_USER_NAME = "user[name]";
    public static final String KEY_USER_NEWSLETTER = "user[receive_newsletter]";
    public static final String KEY_USER_DISCLAIMER = "user[accept_disclaimer]";


    /**
     * Puts the rider type into the key itself, giving "user[rider_types][bike]" rather than a
     * separate value.
     */
    public static String KEY_USER_RIDER_TYPE() {
        return String.format("user[rider_types][%s]", "bike");
    }

    public static final String KEY_COMPLETION_TAKS_ID = "completion[task_id]";
    public static final String KEY_COMPLETION_RECORD_ID = "completion[record_id]";
    public static final String KEY_AWARDING_TRACKER_ID = "awarding[record_id]";
    public static final String KEY_AWARDING_AREA_ID = "awarding[area_id]";
    public static final String KEY_AWARDING_AWARDABLE_ID = "awarding[awardable_id]";
    public static final String KEY_AWARDING_AWARDABLE_TYPE = "awarding[awardable_type]";
    public static final String KEY_AWARDING_TIME = "awarding[awarded_at]";
    public static final String KEY_AWARDING_WON_AT = "awarding[won_at_location]";

    public static final String KEY_COUPON_SPONSORSHIP_ID = "coupon[sponsorship_id]";
    public static final String KEY_COUPON_AWARDING_ID = "coupon[awarding_id]";
    public static final String KEY_COUPON_ISSUED_TIME = "coupon[issued_at]";
    public static final String KEY_COUPON_REDEEMED_TIME = "coupon[redeemed_at]";

    public static final String KEY_RECORD_AREA_ID = "record[area_id]";
    public static final String KEY_RECORD_RECORDED_AT = "record[recorded_at]";
    public static final String KEY_RECORD_FINISHED_AT = "record[finished_at]";
    public static final String KEY_RECORD_PISTE_COUNT = "record[slope_count]";
    public static final String KEY_RECORD_LIFT_COUNT = "record[lift_count]";
    public static final String KEY_RECORD_DISTANCE_PISTE = "record[distance_on_slope]";
    public static final String KEY_RECORD_DISTANCE_LIFT = "record[distance_on_lift]";
    public static final String KEY_RECORD_DISTANCE_TOTAL = "record[distance_total]";
    public static final String KEY_RECORD_AVERAGE_VELOCITY = "record[average_velocity]";
    public static final String KEY_RECORD_MAXIMUM_VELOCITY = "record[maximum_velocity]";
    public static final String KEY_RECORD_DURATION = "record[duration]";
    public static final String KEY_RECORD_MAXIMUM_ALTITUDE = "record[maximum_altitude]";
    public static final String KEY_RECORD_ALTITUDE_ASCENDED = "record[altitude_ascended]";
    public static final String KEY_RECORD_ALTITUDE_DESCENDED = "record[altitude_descended]";
    /**
     * Track keys are built around a point index: this prefix, then the index, then one of the four
     * suffixes below. Index 0 with the latitude suffix gives "record[track][0][lat]", so every
     * point gets its own lat, long, alt and time fields.
     */
    public static final String KEY_RECORD_TRACK_LEFT_BRACKET = "record[track][";
    public static final String KEY_RECORD_TRACK_LAT = "][lat]";
    public static final String KEY_RECORD_TRACK_LONG = "][long]";
    public static final String KEY_RECORD_TRACK_ALT = "][alt]";
    public static final String KEY_RECORD_TRACK_TIME = "][time]";

    public static final String KEY_FEEDBACK_TEXT = "feedback[text]";
    public static final String KEY_FEEBACK_SYS_INFO = "feedback[sys_info]";

    public static final String KEY_RESET_PASSWORD_REQUEST_EMAIL = "password_reset_request[email]";

    public static final String KEY_PARTICIPATE_CONTEST_ID = "participation[contest_id]";

    public static final String KEY_USER_BATTLE_METRIC_ID = "private_challenge[contest_metric_id]";
    public static final String KEY_USER_BATTLE_REWARD = "private_challenge[first_rank_reward]";
    public static final String KEY_USER_BATTLE_DESCRIPTION = "private_challenge[description]";
    public static final String KEY_USER_BATTLE_NAME = "private_challenge[name]";
    public static final String KEY_USER_BATTLE_STARTS_AT = "private_challenge[starts_at]";
    public static final String KEY_USER_BATTLE_ENDS_AT = "private_challenge[ends_at]";

    public static final String KEY_USER_BATTLE_CONTEST_ID = "contest_invitation[contest_id]";
    public static final String KEY_USER_BATTLE_INVITEE_EMAIL_ADDRESS = "contest_invitation[invitee_email_address]";
    /**
     * The %d is a running number for each invitee, so formatting with 0 and then 1 gives
     * "contest_invitation[email0]" and "contest_invitation[email1]".
     */
    public static final String KEY_USER_BATTLE_INVITEE_EMAIL_ADDRESSES = "contest_invitation[email%d]";

    public static final String KEY_ADVENTURE_ACTION_ACTION_ID = "invitation[action_id]";
    public static final String KEY_ADVENTURE_ACTION_MARKER_NAME = "marker[name]";
    public static final String KEY_ADVENTURE_ACTION_MARKER_IMAGE_URL = "marker[image_url]";
    public static final String KEY_ADVENTURE_ACTION_MARKER_MARKED_AT = "marker[marked_at]";
    public static final String KEY_ADVENTURE_ACTION_MARKER_COORDINATES = "marker[coordinates]";
    public static final String KEY_ADVENTURE_ACTION_INVITEE_EMAIL_ADDRESSES = "invitation[invitee_email]";

    public static final int CONNECTION_TIMEOUT = 90;
    public static final int SOCKET_TIMEOUT = 90;

    /**
     * Lowercases the page name with Locale.ENGLISH for the same locale-independence as the share
     * image URL.
     */
    public static String MAPCASE_FACEBOOK_ACCOUNT_URL() { return String.format("http://www.facebook.com/%s", "ExampleApp".toLowerCase(Locale.ENGLISH));}

    public static final String BACKEND_SERVER_USER_PLATFORM_STAGING_URL  = "http://staging.platform.example/";
    /**
     * This value already holds percent-escapes such as %20 and %22, so it must be used as is and
     * never passed to String.format as a template.
     */
    public static final String BACKEND_SERVER_USER_PLATFORM_PRODUCTION_URL  = "http://www.platform.example/?utm_source=SampleApp%20(Android)&utm_medium=%22Create%20Battle%22%20Button&utm_campaign=create_battle_android";
}
