/*
 * Sends the app's analytics events and user identity to Mixpanel through static helper methods.
 * Each helper fetches the MixpanelAPI object from getInstance and returns quietly if it is null.
 * Otherwise it holds a lock on that object, builds a fresh JSONObject of mostly text properties,
 * and passes it to track with one of the event-name constants. setUserIdentifier ties later events
 * and the People profile to the account id; setUserIdentifierTryOut uses the id 0 instead. Some
 * helpers read the current resort and tracker state from SessionManager rather than taking them as
 * arguments, and flush pushes queued data out under the same lock.
 */
package com.ralnetra.android.maptox.mixpanel;

import android.text.TextUtils;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.pojos.SponsorshipKindEnum;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAccountUserResponse;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelManager {

    /**
     * Event names are passed as the first argument of track. The fields are not final, so a helper
     * sends whatever text the field holds when it runs. Editing a value records the event under a
     * different name from the one used before.
     */
    public static String CLICK_MAP_BUTTON_EVENT = "Click Map Button";
    public static String START_BUTTON_CLICKED_EVENT = "Start Button Clicked";
    public static String OPEN_PROFILE_EVENT = "Open Profile";
    public static String OPEN_LOGIN_SCREEN_EVENT = "Open Login Screen";
    public static String CLICK_TRY_MODE_EVENT = "Click Try Mode";
    public static String OPEN_RECORDS_EVENT = "Open Records";
    public static String LIVEFEED_SHOW_MORE_EVENT = "Livefeed - Show more";
    public static String OPEN_PIN_LIST_EVENT = "Open Pin List";
    public static String TRACKER_VIEW_EVENT = "Tracker View Event";
    public static String OPEN_CONTEST_SCREEN_EVENT = "Open Contest Screen";
    public static String OPEN_CONTEST_DETAILS_EVENT = "Open Contest Details";
    public static String SUCCESSFUL_LOGIN_EVENT = "Succesfull Login";
    public static String SUCCESSFUL_REGISTRATION_EVENT = "Succesfull Registration";
    public static String OPEN_CONTEST_RULES_EVENT = "Open Contest Rules";
    public static String OPEN_AREA_DETAILS_EVENT = "Open Area Details";
    public static String OPEN_RECORD_DETAILS_EVENT = "Open Records Details";
    public static String SHARE_RECORD_EVENT = "Share record";
    public static String SHARE_PIN_EVENT = "Share Pin";
    public static String OPEN_PIN_DETAILS_EVENT = "Open Pin Details (Click on Pin)";
    public static String CLICK_COUPON_BUTTON_EVENT = "Click Coupon Button";
    public static String USER_SELECTS_RESORT_EVENT = "User selects Resort";
    public static String OPEN_LOCAL_SHOPS_EVENT = "Open local Shops";
    public static String LOCAL_SHOP_ACTION_EVENT = "Local Shop Action";
    public static String SELECT_LOCAL_STORE_EVENT = "Select Local Shop";
    public static String OPEN_QUEST_VIEW_EVENT = "Open Quest View";
    public static String OPEN_TRACKER_PIN_TIMELINE_EVENT = "Open Tracker Pin Timeline";
    public static String JOIN_CONTEST_EVENT = "Join Contest";
    public static String REDEEMED_COUPON_EVENT = "Redeemed Coupon";
    public static String NOTIFICATION_OPENED_EVENT = "Notification opened";
    public static String CLICK_ON_TASK_EVENT = "Click on Task";
    public static String OPEN_LOCAL_CONTEST_SCREEN_EVENT = "Open local Contest Screen";
    public static String OPEN_QUEST_OVERVIEW_EVENT = "Open Quest Overview";
    public static String OPEN_EXPIRED_CONTEST_SCREEN_EVENT = "Open expired Contest Screen";
    public static String OPEN_ACTIVE_CONTEST_SCREEN_EVENT = "Open active Contest Screen";
    public static String OPEN_BATTLE_DETAILS_SCREEN_EVENT = "Open Battle Details";
    public static String CLICK_BATTLE_JOIN_EVENT = "Join Battle";
    public static String OPEN_ACTIVE_BATTLE_SCREEN_EVENT = "Open active Battle Screen";
    public static String OPEN_EXPIRED_BATTLE_SCREEN_EVENT = "Open expired Battle Screen";
    public static String OPEN_PINOVERVIEW = "User opened Pinoverview";
    public static String CLICK_LOG_OUT = "User logged out";
    public static String CLICK_SYNC_BUTTON = "User pressed Sync-Button";
    public static String OPEN_PIN_DETAIL_VIEW = "Open Pin Detail View";

    public static String TRACKER_PROPERTY = "tracker";
    public static String RESORTS_PROPERTY = "resorts";
    public static String RECORD_PROPERTY = "record";
    public static String MAP_PROPERTY = "map";
    public static String CALL_PROPERTY = "call";
    public static String WEB_PROPERTY = "web";
    public static String MAIL_PROPERTY = "mail";


    /**
     * Looks up the instance from the application context and a token on every call; this class
     * does no caching of its own. The synchronized blocks below only keep two callers apart when
     * both receive the same returned object.
     */
    public static MixpanelAPI getInstance() {
        return MixpanelAPI.getInstance(MapsToSnowApplication.getAppContext(), "YOUR_MIXPANEL_TOKEN");
    }

    /**
     * Precondition: userData must be non-null, because its getters run inside the lock with no
     * check. The method identifies both the People profile and the event stream with the account
     * id as text, then writes profile fields. A null or empty rider type, email or name is stored
     * as unknown. For example, an id of 42 with an empty email gives the identity "42" and $email
     * "unknown".
     */
    public static void setUserIdentifier(final GetAccountUserResponse userData) {
        final MixpanelAPI mixpanel = getInstance();
        if (mixpanel == null) {
            return;
        }

        // Holding the lock across the identify and set calls stops another helper locking the same
        // object from tracking an event halfway through the identity change.
        synchronized (mixpanel) {
            final String undefined = "unknown";
            final String riderType = userData.getRiderType();
            final String email = userData.getEmail();
            final String name = userData.getName();

            // Identifying before the set calls makes the profile writes that follow apply to this
            // id, not to whichever id was active before.
            mixpanel.getPeople().identify(String.valueOf(userData.getId()));
            mixpanel.identify(String.valueOf(userData.getId()));

            // TextUtils.isEmpty is true for both null and "", so either case stores unknown and
            // the field is never left out.
            mixpanel.getPeople().set("Ridertype", TextUtils.isEmpty(riderType) ? undefined : riderType);
            mixpanel.getPeople().set("$email", TextUtils.isEmpty(email) ? undefined : email);
            mixpanel.getPeople().set("$name", TextUtils.isEmpty(name) ? undefined : name);
            // A fixed literal is written to the profile on each identification, whatever userData
            // holds.
            mixpanel.getPeople().set("Hash", "#1775290 2016.06.13 Version 2.0.2");
        }
    }

    /**
     * Identifies only the event stream, with the text "0". Unlike setUserIdentifier, it does not
     * call getPeople().identify, writes no profile fields, and takes no lock on the instance.
     */
    public static void setUserIdentifierTryOut() {
        final MixpanelAPI mixpanel = getInstance();
        if (mixpanel == null) {
            return;
        }
        mixpanel.identify(String.valueOf(0));
    }

    /**
     * Sends an event with no properties of its own. Any string, including one that is not among
     * the constants above, is passed to track unchanged.
     */
    public static void trackEvent(final String eventName) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        // Locking on the returned instance stops this track call from interleaving with other
        // helpers that lock the same object.
        synchronized (mixpanel) {
            mixpanel.track(eventName, null);
        }
    }

    /**
     * Records a contest join with the id as text and contest_type set to local or global. For
     * example, (12, true) gives contest_id "12" and contest_type "local". track sits inside the
     * try, so if a put throws, the event is dropped and only a stack trace is printed.
     */
    public static void trackJoinContestEvent(final int contest_id, final boolean isLocal) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            // A new JSONObject is built on each call, so properties never carry over from one
            // event to the next.
            JSONObject props = new JSONObject();
            try {
                props.put("contest_id", String.valueOf(contest_id));
                props.put("contest_type", isLocal ? "local" : "global");
                mixpanel.track(JOIN_CONTEST_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The battle id is sent under the key contest_id, the same key the contest helpers use, so
     * contest joins and battle joins share one property name.
     */
    public static void trackJoinUserBattleEvent(final int battleId) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("contest_id", String.valueOf(battleId));
                mixpanel.track(CLICK_BATTLE_JOIN_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All four values are sent as text, and coupon becomes "true" or "false". coupon_id is sent
     * whether or not attached is true, so a pin without a coupon still carries whatever couponId
     * the caller passed. For example, (5, false, 0, 9) gives coupon "false", coupon_id "0" and
     * area_id "9".
     */
    public static void trackPinDetailstEvent(final int pinId, final boolean attached, final int couponId, final int areaId) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("pin_id", String.valueOf(pinId));
                props.put("coupon", String.valueOf(attached));
                props.put("coupon_id", String.valueOf(couponId));
                props.put("area_id", String.valueOf(areaId));
                mixpanel.track(OPEN_PIN_DETAILS_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the profile totals as text. durationTotal is a long, so a total such as 5000000000 is
     * sent whole, as "5000000000", where an int parameter could not hold it.
     */
    public static void trackOpenProfileEvent(final int pinsCount, final int pointsSum, final int couponsCount, final long durationTotal) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("pins_total", String.valueOf(pinsCount));
                props.put("points_total", String.valueOf(pointsSum));
                props.put("coupons_total", String.valueOf(couponsCount));
                props.put("duration_total", String.valueOf(durationTotal));
                mixpanel.track(OPEN_PROFILE_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes no arguments: area_id and try_mode are read from SessionManager when the method runs.
     * A call made before the session's resort or try state is set records whatever SessionManager
     * returns at that moment.
     */
    public static void trackStartButtonClickEvent() {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("area_id", String.valueOf(SessionManager.getCurrentResortId()));
                props.put("try_mode", String.valueOf(SessionManager.isTryout()));
                mixpanel.track(START_BUTTON_CLICKED_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * linkUsed goes in unchanged. Android's JSONObject removes a key when its value is null, so a
     * null argument sends the event without link_used.
     */
    public static void trackMapButtonClickEvent(final String linkUsed) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("link_used", linkUsed);
                mixpanel.track(CLICK_MAP_BUTTON_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The total is sent as text under records_total; for example, 0 becomes "0".
     */
    public static void trackOpenRecordsEvent(final int recordsTotal) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("records_total", String.valueOf(recordsTotal));
                mixpanel.track(OPEN_RECORDS_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The resort id is sent under area_id. areaName is put unconverted, so a null name leaves
     * area_name out of the event.
     */
    public static void trackLivefeedShowMoreEvent(final int resort_id, final String areaName) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("area_id", String.valueOf(resort_id));
                props.put("area_name", areaName);
                mixpanel.track(LIVEFEED_SHOW_MORE_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * screen is "record" when isRecordSection is true and "profile" otherwise; pins carries the
     * count as text.
     */
    public static void trackOpenPinListEvent(int pinsCount, boolean isRecordSection) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("pins", String.valueOf(pinsCount));
                props.put("screen", isRecordSection ? "record" : "profile");
                mixpanel.track(OPEN_PIN_LIST_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the tracker timer status and the current resort from SessionManager at call time, not
     * from arguments. A status of 2, for example, gives active_session "false".
     */
    public static void trackTrackerViewEvent() {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();

            try {
                int sessionTrackingState = SessionManager.getTrackerTimerStatus();
                // timer states 1 and 3 count as an active session
                boolean isActive = (sessionTrackingState == 1 || sessionTrackingState == 3);
                // The resort id key here is spelled areaId, not area_id as in the other helpers,
                // so anything querying this event must use this exact spelling.
                props.put("areaId", String.valueOf(SessionManager.getCurrentResortId()));
                props.put("active_session", String.valueOf(isActive));
                mixpanel.track(TRACKER_VIEW_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * contestType is passed unchanged, so the caller decides its text; a null contestType drops
     * the contest_type key.
     */
    public static void trackOpenContestDetailsEvent(int contestId, String contestType) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("contest_id", String.valueOf(contestId));
                props.put("contest_type", contestType);
                mixpanel.track(OPEN_CONTEST_DETAILS_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same property shape as trackOpenContestDetailsEvent but sends it under the
     * battle-details event name, with the battle's id carried in contest_id.
     */
    public static void trackOpenUserBattleDetailsEvent(int contestId, String contestType) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("contest_id", String.valueOf(contestId));
                props.put("contest_type", contestType);
                mixpanel.track(OPEN_BATTLE_DETAILS_SCREEN_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps type to a method label: 0 gives "mc" and 1 gives "fb". Any other value, such as 2 or
     * -1, leaves method as an empty string, and the event is still sent with that empty label.
     */
    public static void trackSuccessfulLoginEvent(final int type) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                String method = "";
                if (type == 0) {
                    method = "mc";
                } else if (type == 1) {
                    method = "fb";
                }
                props.put("method", method);
                mixpanel.track(SUCCESSFUL_LOGIN_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same type-to-label mapping as trackSuccessfulLoginEvent. A change to one mapping
     * has to be repeated in the other to keep the login and registration labels matching.
     */
    public static void trackSuccessfulRegistrationEvent(final int type) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                String method = "";
                if (type == 0) {
                    method = "mc";
                } else if (type == 1) {
                    method = "fb";
                }
                props.put("method", method);
                mixpanel.track(SUCCESSFUL_REGISTRATION_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void trackOpenContestRulesEvent(int contestId, String contestType) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("contest_id", String.valueOf(contestId));
                props.put("contest_type", contestType);
                mixpanel.track(OPEN_CONTEST_RULES_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * areaId is put as an int, so area_id arrives as a JSON number here, while the other helpers
     * send area_id as text. areaName is put unchanged, so a null name drops area_name.
     */
    public static void trackOpenAreaDetailsEvent(int areaId, String areaName) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("area_id", areaId);
                props.put("area_name", areaName);
                mixpanel.track(OPEN_AREA_DETAILS_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the three record values as text under pins_record, points_record and coupons_record;
     * for example, (3, 120, 1) gives "3", "120" and "1".
     */
    public static void trackOpenRecordDetailsEvent(int pins, int points, int coupons) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("pins_record", String.valueOf(pins));
                props.put("points_record", String.valueOf(points));
                props.put("coupons_record", String.valueOf(coupons));
                mixpanel.track(OPEN_RECORD_DETAILS_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * method is put unchanged, so a null argument sends the share event with no method key.
     */
    public static void trackShareRecordEvent(String method) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("method", method);
                mixpanel.track(SHARE_RECORD_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The pin id is converted to text, while method is passed as given, so a null method drops
     * that key.
     */
    public static void trackSharePinEvent(final int pinId, String method) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("pin_id", String.valueOf(pinId));
                props.put("method", method);
                mixpanel.track(SHARE_PIN_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * type is "quest" when isQuest is true and "pin" otherwise. quest_id and quest_name are sent
     * in both cases, so for a pin coupon they hold whatever the caller passed, and a null
     * questName drops quest_name.
     */
    public static void trackClickCouponButtonEvent(final int couponId, boolean isQuest, int questId, String questName) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("coupon_id", String.valueOf(couponId));
                props.put("type", isQuest ? "quest" : "pin");
                props.put("quest_id", String.valueOf(questId));
                props.put("quest_name", questName);
                mixpanel.track(CLICK_COUPON_BUTTON_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * String.valueOf(areaName) turns a null name into the text "null" instead of dropping the key,
     * unlike helpers that put areaName directly. premium is "true" or "false".
     */
    public static void trackUserSelectsResortEvent(final int areaId, String areaName, boolean isPremium) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("area_id", String.valueOf(areaId));
                props.put("area_name", String.valueOf(areaName));
                props.put("premium", String.valueOf(isPremium));
                mixpanel.track(USER_SELECTS_RESORT_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * As in trackUserSelectsResortEvent, String.valueOf makes a null area name arrive as the text
     * "null", so the area_name key is always present.
     */
    public static void trackOpenLocalShopsEvent(int areaId, String areaName) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("area_id", String.valueOf(areaId));
                props.put("area_name", String.valueOf(areaName));
                mixpanel.track(OPEN_LOCAL_SHOPS_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * gamehost and business_id are converted to text, while actionType goes in unchanged and is
     * dropped if null.
     */
    public static void trackLocalShopActionEvent(final boolean gameHostAction, int businessId, String actionType) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("gamehost", String.valueOf(gameHostAction));
                props.put("business_id", String.valueOf(businessId));
                props.put("action_type", actionType);
                mixpanel.track(LOCAL_SHOP_ACTION_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the area id, the business id and the game-host flag as text; for example, (4, 17,
     * true) gives "4", "17" and "true".
     */
    public static void trackSelectLocalStoreEvent(final int areaId, final int businessId, final boolean isGameHost) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("area_id", String.valueOf(areaId));
                props.put("business_id", String.valueOf(businessId));
                props.put("gamehost", String.valueOf(isGameHost));
                mixpanel.track(SELECT_LOCAL_STORE_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The finished-task count uses the key "number of finished tasks", with spaces, unlike the
     * underscore keys elsewhere. questName is put unchanged.
     */
    public static void trackOpenQuestViewEvent(int questId, String questName, boolean isFinished, int finishedTasks) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("quest_id", String.valueOf(questId));
                props.put("quest_name", questName);
                props.put("finished", String.valueOf(isFinished));
                props.put("number of finished tasks", String.valueOf(finishedTasks));
                mixpanel.track(OPEN_QUEST_VIEW_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends only the area id, as text, under area_id.
     */
    public static void trackOpenTrackerPinTimeline(final int areaId) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("area_id", String.valueOf(areaId));
                mixpanel.track(OPEN_TRACKER_PIN_TIMELINE_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The area id is the only property, sent as text under area_id.
     */
    public static void trackNotificationOpenedEvent(final int areaId) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("area_id", String.valueOf(areaId));
                mixpanel.track(NOTIFICATION_OPENED_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * couponType starts as "manual" and stays so when the kind is null or is neither
     * MAILED_UNIQUE_CODE nor SHARED_CODE. A positive pinId marks the redemption as a pin and sends
     * pin_id. A zero or negative pinId marks it as a quest and sends quest_id without checking
     * questId. For example, (3, SHARED_CODE, 0, 7) gives coupon_type "shared", type "quest" and
     * quest_id "7".
     */
    public static void trackRedeemedCouponEvent(final long couponId, final SponsorshipKindEnum sponsorshipKindEnum, final int pinId, final int questId) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                String couponType = "manual";
                // The null check comes first because calling equals on a null enum reference would
                // throw NullPointerException.
                if (sponsorshipKindEnum != null) {
                    if (sponsorshipKindEnum.equals(SponsorshipKindEnum.MAILED_UNIQUE_CODE)) {
                        couponType = "mailed";
                    } else if (sponsorshipKindEnum.equals(SponsorshipKindEnum.SHARED_CODE)) {
                        couponType = "shared";
                    } else {
                        couponType = "manual";
                    }
                }
                // couponId is a long, so large ids convert to text without truncation.
                props.put("coupon_id", String.valueOf(couponId));
                props.put("coupon_type", couponType);
                if (pinId > 0) {
                    props.put("type", "pin");
                    props.put("pin_id", String.valueOf(pinId));
                } else {
                    props.put("type", "quest");
                    props.put("quest_id", String.valueOf(questId));
                }
                mixpanel.track(REDEEMED_COUPON_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both ids are sent as text, so a task event always carries a quest_id, even 0 if that is what
     * the caller passed.
     */
    public static void trackClickOnTaskEvent(int taskId, int questId) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("task_id", String.valueOf(taskId));
                props.put("quest_id", String.valueOf(questId));
                mixpanel.track(CLICK_ON_TASK_EVENT, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the library to send queued events now. It takes the same lock as the tracking helpers,
     * so with a shared instance it cannot run in the middle of one of them.
     */
    public static void flush() {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            mixpanel.flush();
        }
    }

    /**
     * Catches any Exception, not only JSONException, so a runtime failure inside put or track here
     * is printed instead of reaching the caller. from is put unchanged as source_view, and a null
     * value drops the key.
     */
    public static void trackClickOpenPinDetailViewEvent(String from) {
        final MixpanelAPI mixpanel = MixPanelManager.getInstance();
        if (mixpanel == null) {
            return;
        }
        synchronized (mixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("source_view", from);
                mixpanel.track(OPEN_PIN_DETAIL_VIEW, props);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
