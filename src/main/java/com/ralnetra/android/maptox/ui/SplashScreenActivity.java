package com.ralnetra.android.maptox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.GetServerUrlManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

/**
 * Launcher. Fetches the server configuration while it is shown, then goes on to the tracker when a
 * user is stored, or to the tour (log in, register, try out) otherwise. Logout, account deletion
 * and guests who must log in restart the app here.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private static final long MIN_DISPLAY_MILLIS = 1000;
    private static final long MAX_CONFIG_WAIT_MILLIS = 5000;
    private static final long CHECK_INTERVAL_MILLIS = 100;

    private Handler mHandler;
    private GetServerUrlManager mServerUrlManager;
    private long mStartTime;

    private final Runnable mGoOnRunnable = new Runnable() {
        @Override
        public void run() {
            long shown = SystemClock.uptimeMillis() - mStartTime;
            // Waits for the configuration (server URL), but not longer than MAX_CONFIG_WAIT_MILLIS.
            if (shown < MIN_DISPLAY_MILLIS || (mServerUrlManager.isAlive() && shown < MAX_CONFIG_WAIT_MILLIS)) {
                mHandler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            } else {
                openNextScreen();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        mServerUrlManager = new GetServerUrlManager(getApplicationContext());
        mServerUrlManager.start();

        mHandler = new Handler();
        mStartTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(mGoOnRunnable, CHECK_INTERVAL_MILLIS);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mGoOnRunnable);
        super.onDestroy();
    }

    private void openNextScreen() {
        Intent intent;
        if (new SharedPreferencesManager().isUserLogged()) {
            intent = new Intent(this, TrackerSlidingActivity.class);
        } else {
            intent = new Intent(this, SplashTourScreenActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
