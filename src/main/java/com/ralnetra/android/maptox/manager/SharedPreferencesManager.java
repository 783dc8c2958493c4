/*
 * Stores the app's user, session, sync, notice and screen flags in the app's default
 * SharedPreferences and reads them back, returning a fixed default whenever a key is absent. Each
 * instance only wraps the preferences object fetched in its constructor, so instances built with
 * either constructor see the same stored data. Every setter opens an editor, puts one value and
 * calls commit(), which writes synchronously on the calling thread; its boolean result is ignored.
 * Two setters have further effects: storing a user id of zero or less also clears the
 * administrator flag, and setting that flag to true nulls the token held by SessionManager. Some
 * keys are built by appending a user or area id to a fixed prefix, so each id gets its own entry.
 */
package com.ralnetra.android.maptox.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.configs.RequestConstants;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.Calendar;
import java.util.TimeZone;

public class SharedPreferencesManager {

	public SharedPreferencesManager() {
		// Relies on MapsToSnowApplication.getAppContext() returning a usable context at
		// construction time, so a caller does not have to pass one in.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MapsToSnowApplication.getAppContext());
	}
	
	public SharedPreferencesManager(Context context) {
		// Default preferences are resolved from the context's package, so any context of this app
		// gives the same store as the no-argument constructor.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}	
	
	
	/**
	 * Method clear prevously stored user preferences
	 */
	public void clear() {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		// Removes every key this class writes, including the server URL, the administrator flag
		// and all per-user and per-area entries. Afterwards every getter returns its default; for
		// example, isUserLogged() becomes false and hasSplashScreen() true again.
		preferenceEditor.clear();
		preferenceEditor.commit();
	}

	
	/**
	 * Get last user info.
	 * @return user id
	 */
	public int getLastUserId() {
		// Returns 0 when no id has been stored, which isUserLogged() treats as logged out.
		return mSharedPreferences.getInt(LAST_USER_ID, 0);
	}
	
	
	/**
	 * Get last user's token. 
	 * @return user token
	 */
	public String getLastUserToken() {
		// Null when no token has been stored or after setLastUserToken(null), because putting a
		// null string removes the key.
		return mSharedPreferences.getString(LAST_USER_TOKEN, null);
	}
	
	
	/**
	 * Get last user login type 
	 * @return login type
	 */
	public int getLastUserLoginType() {
		// Returns 0 until setLastUserId stores a type; isGetFriendIdsPermitted compares this value
		// with 1.
		return mSharedPreferences.getInt(LAST_USER_LOGIN_TYPE, 0);
	}
	
	
	/**
	 * Method check is user still logged
	 * @return <code>true</code> if current user has user id > 0
	 */
	public boolean isUserLogged() {
		// Only the stored id is checked, so a positive id counts as logged in whatever the stored
		// token or login type is.
		return this.getLastUserId() > 0;
	}
	
	
	/**
	 * Store user-info 
	 * @param id
	 * @param loginType
	 */
	public void setLastUserId(int id, int loginType) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		// Id and login type go through one editor and one commit, so they are written together.
		preferenceEditor.putInt(LAST_USER_ID, id);
		preferenceEditor.putInt(LAST_USER_LOGIN_TYPE, loginType);
		preferenceEditor.commit();
		// An id of zero or less clears the administrator flag in a second commit of its own, after
		// the id has already been stored. Because false is passed, the SessionManager token is
		// left as it is.
		if(id <= 0) {
			setIsAdminUser(false);
		}
	}
	
	
	/**
	 * Store user's token
	 * @param token
	 */
	public void setLastUserToken(String token) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		// A null token removes the key rather than storing a value, so getLastUserToken() then
		// returns null.
		preferenceEditor.putString(LAST_USER_TOKEN, token);
		preferenceEditor.commit();
	}	

	
	/**
	 * Get profile public settings
	 * @return <code>true</code> if a user's profile is public, <code>false</code> otherwise
	 */
	public boolean isProfilePublic() {
		// Defaults to true, so a user who never changed the setting is treated as public. The
		// pre-coupon, contests, contests-notification and compare-with-friends flags below use the
		// same true default.
		return mSharedPreferences.getBoolean(PROFILE_PUBLIC, true);
	}
	
	
	/**
	 * Set profile public settings
	 * @param isPublic
	 */
	public void setProfilePublic(boolean isPublic) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putBoolean(PROFILE_PUBLIC, isPublic);
		preferenceEditor.commit();
	}
	
	
	/**
	 * Check, is "pre-coupon notification" enabled
	 * @return <code>true</code> if "pre-coupon notification" was enabled, <code>false</code> otherwise
	 */
	public boolean isPreCouponNotificationEnabled() {
		return mSharedPreferences.getBoolean(PRE_COUPON_NOTIFICATION, true);
	}
	
	
	/**
	 * Set "pre-coupon notification" parameter value
	 * @param flag 
	 */
	public void setPreCouponNotificationEnabled(boolean flag) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putBoolean(PRE_COUPON_NOTIFICATION, flag);
		preferenceEditor.commit();
	}


	/**
	 * Check, if user allows to take part in contests
	 * @return <code>true</code> if user allows to take part in contests, <code>false</code> otherwise
	 */
	public boolean isTakePartInContestsEnabled() {
		return mSharedPreferences.getBoolean(TAKE_PART_IN_CONTESTS, true);
	}
	
	
	/**
	 * Set "take part in contests" parameter value
	 * @param flag
	 */
	public void setTakePartInContestsEnabled(boolean flag) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putBoolean(TAKE_PART_IN_CONTESTS, flag);
		preferenceEditor.commit();
	}

	
	/**
	 * Check, if user allows to get contests notifications
	 * @return <code>true</code> if user allows to get contests notifications, <code>false</code> otherwise
	 */
	public boolean isContestsNotificationEnabled() {
		return mSharedPreferences.getBoolean(CONTESTS_NOTIFICATION, true);
	}
	
	
	/**
	 * Set "contests notification" parameter value
	 * @param flag
	 */
	public void setContestsNotificationEnabled(boolean flag) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putBoolean(CONTESTS_NOTIFICATION, flag);
		preferenceEditor.commit();
	}

	
	/**
	 * Get current "Facebook postings" value
	 * @return Facebook postings preference value
	 */
	public int getFacebookPostings() {
		// Defaults to 1 when never set, unlike most integer preferences in this class, which
		// default to 0.
		return mSharedPreferences.getInt(FACEBOOK_POSTINGS, 1);
	}
	
	
	/**
	 * Set "Facebook postings" preference's value
	 * @param value
	 */
	public void setFacebookPostings(int value) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putInt(FACEBOOK_POSTINGS, value);
		preferenceEditor.commit();
	}
	
	/**
	 * Set "compare with friends" preference's value
	 * @param value
	 */
	public void setCompareWithFriends(boolean value) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putBoolean(COMPARE_WITH_FRIENDS, value);
		preferenceEditor.commit();
	}
	
	/**
	 * Get current "compare with friends" preference's value
	 * @return value
	 */
	public boolean isCompareWithFriends() {
		return mSharedPreferences.getBoolean(COMPARE_WITH_FRIENDS, true);
	}
	
	
	// Friend ids may be fetched only for login type 1 with "compare with friends" enabled
	public boolean isGetFriendIdsPermitted() {
		// The log line re-reads both preferences to print the same expression that is returned on
		// the next line.
		MelonLog.i("facebook", "is getting friends ids allowed: " + (getLastUserLoginType() == 1 && isCompareWithFriends()));
		return getLastUserLoginType() == 1 && isCompareWithFriends();
	}
	
	/**
	 * Get last session id
	 * @return session id
	 */
	public int getLastSessionId() {
		// Defaults to -1 rather than 0, so a session id that was never stored can be told apart
		// from a stored 0.
		return mSharedPreferences.getInt(LAST_SESSION_ID, -1);
	}

	
	/**
	 * Set last session id
	 * @param sessionId
	 */
	public void setLastSessionId(int sessionId) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putInt(LAST_SESSION_ID, sessionId);
		preferenceEditor.commit();
	}

	
	/**
	 * Get last closing tracker time
	 * @return last closing tracker timestamp
	 */
	public long getLastClosingTrackersTimestamp() {
		// Returns 0 when no timestamp has been stored; the unit is whatever the caller passed to
		// the setter.
		return mSharedPreferences.getLong(LAST_CLOSING_TRACKER_TIMESTAMP, 0);
	}

	
	/**
	 * Set last closing tracker time
	 * @param timestamp
	 */
	public void setLastClosingTrackersTimestamp(long timestamp) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putLong(LAST_CLOSING_TRACKER_TIMESTAMP, timestamp);
		preferenceEditor.commit();
	}
	
	
	/**
	 * Get last synchronization timestamp
	 * @return last synchronization timestamp
	 */
	public long getLastSyncTimestamp() {
		// Defaults to 0 when absent. The sync-start timestamp below is kept under a separate key,
		// and neither setter updates the other.
		return mSharedPreferences.getLong(LAST_SYNC_TIMESTAMP, 0);
	}
	
	
	/**
	 * Set last synchronization timestamp
	 * @param timestamp
	 */
	public void setLastSyncTimestamp(long timestamp) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putLong(LAST_SYNC_TIMESTAMP, timestamp);
		preferenceEditor.commit();
	}
	
	
	/**
	 * Get last synchronization start timestamp 
	 * @return last synchronization start timestamp
	 */
	public long getLastSyncStartTimestamp() {
		return mSharedPreferences.getLong(LAST_SYNC_START_TIMESTAMP, 0);
	}
	
	
	/**
	 * Set last synchronization start timestamp 
	 * @param timestamp
	 */
	public void setLastSyncStartTimestamp(long timestamp) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putLong(LAST_SYNC_START_TIMESTAMP, timestamp);
		preferenceEditor.commit();
	}
	
	
	/**
	 * Disable displaying of the splash screen
	 */
	public void disableSplashScreen() {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();		
		// This is the only method here that writes the splash key, and nothing sets it back to
		// true, so only clear() restores the default.
		preferenceEditor.putBoolean(DISPLAY_SPLASH_SCREEN, false);
		preferenceEditor.commit();
	}
	 
	 
	/**
	 * check, if splash screen not disabled
	 * @return <code>false</code> if splash screen not needed, <code>true</code> otherwise
	 */
	public boolean hasSplashScreen() {
		// Returns true, via DEFAULT_DISPLAY_SPLASH_SCREEN, until disableSplashScreen() has run.
		return mSharedPreferences.getBoolean(DISPLAY_SPLASH_SCREEN, DEFAULT_DISPLAY_SPLASH_SCREEN);
	}
	
	
	/**
	 * Get current server side url
	 * @return current server side url
	 */
	public String getServerUrl() {
		// Returns an empty string, never null, while no URL is stored.
		return mSharedPreferences.getString(SERVER_URL, "");
	}
	
	
	/**
	 * Set current server side url
	 * @param url
	 */
	public void setServerUrl(String url) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		// Passing null removes the stored URL, after which getServerUrl() falls back to the empty
		// string.
		preferenceEditor.putString(SERVER_URL, url);
		preferenceEditor.commit();
	}

	
	/**
	 * Get current administrator user status
	 * @return current administrator user status
	 */
	public boolean isAdminUser() {
		return mSharedPreferences.getBoolean(IS_ADMIN_USER, false);
	}
	
	/**
	 * Set new administrator status; an administrator's session token is reset
	 * @param isAdminUser
	 */
	public void setIsAdminUser(boolean isAdminUser) {
		MelonLog.i("URL", "setIsAdminUser " + isAdminUser);
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putBoolean(IS_ADMIN_USER, isAdminUser);
		preferenceEditor.commit();
		// Only granting administrator status affects the session: SessionManager's token is set to
		// null, while the last-user token stored in these preferences is not changed. Revoking the
		// status, as setLastUserId does for ids of zero or less, leaves the token alone.
		if(isAdminUser) {
			SessionManager.setUserToken(null);
		}
	}
	
	/**
	 * Stores tracker timer status 
	 * @param timerStatus
	 */
	public void setTrackerTimerStatus(int timerStatus) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putInt(TRACKER_TIMER_STATUS, timerStatus);
		preferenceEditor.commit();
	}
	
	
	/**
	 * Get tracker timer status 
	 * @return status value
	 */
	public int getTrackerTimerStatus() {
		// Returns 0 when no status has been stored.
		return mSharedPreferences.getInt(TRACKER_TIMER_STATUS, 0);
	}

	
	/**
	 * Each user has a separate entry keyed by the prefix plus the decimal id; for example, userId
	 * 42 reads user_register_data_synced_42, and an id with no entry yields 0. The newsletter and
	 * disclaimer values below use the same scheme, and entries of earlier users stay stored until
	 * clear().
	 */
	public int getUserRegisterDataSynced(long userId) {
		return mSharedPreferences.getInt(USER_REGISTER_DATA_SYNCED + userId, 0);
	}

	/**
	 * Writes only this user's entry and leaves other users' entries untouched.
	 */
	public void setUserRegisterDataSynced(long userId, int value) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putInt(USER_REGISTER_DATA_SYNCED + userId, value);
		prefsEditor.commit();
	}

	/**
	 * Keyed as ALLOW_NEWSLETTER plus the id; returns 0 for a user with no entry.
	 */
	public int getAllowNewsletter(long userId) {
		return mSharedPreferences.getInt(ALLOW_NEWSLETTER + userId, 0);
	}

	public void setAllowNewsletter(long userId, int value) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putInt(ALLOW_NEWSLETTER + userId, value);
		prefsEditor.commit();
	}

	/**
	 * Keyed as ACCEPT_DISCLAIMER plus the id; returns 0 for a user with no entry.
	 */
	public int getAcceptDisclaimer(long userId) {
		return mSharedPreferences.getInt(ACCEPT_DISCLAIMER + userId, 0);
	}

	public void setAcceptDisclaimer(long userId, int value) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putInt(ACCEPT_DISCLAIMER + userId, value);
		prefsEditor.commit();
	}
	
	/**
	 * A null file name removes the key, after which the getter returns an empty string.
	 */
	public void setFakeTrackerAccetsFileName(String fileName) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString(FAKE_TRACKER_ASSETS_FILE_NAME, fileName);	
		prefsEditor.commit();
	}
	
	public String getFakeTrackerAccetsFileName() {
		return mSharedPreferences.getString(FAKE_TRACKER_ASSETS_FILE_NAME, "");
	}
	
	
	public void setLastFoundResortBrandedInfoName(String brandedInfoName) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString(LAST_FOUND_RESORT_BRANDED_INFO_NAME, brandedInfoName);	
		prefsEditor.commit();
	}
	
	
	public String getLastFoundResortBrandedInfoName() {
		// When no name is stored, the localized unknownResort string is returned. That string is
		// looked up through the application context on every call, even when a name is stored,
		// because Java evaluates the default argument before getString runs.
		return mSharedPreferences.getString(LAST_FOUND_RESORT_BRANDED_INFO_NAME, 
				MapsToSnowApplication.getAppContext().getString(R.string.unknownResort));
	}
	
	
	public void setLastFoundResortBrandedInfoPremiumImage(String brandedInfoImage) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString(LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_IMAGE, brandedInfoImage);	
		prefsEditor.commit();		
	}
	
	
	public String getLastFoundResortBrandedInfoPremiumImage() {
		// Null when no image has been stored; the logo and title-image getters below return null
		// in the same case.
		return mSharedPreferences.getString(LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_IMAGE, null);
	}
	
	
	public void setLastFoundResortBrandedInfoPremiumLogo(String brandedInfoLogo) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString(LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_LOGO, brandedInfoLogo);	
		prefsEditor.commit();				
	}
	
	
	public String getLastFoundResortBrandedInfoPremiumLogo() {
		return mSharedPreferences.getString(LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_LOGO, null);
	}
	

	/**
	 * Written under the title-image key, separately from the logo stored by the setter above.
	 */
	public void setLastFoundResortBrandedInfoPremiumTitleImage(String brandedInfoLogo) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString(LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_TITLE_IMAGE, brandedInfoLogo);	
		prefsEditor.commit();				
	}
	
	
	public String getLastFoundResortBrandedInfoPremiumTitleImage() {
		return mSharedPreferences.getString(LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_TITLE_IMAGE, null);
	}
	
	
	public void setIsFirstTrackerStart(boolean isFirstTrackerStart) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean(FIRST_TRACKER_START, isFirstTrackerStart);
		prefsEditor.commit();
	}
	
	
	public boolean isFirstTrackerStart() {
		// Defaults to true, so after install or clear() a first start is reported until false is
		// stored.
		return mSharedPreferences.getBoolean(FIRST_TRACKER_START, true);
	}
	
	/**
	 * Null removes the stored id, and getGcmRegistrationId() then returns an empty string.
	 */
	public void setGcmRegistrationId(String redId) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString(GCM_REGISTRATION_ID, redId);
		prefsEditor.commit();
	}
	
	/**
	 * Kept under its own key next to the registration id; getAppVersion() reads it back.
	 */
	public void setAppVersion(int appVersion) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putInt(GCM_APP_VERSION, appVersion);
		prefsEditor.commit();
	}
	
	public String getGcmRegistrationId() {
		return mSharedPreferences.getString(GCM_REGISTRATION_ID, "");
	}	
			
	public int getAppVersion() {
		// Integer.MIN_VALUE is returned until a version is stored. Android version codes are
		// positive, so any equality test against a real version code fails until setAppVersion has
		// run.
		return mSharedPreferences.getInt(GCM_APP_VERSION, Integer.MIN_VALUE);
	}
	
	public void incrementSurveyAttemptCount(int areaId) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		// Reads the current count through getSurveyAttemptCount and writes count + 1 under the
		// same key. For example, areaId 7 with a stored 2 writes 3 to survey_attempt_count7, and
		// an area never seen goes from 0 to 1. The id is appended with no separator.
		prefsEditor.putInt(SURVEY_ATTEMPT_COUNT + String.valueOf(areaId), getSurveyAttemptCount(areaId) + 1);
		prefsEditor.commit();		
	}
	
	public int getSurveyAttemptCount(int areaId) {
		return mSharedPreferences.getInt(SURVEY_ATTEMPT_COUNT + String.valueOf(areaId), 0);
	}
	
	public void setSurveyAnswered(int areadId) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		// No method here sets this back to false; only clear() removes it.
		prefsEditor.putBoolean(SURVEY_ANSWERED + String.valueOf(areadId), true);
		prefsEditor.commit();				
	}
	
	public boolean isSurveyAnswered(int areaId) {
		// False for any area without an entry, so an area is unanswered until setSurveyAnswered is
		// called for it.
		return mSharedPreferences.getBoolean(SURVEY_ANSWERED + String.valueOf(areaId), false);
	}
	
	public void setIsAdventureTutorialViewed(boolean isViewed) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putBoolean(ADVENTURE_TUTORIAL, isViewed);
		prefsEditor.commit();				
	}
	
	public boolean getIsAdventureTutorialViewed() {
		// False, via ADVENTURE_TUTORIAL_IS_VIEWED, until setIsAdventureTutorialViewed(true) is
		// stored.
		return mSharedPreferences.getBoolean(ADVENTURE_TUTORIAL, ADVENTURE_TUTORIAL_IS_VIEWED);
	}

	public void setMarkerShareFacebookUrl(String photoUrl) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putString(MARKER_PHOTO_FACEBOOK_URL, photoUrl);
		prefsEditor.commit();
	}

	public String getMarkerShareFacebookUrl() {
		// The default comes from RequestConstants.SHARE_DEFAULT_IMAGE_URL(), which runs on every
		// read, even when a URL is stored, because arguments are evaluated before getString.
		return mSharedPreferences.getString(MARKER_PHOTO_FACEBOOK_URL, RequestConstants.SHARE_DEFAULT_IMAGE_URL());
	}
	
	public void setAdventureId(int adventureId) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putInt(CURRENT_ADVENTURE_ID, adventureId);	
		prefsEditor.commit();
	}
	
	public int getAdventureId() {
		// Returns 0 when no adventure id has been stored; getCurrentSeasonId below behaves the
		// same way.
		return mSharedPreferences.getInt(CURRENT_ADVENTURE_ID, 0);
	}
	
	public void setCurrentSeasonId(int seasonId) {
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putInt(CURRENT_SEASON_ID, seasonId);	
		prefsEditor.commit();
	}
	
	public int getCurrentSeasonId() {
		return mSharedPreferences.getInt(CURRENT_SEASON_ID, 0);
	}
	
	public void setCurrentSeasonSinceLastSuccessfullGet() {
		// Takes no input and always stores the same fixed instant. A UTC calendar is used so the
		// result does not depend on the device's time zone.
		Calendar since = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes every field, including hour, minute, second and millisecond, so the
		// instant is midnight UTC of the day set next; without it, the current time of day would
		// end up in the value.
		since.clear();
		// Calendar months count from zero, so this month argument is one less than the month's
		// usual number.
		since.set(2011, 9, 1); // year, month, date
		// Stored in whole seconds rather than the milliseconds getTimeInMillis returns; the
		// division drops nothing because the millisecond part is zero.
		long seconds = (since.getTimeInMillis() / 1000L);
		SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
		prefsEditor.putLong(CURRENT_SEASON_SINCE, seconds);	
		prefsEditor.commit();
	}
	
	public long getCurrentSeasonSinceLastSuccessfullGet() {		
		// Returns 0 until the setter above has run once.
		return mSharedPreferences.getLong(CURRENT_SEASON_SINCE, 0);
	}
	
	public void setForcedUpdate(boolean forcedUpdate) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putBoolean(FORCED_UPDATE, forcedUpdate);
		preferenceEditor.commit();
	}
	
	public boolean getForcedUpdate() {
		// Returns false, via FORCED_UPDATE_DEFAULT_VALUE, when never stored.
		return mSharedPreferences.getBoolean(FORCED_UPDATE, FORCED_UPDATE_DEFAULT_VALUE);
	}
	
	/**
	 * An update or module notice that arrived while only the splash was shown, or the tracker's
	 * "survey closed after an update" notice, or null; the next sliding screen resumed shows it.
	 */
	public void setStartNotice(String notice) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		// Passing null removes the key, so getStartNotice() returns null afterwards.
		preferenceEditor.putString(START_NOTICE, notice);
		preferenceEditor.commit();
	}

	public String getStartNotice() {
		return mSharedPreferences.getString(START_NOTICE, null);
	}

	public void setPinsUpdateFlag(boolean pinsUpdateFlag) {
		SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
		preferenceEditor.putBoolean(PINS_UPDATE_FLAG, pinsUpdateFlag);
		preferenceEditor.commit();
	}
	
	public boolean getPinsUpdateFlag() {
		// Reports false after install or clear() until true is stored.
		return mSharedPreferences.getBoolean(PINS_UPDATE_FLAG, PINS_UPDATE_FLAG_DEFAULT_VALUE);
	}
	
	/**
	 * Each constant below is the name a value is saved under on the device. Changing one makes
	 * previously stored data unreachable, and its getter then falls back to its default.
	 */
	private static final String SURVEY_ATTEMPT_COUNT = "survey_attempt_count";
	private static final String SURVEY_ANSWERED = "survey_answered";	
	private static final String LAST_USER_ID = "last_user_id";
	private static final String LAST_USER_TOKEN = "last_user_token";
	private static final String LAST_USER_LOGIN_TYPE = "last_user_type";
	private static final String PROFILE_PUBLIC = "profile_public";
	private static final String PRE_COUPON_NOTIFICATION = "pre_coupon_notification";
	private static final String TAKE_PART_IN_CONTESTS = "take_part_in_contests";
	private static final String CONTESTS_NOTIFICATION = "contests_notification";
	private static final String FACEBOOK_POSTINGS = "facebook_postings";
	private static final String COMPARE_WITH_FRIENDS = "compare_with_friends";
	private static final String LAST_SESSION_ID = "last_session_id";
	private static final String LAST_CLOSING_TRACKER_TIMESTAMP = "last_closing_tracker_timestamp";
	private static final String LAST_SYNC_TIMESTAMP = "last_sync_timestamp";
	private static final String LAST_SYNC_START_TIMESTAMP = "last_sync_start_timestamp";
	private static final String SERVER_URL = "server_url";
	public static final String DISPLAY_SPLASH_SCREEN = "splash_screen";	
	public static final String PREFERENCE_NAME = "map_to_snow_preference";
	private static final String IS_ADMIN_USER = "is_admin_user";
	public static final String TRACKER_TIMER_STATUS = "tracker_timer_status";
	/**
	 * These three are prefixes: a user id is appended, so each user gets a separate key.
	 */
	public static final String USER_REGISTER_DATA_SYNCED = "user_register_data_synced_";
	public static final String ALLOW_NEWSLETTER = "allow_newsletter_userId_";
	public static final String ACCEPT_DISCLAIMER = "bmw_disclaimer_accept_ueserId_";
	private static final String FAKE_TRACKER_ASSETS_FILE_NAME = "fake_tracker_assets_file_name";
	private static final String LAST_FOUND_RESORT_BRANDED_INFO_NAME = "last_found_resort_name"; 
	private static final String LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_IMAGE = "last_found_resort_branded_info_premium_image";
	private static final String LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_LOGO = "last_found_resort_branded_info_premium_logo";
	private static final String LAST_FOUND_RESORT_BRANDED_INFO_PREMIUM_TITLE_IMAGE = "last_found_resort_branded_info_premium_title_image";	
	public static final String FIRST_TRACKER_START = "first_tracker_start";	
	private static final String GCM_REGISTRATION_ID = "gcm_reg_id";
	private static final String GCM_APP_VERSION = "gcm_app_version";	
	private static final String ADVENTURE_TUTORIAL = "dventure_tutorial";
	/**
	 * Default that getIsAdventureTutorialViewed passes to getBoolean when the key is absent.
	 */
	private static final boolean ADVENTURE_TUTORIAL_IS_VIEWED = false;
	private static final String MARKER_PHOTO_FACEBOOK_URL = "marker_photo_facebook_url";
	private static final String CURRENT_ADVENTURE_ID = "current_adventure_id";
	private static final String CURRENT_SEASON_ID = "current_season_id";
	private static final String CURRENT_SEASON_SINCE = "current_season_since";
	private static final String FORCED_UPDATE = "forced_update";
	private static final boolean FORCED_UPDATE_DEFAULT_VALUE = false;
	private static final String START_NOTICE = "start_notice";
	private static final String PINS_UPDATE_FLAG = "pins_update_flag";
	private static final boolean PINS_UPDATE_FLAG_DEFAULT_VALUE = false;
	private static final boolean DEFAULT_DISPLAY_SPLASH_SCREEN = true;
	/**
	 * Set by both constructors, used by every method and never reassigned afterwards.
	 */
	private SharedPreferences mSharedPreferences = null;

}
