/*
 * Collects the int request and result codes and the string tags and argument keys that identify
 * dialogs, fragments and started screens. Every field is a static final constant, so its value is
 * copied into each class that reads it. For the string fields it is the text, not the field name,
 * that identifies a tag or key.
 */
package com.ralnetra.android.maptox.configs;

public class FragmentConstants {

	/**
	 * The two fragment IDs, 1 here and 2 for the contest notification, are distinct.
	 */
	public static final int DIALOG_FRAGMENT_ID = 1;
	public static final String CUSTOM_DIALOG_TAG = "custom_dialog_tag";
	public static final String CUSTOM_DIALOG_VALUES = "custom_dialog_values";
	/**
	 * The result codes 1223 to 1225, plus 1226 for the contest notification close, are consecutive
	 * and distinct, so a receiver can tell every outcome apart by value.
	 */
	public static final int DIALOG_FRAGMENT_POSITIVE = 1223;
	public static final int DIALOG_FRAGMENT_NEGATIVE = 1224;
	public static final int DIALOG_FRAGMENT_NEUTRAL = 1225;

    public static final int TRACKER_CONFIGURATION_REQUEST_CODE = 1530;

    public static final int CONTEST_NOTIFICATION_FRAGMENT_ID = 2;
    public static final int CONTEST_NOTIFICATION_FRAGMENT_CLOSE = 1226;
    public static final String CONTEST_NOTIFICATION_FRAGMENT_TAG = "contest_notification_fragment_tag";
    public static final String CONTEST_NOTIFICATION_FRAGMENT_VALUES = "contest_notification_fragment_values";

	public static final String MAP_FRAGMENT_TAG = "map_fragment_tag";
	public static final String LOGBOOK_FRAGMENT_TAG = "logbook_fragment_tag";
	public static final String PIN_LIST_FRAGMENT_TAG = "pin_list_fragment_tag";
	public static final String PIN_SLIDER_FRAGMENT_TAG = "pin_slider_fragment_tag";
	/**
	 * The stored key text is ping_group_pin_ids, which differs from the field name; code that
	 * matches on the key depends on that text.
	 */
	public static final String PIN_GROUP_PIN_IDS = "ping_group_pin_ids";
	public static final String TRACKER_FRAGMENT_TAG = "tracker_fragment_tag";

	/**
	 * Support FragmentActivity accepts only request codes that fit in 16 bits. The codes here run
	 * from 1516 to 1532, and 64206 further down is also below 65536.
	 */
	public static final int PIN_DETAILS_REQUEST_CODE = 1516;
	public static final int RESORTS_LIST_REQUEST_CODE = 1517;
	public static final int USER_PROFILE_REQUEST_CODE = 1518;
	public static final int LOGIN_REQUEST_CODE = 1519;
	public static final int REGISTER_REQUEST_CODE = 1520;
	public static final int RESORT_PROFILE_REQUEST_CODE = 1521;
	public static final int SETTING_DETAILS_REQUEST_CODE = 1522;
	public static final int CONTEST_TEASER_REQUEST_CODE = 1523;
	public static final int CONTEST_INFO_REQUEST_CODE = 1524;
	public static final int QUEST_INFO_REQUEST_CODE = 1525;
	public static final int REGION_PROFILE_REQUEST_CODE = 1526;
	public static final int BMW_DISCLAIMER_REQUEST_CODE = 1527;
	public static final int BMW_QUEST_REQUEST_CODE = 1528;
	public static final int USER_BATTLE_REQUEST_CODE = 1529;
	public static final int LOGBOOK_REQUEST_CODE = 1530;
	public static final int NOTIFICATION_REQUEST_CODE = 1531;
	public static final int ADVENTURE_REQUEST_CODE = 1532;


	public static final String CONTEST_DETAILS_TAG = "contest_details_tag";
	public static final int FACEBOOK_REQUEST_CODE = 64206;

	public static final String USER_BATTLE_DETAILS_TAG = "user_battle_details_tag";

	/**
	 * String keys for extras and arguments. CONTEST_ID has the same text, "contest_id", as
	 * Constants.CONTEST_ID, so either field reads the same entry.
	 */
	public static final String CONTEST_BY_ID = "contest_by_id";
	public static final String SERVER_ERROR_RESPONSE = "server_error_response";
	public static final String QUEST = "quest";
	public static final String CONTEST = "contest";
	public static final String ADVENTURE = "adventure";
	public static final String USER_BATTLE = "user_battle";
	public static final String ACTION_ITEM_TITLE = "action_item_title";
	public static final String ACTION_ITEM_INSTRUCTION = "action_item_instruction";
	public static final String CONTEST_ID = "contest_id";
	public static final String GLOBAL_COUPON_INTENT = "global_coupon_intent";
	public static final String SPLASH_TOUR_PAGE_INDEX = "splash_tour_page_index";
}
