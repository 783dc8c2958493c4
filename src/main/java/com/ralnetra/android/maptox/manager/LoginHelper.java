/*
 * Makes sure a user token exists, logging in again as the last stored user if needed. A static
 * counter, sTryingToValidate, guarded by the class lock, lets only one caller run the login. Other
 * callers poll SessionManager until a token shows up or their attempts run out. The caller that
 * ran the login lowers the counter afterwards.
 */
package com.ralnetra.android.maptox.manager;

import android.text.TextUtils;
import android.util.Log;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.pojos.UserToken;
import com.ralnetra.android.maptox.util.MelonLog;

public class LoginHelper {
    private static LoginHelper mLoginHelper;
    /**
     * 0 when no caller is logging in. The check-and-increment under the class lock keeps it at 0
     * or 1.
     */
    private static int sTryingToValidate = 0;
    /**
     * The default of 20 attempts with 500 ms sleeps gives a wait of about 10 s.
     */
    private static int RELOGGING_ATTEMPT_COUNT = 20;

    public static LoginHelper getInstance() {
        if (mLoginHelper == null) {
            mLoginHelper = new LoginHelper();
        }
        return mLoginHelper;
    }

    private LoginHelper() {

    }

    /**
     * Uses the default relogging attempt count.
     */
    public void tryObtainValidUserToken() {
        tryObtainValidUserToken(RELOGGING_ATTEMPT_COUNT);
    }
    /**
     * @param RELOGGING_ATTEMPT_COUNT Define the number of times the system will try to relogin
     * when there's no saved user token on local database
     */
    public void tryObtainValidUserToken(int RELOGGING_ATTEMPT_COUNT) {
        UserToken userToken = SessionManager.getUserToken();

        MelonLog.i("token", "tryObtainValidUserToken isTokenAvailable 1 " + isTokenAvailable(userToken));



        if (!isTokenAvailable(userToken)) {
            // Each pass either claims the guard and breaks out to log in, or waits for the current
            // login and rechecks the token. If the token is still missing, it tries to claim the
            // guard again.
            while(true) {

                synchronized (LoginHelper.class) {
                    if (sTryingToValidate == 0) {
                        sTryingToValidate++;
                        break;
                    }
                }
                waitForToken(RELOGGING_ATTEMPT_COUNT);
                userToken = SessionManager.getUserToken();

                MelonLog.i("token", "tryObtainValidUserToken isTokenAvailable  2 " + isTokenAvailable(userToken));
                if (isTokenAvailable(userToken)) {
                    return;
                }
            }

            // Raised above, together with the check, before the login starts so that concurrent
            // callers see it. Lowered after the wait, whether or not a token arrived.
            SharedPreferencesManager sharedPreference = new SharedPreferencesManager();
            final ProfileDatabaseProcessor processor = new ProfileDatabaseProcessor();
            LoginManager mLoginManager = new LoginManager(MapsToSnowApplication.getAppContext());
            int lastUserId = sharedPreference.getLastUserId();
            MelonLog.i("token", "tryObtainValidUserToken userId " + lastUserId);
            // A stored id of 0, or no stored user with that id, skips the login, and the guard is
            // simply lowered again.
            if (lastUserId != 0) {
                User user = processor.getUserById(lastUserId);

                MelonLog.i("token", "tryObtainValidUserToken user " + (user == null) + " sharedPreference.getLastUserLoginType() " + sharedPreference.getLastUserLoginType());
                if (user != null) {
                    mLoginManager.authenticateMapToSnow(user, sharedPreference.getLastUserLoginType(), false);
                    // Blocks the calling thread while authenticateMapToSnow's token is awaited
                    // through SessionManager.
                    waitForToken(RELOGGING_ATTEMPT_COUNT);
                }
            }

            synchronized (LoginHelper.class) {
                sTryingToValidate--;
            }
        }
        else {
            Log.i("test", "User ID: " + userToken.getId());
        }

    }

    private void waitForToken(int RELOGGING_ATTEMPT_COUNT) {
        UserToken userToken = SessionManager.getUserToken();
        int count = 0;
        // The token is read again on each pass before a 500 ms sleep. With a count of 20, up to 21
        // reads and 20 sleeps happen before giving up. An interrupt only cuts a sleep short and
        // does not stop the loop.
        while (!isTokenAvailable(userToken)) {
            if (count < RELOGGING_ATTEMPT_COUNT) {
                count++;
                userToken = SessionManager.getUserToken();
                MelonLog.i("token", "waitForToken try to retrive userToken #" + count);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            } else {
                MelonLog.e("token", "waitForToken Exiting uploadSession after " + count + " retries to obtain userToken sTryingToValidate: " + sTryingToValidate);
                break;
            }
        }
    }

    /**
     * A token counts as available only when it is non-null and not empty.
     */
    private static boolean isTokenAvailable(UserToken userToken) {
        return userToken.getToken() != null && !TextUtils.isEmpty(userToken.getToken());
    }
}
