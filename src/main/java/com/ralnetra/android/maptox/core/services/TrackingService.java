/*
 * Foreground GPS tracking service: on creation it starts a looper thread for location callbacks
 * and a worker thread for periodic jobs, then registers a GPSLocationListener with the best
 * matching provider. Each start command makes sure a fixed-rate timer exists. Every tick updates
 * the tracked time and broadcasts a refresh, and at whole multiples of 30, 40 and 60 seconds it
 * hands pin and database jobs to the worker through a one-slot event guarded by mTimerEventLock.
 * onDestroy shuts down the timer, location updates, looper and worker in that order.
 */
package com.ralnetra.android.maptox.core.services;

import android.Manifest;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvidor.android.corelibrary.tracker.configs.TrackerSharedPreferencesManager;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.ResetGpsManager;
import com.ralnetra.android.maptox.core.listeners.GPSLocationListener;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.manager.PinsManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.TrackerStatisticsHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class TrackingService extends BaseService {

	private LocationManager mLocationManager;
	private GPSLocationListener mGPSLocationListener;
	private Timer mLogTimer;
	/**
	 * States of the one-slot mailbox: WAIT means the slot is free, QUIT is final, and the other
	 * values are jobs for TimerEventsThread.
	 */
	private static enum TimerEvents {
		WAIT, CHECK_LOCAL_PINS, CHECH_GLOBAL_PINS, UPDATE_DB, QUIT
	};
	private TimerEvents mTimerEvent = TimerEvents.WAIT;
	private final Object mTimerEventLock = new Object();
	private PinsManager mPinsManager;
	private Looper mLocationUpdateLooper;
	/**
	 * Released once the looper thread has set mLocationUpdateLooper, so setupGps is not handed a
	 * null looper.
	 */
	private final CountDownLatch mLocationUpdateLooperReady = new CountDownLatch(1);
	private TrackerSharedPreferencesManager mTrackerSharedPreferencesManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mTrackerSharedPreferencesManager = new TrackerSharedPreferencesManager(this);
		// This must run before setupGps, which passes the looper to requestLocationUpdates;
		// mLocationManager is likewise assigned before setupGps uses it.
		startLocationsUpdateThread();
		startDatabaseUpdateThread();
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		TrackerStatisticsHelper trackerStatisticsHelper = new TrackerStatisticsHelper();
		trackerStatisticsHelper.setStartTime(System.currentTimeMillis());
		mPinsManager = new PinsManager();
		setupGps(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Created once per service instance; the first tick runs immediately and later ones every
		// getMinTimeGap milliseconds.
		if (mLogTimer == null) {
			mLogTimer = new Timer();
			mLogTimer.scheduleAtFixedRate(createTimerTask(), 0, mTrackerSharedPreferencesManager.getMinTimeGap());
		}
		// A null intent, as after a sticky restart, resets GPS; an explicit start resets it only
		// when its extra is true.
		boolean shouldRestartGps = true;
		if (intent != null) {
			shouldRestartGps = intent.getBooleanExtra("tracking_service_should_restart_gps", false);
		}
		if (shouldRestartGps) {
			resetGps();
		}
		return START_STICKY;
	}

	protected void registerLocalReceiver(BroadcastReceiver onNotice) {
		IntentFilter localBroadcastIntent = new IntentFilter("broadcast_intent_action");
		LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, localBroadcastIntent);
	}

	protected void unregisterLocalReceiver(BroadcastReceiver onNotice) {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Notification getServiceNotification() {
		return showNotification(MapsToSnowApplication.getAppContext(), TrackerSlidingActivity.class,
				R.drawable.icon_notification, getString(R.string.gps_tracker), GPS_SERVICE_ID);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getServiceId() {
		return GPS_SERVICE_ID;
	}

	/**
	 * Passing false for enabledOnly lets getBestProvider return a disabled provider; the service
	 * stops only when no provider matches at all. newSetupGps true always makes a fresh listener,
	 * while resetGps passes false to reuse the current one. If either location permission is
	 * missing, no updates are requested.
	 */
	private void setupGps(boolean newSetupGps) {

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
		criteria.setAltitudeRequired(true);
		criteria.setSpeedRequired(true);

		String providerName = mLocationManager.getBestProvider(criteria, false);

		// if we find a provider
		if (providerName != null) {
			if (newSetupGps || mGPSLocationListener == null) {
				mGPSLocationListener = new GPSLocationListener(this);
			}
			// request the location update on the found provider
			if (ActivityCompat.checkSelfPermission(MapsToSnowApplication.getAppContext(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(MapsToSnowApplication.getAppContext(),
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Criteria-based registration is tried first; if it throws, the request falls back
				// to the provider name found above, with the same time and distance limits.
				try {
					mLocationManager.requestLocationUpdates(mTrackerSharedPreferencesManager.getMinTimeGap(),
							mTrackerSharedPreferencesManager.getMinHorizontalDistanceFromLastPoint(), criteria,
							mGPSLocationListener, mLocationUpdateLooper);
				} catch (Exception e) {
					mLocationManager.requestLocationUpdates(providerName, mTrackerSharedPreferencesManager
									.getMinTimeGap(),
							mTrackerSharedPreferencesManager.getMinHorizontalDistanceFromLastPoint(),
							mGPSLocationListener, mLocationUpdateLooper);
				}
			}
		} else {
			stopSelf();
		}
	}

	/**
	 * Removes the current listener, then re-registers through setupGps(false); removal is skipped
	 * when the permissions are missing.
	 */
	private void resetGps() {
		if (mLocationManager != null && mGPSLocationListener != null) {
			if (ActivityCompat.checkSelfPermission(MapsToSnowApplication.getAppContext(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(MapsToSnowApplication.getAppContext(),
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mLocationManager.removeUpdates(mGPSLocationListener);
			}
		}

		setupGps(false);
	}

	private TimerTask createTimerTask() {
		return new TimerTask() {

			@Override
			public void run() {
				// The service stops only when both location permissions are gone; stopSelf just
				// requests the stop, so the rest of this tick still runs.
				if (!Helper.hasPermission(MapsToSnowApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
						&& !Helper.hasPermission(MapsToSnowApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
						stopSelf();
				}
				TrackerStatisticsHelper trackerStatisticsHelper = new TrackerStatisticsHelper();
				trackerStatisticsHelper.tickTime();
				// notifies listeners that the tracked time changed
				BroadcastHelper.sendLocalBroadcst(getApplicationContext(), "event_tracker_refresh_time", null);

				trackerStatisticsHelper.setStopTime(System.currentTimeMillis());
				long totalTrackinglInMs = trackerStatisticsHelper.getTotalTime();
				trackerStatisticsHelper.calculateAvgSpeed();

				// These fire only when the total lands exactly on a multiple. For example, 120000
				// ms matches 30 s, 40 s and 60 s in one tick, so each post waits until the worker
				// has taken the previous event.
				if (totalTrackinglInMs > 0 && ((totalTrackinglInMs % (30 * 1000)) == 0)) {
					postTimerEvent(TimerEvents.CHECK_LOCAL_PINS);
				}

				if (totalTrackinglInMs > 0 && ((totalTrackinglInMs % (40 * 1000)) == 0)) {
					postTimerEvent(TimerEvents.UPDATE_DB);
				}

				if (totalTrackinglInMs > 0 && ((totalTrackinglInMs % (60 * 1000)) == 0)) {
					postTimerEvent(TimerEvents.CHECH_GLOBAL_PINS);
				}

				if (totalTrackinglInMs > 0 && ((totalTrackinglInMs % (5 * 60 * 1000)) == 0)) {
					ResetGpsManager.checkGpsTimeout();
				}
				checkGpsStatus();
			}
		};
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled first, so no new ticks start while the threads below are being
		// shut down.
		if (mLogTimer != null) {
			mLogTimer.cancel();
			mLogTimer = null;
		}
		if (mGPSLocationListener != null
				&& ActivityCompat.checkSelfPermission(MapsToSnowApplication.getAppContext(),
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(MapsToSnowApplication.getAppContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mLocationManager.removeUpdates(mGPSLocationListener);
		}
		if (mGPSLocationListener != null) {
			mGPSLocationListener.stopTestThread();
		}
		if (mLocationUpdateLooper != null) {
			mLocationUpdateLooper.quit();
		}
		stopDatabaseUpdateThread();
		super.onDestroy();
	}

	/**
	 * Blocks the timer thread until the slot is free. The worker holds mTimerEventLock while a job
	 * runs, so a post made during a database update waits for the update to finish and for the
	 * worker to wait again. Once QUIT is set, posts are dropped.
	 */
	private void postTimerEvent(TimerEvents event) {
		synchronized (mTimerEventLock) {
			while (mTimerEvent != TimerEvents.WAIT && mTimerEvent != TimerEvents.QUIT) {
				try {
					mTimerEventLock.wait();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and drops the event rather than overwrite a slot
					// that is still in use.
					Thread.currentThread().interrupt();
					return;
				}
			}
			if (mTimerEvent == TimerEvents.QUIT) {
				return;
			}
			mTimerEvent = event;
			mTimerEventLock.notifyAll();
		}
	}

	/**
	 * Runs on every tick, so the not-found broadcast repeats each period while the GPS provider is
	 * off.
	 */
	private void checkGpsStatus() {
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			BroadcastHelper.sendLocalBroadcst(getApplicationContext(), "event_location_provider_not_found", null);
		}
	}

	private class LocationsUpdateThread extends Thread {
		public void run() {
			// Loops until onDestroy quits it; GPSLocationListener callbacks are delivered on this
			// thread rather than on the main thread.
			Looper.prepare();
			mLocationUpdateLooper = Looper.myLooper();
			mLocationUpdateLooperReady.countDown();
			Looper.loop();
		}
	}

	private void startLocationsUpdateThread() {
		Thread thread = new LocationsUpdateThread();
		thread.setName("TrackingService.startLocationsUpdateThread");
		thread.start();
		try {
			// Waits for the looper so that mLocationUpdateLooper can be used as soon as this
			// returns; an interrupt ends the wait early and the interrupt flag is restored.
			mLocationUpdateLooperReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private class TimerEventsThread extends Thread {

		public void run() {
			// The lock is held for the whole loop and released only inside wait, so jobs run one
			// at a time and block posters until they are done.
			synchronized (mTimerEventLock) {
				while (!mTimerEvent.equals(TimerEvents.QUIT)) {

					while (mTimerEvent.equals(TimerEvents.WAIT)) {
							try {
								// Wakes a blocked poster before sleeping, because the job methods
								// reset the slot to WAIT without notifying.
								mTimerEventLock.notifyAll();
								mTimerEventLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
					// QUIT falls to the default branch and ends the outer loop; each job method
					// sets the slot back to WAIT afterwards.
					switch (mTimerEvent) {
						case CHECK_LOCAL_PINS:
							checkLocalPins();
							break;
						case CHECH_GLOBAL_PINS:
							checkGlobalPins();
							break;
						case UPDATE_DB:
							 updateDatabase();
							break;
						default:
							break;
					}
				}
			}
		}

		private void updateDatabase() {
			TrackerDatabaseProcessor processor = new TrackerDatabaseProcessor();
			processor.populateRunningTracker();
				mTimerEvent = TimerEvents.WAIT;
		}

		/**
		 * The local check passes false as the third flag and checkGlobalPins passes true; the two
		 * calls are otherwise the same.
		 */
		private void checkLocalPins() {
			int sessionId = SessionManager.getCurrentSessionId();
			TrackerStatistics trackerStatistics = SessionManager.getTrackerStatistics(sessionId, false);
			mPinsManager.checkPins(SessionManager.getTracker(sessionId).getTrackerId(), sessionId, false, false,
					trackerStatistics);
				mTimerEvent = TimerEvents.WAIT;

		}

		private void checkGlobalPins() {
			int sessionId = SessionManager.getCurrentSessionId();
			TrackerStatistics trackerStatistics = SessionManager.getTrackerStatistics(sessionId, false);
			mPinsManager.checkPins(SessionManager.getTracker(sessionId).getTrackerId(), sessionId, true, false,
					trackerStatistics);
			mTimerEvent = TimerEvents.WAIT;
		}

	}

	private void startDatabaseUpdateThread() {
		Thread thread = new TimerEventsThread();
		thread.setName("TrackingService.startDatabaseUpdateThread");
		thread.start();
	}

	/**
	 * Setting QUIT under the lock makes the worker leave its loop at its next check, and makes
	 * later posts return without effect.
	 */
	private void stopDatabaseUpdateThread() {
		synchronized (mTimerEventLock) {
			mTimerEvent = TimerEvents.QUIT;
			mTimerEventLock.notify();
		}

	}
}
