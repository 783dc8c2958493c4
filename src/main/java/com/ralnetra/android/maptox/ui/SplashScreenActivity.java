package com.ralnetra.android.maptox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.configs.Constants;
import com.ralnetra.android.maptox.manager.GetServerUrlManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

/**
 * Launcher. Fetches the server configuration while it is shown, then goes on to the tracker when a
 * user is stored, or to the tour (log in, register, try out) otherwise. Logout, account deletion
 * and guests who must log in restart the app here. An update or module notice that the
 * configuration sends meanwhile is kept for the first sliding screen, which shows it.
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

    private final BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (String notice : new String[] { Constants.BROADCAST_RECOMMENDED_UPDATE, Constants.EVENT_SHOW_MODULE_DIALOG,
                    Constants.EVENT_SHOW_NON_MODULE_DIALOG }) {
                if (intent.hasExtra(notice)) {
                    new SharedPreferencesManager().setStartNotice(notice);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoticeReceiver, new IntentFilter(Constants.BROADCAST_INTENT_ACTION));

        mServerUrlManager = new GetServerUrlManager(getApplicationContext());
        mServerUrlManager.start();

        mHandler = new Handler();
        mStartTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(mGoOnRunnable, CHECK_INTERVAL_MILLIS);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mGoOnRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoticeReceiver);
        super.onDestroy();
    }

    private void openNextScreen() {
        Intent intent;
        if (new SharedPreferencesManager().isUserLogged()) {
            intent = new Intent(this, TrackerSlidingActivity.class);
        } else {
            intent = new Intent(this, SplashTourScreenActivity.class);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoticeReceiver);
        startActivity(intent);
        finish();
    }
}
