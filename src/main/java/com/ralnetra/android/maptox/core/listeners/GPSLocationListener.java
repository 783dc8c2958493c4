/*
 * Receives platform location fixes and, only while the tracker timer is running, hands each fix to
 * the tracking library's filter and acts on its verdict. Resort, pin and task checks go to a
 * background pool, accepted points trigger a UI refresh broadcast, and points the library saved
 * are appended to the in-memory tracker. Every processed fix is then logged and reported to the
 * GPS reset manager. TrackingService creates it, registers it for updates on its looper thread,
 * reads the provider getters, and calls stopTestThread when shutting down.
 */
package com.ralnetra.android.maptox.core.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lorvidor.android.corelibrary.tracker.GpsLocationPointResult;
import com.lorvidor.android.corelibrary.tracker.TrackerLocationListener;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.configs.TestingConstants;
import com.ralnetra.android.maptox.core.ResetGpsManager;
import com.ralnetra.android.maptox.core.RuleParser;
import com.ralnetra.android.maptox.core.faketracker.LocationTester;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.manager.ResortFinder;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GPSLocationListener implements LocationListener {

	/**
	 * A cached pool keeps slow resort, pin and task checks off the location callback; threads are
	 * created on demand, so checks for consecutive fixes can run at the same time.
	 */
	private final ExecutorService mExecutor;
	private TrackerLocationListener mTrackerLocationListener;
	private Context mContext;
	private int mProviderStatus;
	private boolean mProviderEnabled;
	private LocationTester mLocationTester;

	public GPSLocationListener(Context context) {
		mExecutor = Executors.newCachedThreadPool();
		mContext = context;
		mTrackerLocationListener = new TrackerLocationListener(context);
		// In test builds a LocationTester feeds recorded fixes into this listener through a weak
		// reference, so it does not keep the listener alive; it keeps running until stopTestThread
		// is called.
		if (TestingConstants.READ_GPS_FILE_LOG_FORMAT || TestingConstants.TRACKER_READ_JSON_FROM_FILE) {
			mLocationTester = new LocationTester(new WeakReference<LocationListener>(this));
			mLocationTester.startTesting();
		}
	}

	public void stopTestThread() {
		if (mLocationTester != null) {
			mLocationTester.stopTesting();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		boolean useForPinsAndTasks = false;
		boolean useForResortDetection = false;
		boolean isPointValid = false;
		// 1 = running, 3 = running as paused
		int timerStatus = SessionManager.getTrackerTimerStatus();
		if ((timerStatus == 1 || timerStatus == 3) && location != null) {
			// The library decides validity, resort use and database saving against the current
			// statistics; the rest of this block only acts on those flags.
			GpsLocationPointResult locationPointResult = mTrackerLocationListener.onLocationChanged(location,
					SessionManager.getTrackerStatistics(false));

			// Whether this location should be used for resort detection.
			useForResortDetection = locationPointResult.shouldUseLocationForResortDetection();

			// Points that were not filtered out are used for pins and tasks
			// validation.
			useForPinsAndTasks = isPointValid = locationPointResult.isPointValid();

			useLocationForResortAndPins(location, useForResortDetection, useForPinsAndTasks);

			if (isPointValid) {
				BroadcastHelper
						.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_values", null);
			}

			// When the tracker id is zero, the running tracker is populated from the database
			// before any point is appended; failures are printed and ignored so location handling
			// continues.
			if (SessionManager.getTracker().getTrackerId() == 0) {
				try {
					TrackerDatabaseProcessor processor = new TrackerDatabaseProcessor();
					processor.populateRunningTracker();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Only points the library saved are mirrored into the in-memory tracker, so the map
			// redrawn after the broadcast matches what is stored.
			if (locationPointResult.isPointSavedInDB()) {
				calculatTrackerPoint(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getTime());
				BroadcastHelper.sendLocalBroadcst(mContext, "event_tracker_refresh_map", null);
			}

			MelonLog.writeGpsLogFile(location,
					locationPointResult.isPointValid(),
					locationPointResult.getAltitudeForLog(),
					locationPointResult.getLatitudeForLog(),
					locationPointResult.getLongitudeForLog(),
					locationPointResult.getGPSFilterCauseMessage());

			// Reported for each processed fix, valid or filtered, so the reset manager also sees
			// filtered fixes.
			ResetGpsManager.onNewGpsPoint(isPointValid);
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
		mProviderEnabled = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
		mProviderEnabled = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		mProviderStatus = status;

	}

	public int getProviderStatus() {
		return mProviderStatus;
	}

	public boolean isProviderEnabled() {
		return mProviderEnabled;
	}

	/**
	 * Either part of the queued task can be skipped by its flag; when both flags are false the
	 * task does nothing.
	 */
	private void useLocationForResortAndPins(final Location location, final boolean usePointForResort,
			final boolean usePointForPinAndTasks) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (usePointForResort) {
					ResortFinder resortFinder = new ResortFinder(location);
					resortFinder.findResort();
				}
				if (usePointForPinAndTasks) {
					checkLocationBasedPins(location);
					checkTasks(location);
				}

			}
		});
	}

	private void checkLocationBasedPins(Location locationPoint) {
		int sessionId = SessionManager.getCurrentSessionId();
		// -1 and -2 mark a non-active / non-initialized session
		if (sessionId != -1 && sessionId != -2) {
			RuleParser rulePaser = RuleParser.getInstance();
			int resortId = SessionManager.getCurrentSessionId();
			TrackerStatistics trackerStatistics = SessionManager.getTrackerStatistics(sessionId, false);
			rulePaser.parseLocationBasedPins(SessionManager.getTracker().getTrackerId(), resortId, locationPoint,
					sessionId, trackerStatistics);
		}
	}

	/**
	 * Uses the same session guard as checkLocationBasedPins, skipping the -1 and -2 markers.
	 */
	private void checkTasks(Location locationPoint) {
		int sessionId = SessionManager.getCurrentSessionId();
		if (sessionId != -1 && sessionId != -2) {
			RuleParser rulePaser = RuleParser.getInstance();
			rulePaser.parseTasks(SessionManager.getTracker().getTrackerId(), sessionId, locationPoint);
		}
	}

	/**
	 * Because && binds tighter than ||, a fix is dropped when both coordinates are exactly 0 or
	 * when its time is not positive: (0, 12.5, t=1000) is kept, while (0, 0, t=1000) and (45.1,
	 * 7.2, t=0) are dropped.
	 */
	private static void calculatTrackerPoint(double latutude, double longitude, double elevaion, long locationTime) {
		try {

			if (Double.compare(latutude, 0) == 0 && Double.compare(longitude, 0) == 0 || locationTime <= 0)
				return;
			TrackerPoint point = new TrackerPoint();
			Tracker currentTracker = SessionManager.getTracker();
			point.setValue("tracker_point_tracker_id", currentTracker.getTrackerId());
			point.setValue("tracker_point_altitude", elevaion);
			point.setValue("tracker_point_latitude", latutude);
			point.setValue("tracker_point_time", locationTime);
			point.setValue("tracker_point_longitude", longitude);
			// The index is the wall-clock time of appending, not the fix time passed in as
			// locationTime.
			point.setValue("tracker_point_index", System.currentTimeMillis());
			currentTracker.appendRelatedModels(point);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
