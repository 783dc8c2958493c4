/*
 * Covers log-in paths against the stub server. Screens are driven through AppFlow, and results are
 * read from shared preferences, the local profile table and the users the server stored. The five
 * tests cover: an e-mail log-in that moves guest rows (user id 0) in four tables to the real user;
 * a Facebook log-in whose identity is set through system properties; a first log-in that must
 * finish rider type and country; a password reset request; and refusals for a wrong password and
 * for a missing network.
 */
package com.ralnetra.android.maptox.ui.authentication;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.AppFlow;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.CryptHelper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * E-mail log-in taking over a guest's data, Facebook log-in, finishing the registration (rider
 * type and home country) and the password reset from the tour's log-in button, and the log-in
 * errors, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapToSnowLoginActivityTest {

    /**
     * Resets Parse, the AppFlow session and the Facebook identity properties, so no test sees
     * another test's user or identity.
     */
    @After
    public void reset() throws Exception {
        ParseReset.destroy();
        AppFlow.resetSession();
        // Clears all four facebook.identity properties. Only the Facebook test sets them, and a
        // value left behind would reach later tests.
        for (String key : new String[] {"id", "email", "first_name", "last_name"}) System.clearProperty("facebook.identity." + key);
    }

    @Test
    public void loginTakesOverGuestDataAndOpensTracker() throws Exception {
        StubServer server = StubServer.start();
        // The server stores the password as its MD5 digest, while the log-in below types it in
        // plain.
        int userId = server.app().addUser("bert@example.org", CryptHelper.md5("secret1"), "roadbike", "AT");
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        // Each pair is a table and its user-id column. The rows inserted below carry user id 0,
        // which is the guest data to be taken over.
        String[][] guestRows = {{"tracker", "tracker_user_id"}, {"awarding", "awarding_user_id"},
                {"coupon_table", "coupon_table_coupon_user_id"}, {"completed_task", "completed_task_user_id"}};
        for (String[] row : guestRows) {
            ContentValues values = new ContentValues();
            values.put(row[1], 0);
            // insert returns -1 on failure, so a positive row id proves the guest row was written.
            // The table name serves as the failure message.
            assertTrue(row[0], db.insert(row[0], null, values) > 0);
        }

        Activity login = AppFlow.logIn("bert@example.org", "secret1");
        // The tracker must be the next screen started after a successful log-in.
        assertEquals(TrackerSlidingActivity.class.getName(), AppFlow.waitForNext(login).getComponent().getClassName());
        SharedPreferencesManager preferences = new SharedPreferencesManager();
        assertEquals(userId, preferences.getLastUserId());
        // The e-mail log-in is stored as login type 0; the Facebook test expects 1.
        assertEquals(0, preferences.getLastUserLoginType());
        assertNotNull(preferences.getLastUserToken());
        User user = new ProfileDatabaseProcessor().getUserById(userId);
        // The local profile keeps the password as typed, not the digest the server holds.
        assertEquals("secret1", user.getString("user_password"));
        assertEquals("roadbike", user.getString("user_rider_type"));
        // Each table must now have exactly one row with the real id; for an id of 7, "tracker
        // WHERE tracker_user_id = 7" must count 1.
        for (String[] row : guestRows) {
            assertEquals(row[0], 1, count(db, row[0] + " WHERE " + row[1] + " = " + userId));
        }
    }

    @Test
    public void facebookLoginCreatesUserAndAsksForRiderType() throws Exception {
        StubServer server = StubServer.start();
        // Set before the Facebook button is tapped; reset clears them afterwards.
        System.setProperty("facebook.identity.id", "fb-77");
        System.setProperty("facebook.identity.email", "carla@example.org");
        System.setProperty("facebook.identity.first_name", "Carla");
        System.setProperty("facebook.identity.last_name", "Diaz");
        Activity login = AppFlow.click(AppFlow.start(), R.id.splash_tour_login);
        login.findViewById(R.id.login_button).performClick();

        // The next intent is matched by its action string: the ChooseRiderTypeActivity class name
        // with its package prefix replaced.
        assertEquals(ChooseRiderTypeActivity.class.getName().replace("com.ralnetra.android.maptox", "com.lorvidor.android.maptobike"),
                AppFlow.waitForNext(login).getAction());
        JsonObject stored = server.app().user("carla@example.org");
        // The Facebook id must end up both in fb_uid on the server and in user_facebook_user_id
        // locally.
        assertEquals("fb-77", stored.get("fb_uid").getAsString());
        int userId = stored.get("id").getAsInt();
        assertEquals(userId, new SharedPreferencesManager().getLastUserId());
        assertEquals(1, new SharedPreferencesManager().getLastUserLoginType());
        assertEquals("fb-77", new ProfileDatabaseProcessor().getUserById(userId).getString("user_facebook_user_id"));
    }

    @Test
    public void firstLoginAsksRiderTypeAndCountryAndSendsThem() throws Exception {
        StubServer server = StubServer.start();
        // The user is added with no rider type and no country, so this first log-in has to ask for
        // both.
        int userId = server.app().addUser("dora@example.org", CryptHelper.md5("secret1"), null, null);
        Activity login = AppFlow.logIn("dora@example.org", "secret1");
        Activity riderType = AppFlow.open(AppFlow.waitForNext(login));
        // The built screen is the ChooseRiderTypeActivity class from the package named in the
        // action string.
        assertTrue(riderType instanceof com.lorvidor.android.maptobike.ui.authentication.ChooseRiderTypeActivity);
        ChooseOriginActivity origin = AppFlow.click(riderType, R.id.choose_roadbike);
        ListView countries = origin.findViewById(R.id.list_selectable_origins);
        // idleUntil reports whether the condition held; the country list fills while the looper
        // runs.
        assertTrue(AppFlow.idleUntil(() -> countries.getAdapter().getCount() > 2));
        // Picking the row at position 1 sends the rider type and country and leads on to the
        // tracker.
        countries.performItemClick(null, 1, 0);

        assertEquals(TrackerSlidingActivity.class.getName(), AppFlow.waitForNext(origin).getComponent().getClassName());
        JsonObject stored = server.app().user("dora@example.org");
        assertEquals("roadbike", stored.getAsJsonObject("rider_types").get("bike").getAsString());
        String country = stored.get("country").getAsString();
        // Which country is chosen depends on the list's order, so the test only rules out
        // "unknown".
        assertFalse(country.equals("unknown"));
        User user = new ProfileDatabaseProcessor().getUserById(userId);
        assertEquals("roadbike", user.getString("user_rider_type"));
        assertEquals(country, user.getString("user_home_country"));
        // A value of 1 marks this user's registration data as synced.
        assertEquals(1, new SharedPreferencesManager().getUserRegisterDataSynced(userId));
    }

    @Test
    public void forgottenPasswordRequestsReset() throws Exception {
        StubServer server = StubServer.start();
        server.app().addUser("emil@example.org", CryptHelper.md5("secret1"), "cruiser", "DE");
        Activity login = AppFlow.click(AppFlow.start(), R.id.splash_tour_login);
        Activity forgot = AppFlow.click(login, R.id.textForgottenPassword);
        ((EditText) forgot.findViewById(R.id.editEmail)).setText("emil@example.org");
        forgot.findViewById(R.id.requestPassword).performClick();

        String message = forgot.getString(R.string.checkEmailForNewPassword);
        // The reset is confirmed by an alert that carries the checkEmailForNewPassword text.
        assertTrue(AppFlow.idleUntil(() -> message.equals(AppFlow.alertMessage())));
        assertTrue(server.app().passwordResetRequested("emil@example.org"));
    }

    @Test
    public void wrongPasswordAndNoConnectionAreRefused() throws Exception {
        StubServer server = StubServer.start();
        server.app().addUser("fritz@example.org", CryptHelper.md5("secret1"), "cruiser", "DE");
        Activity login = AppFlow.logIn("fritz@example.org", "wrong-1");
        assertTrue(AppFlow.idleUntil(() -> login.getString(R.string.wrongCredentials).equals(AppFlow.alertMessage())));

        ConnectivityManager connectivity = (ConnectivityManager) MapsToSnowApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the second try, which uses the correct password, run without
        // a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
        login.findViewById(R.id.loginAction).performClick();
        assertTrue(AppFlow.idleUntil(() -> login.getString(R.string.noInternetConnection).equals(AppFlow.alertMessage())));
        // Neither attempt may store a user or start another screen.
        assertEquals(0, new SharedPreferencesManager().getLastUserId());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
