/*
 * Maps a recorded tracking session between the server's JSON form, read and written by Gson, and
 * the app's local Tracker and TrackerStatistics rows. The (Tracker, TrackerStatistics) constructor
 * builds an outgoing model: it formats epoch times as UTC strings, multiplies distances by 1000
 * and divides total time by 1000. getTracker, getStatistics, the instance ContentValues builders
 * and getPoints go the other way: they undo those scalings and parse the date strings back to
 * epoch values. Piste and lift fields are read or written only while
 * SessionManager.isCurrentAppSnow() is true, so that flag must agree at both ends of a conversion.
 * The static helpers copy columns from existing ORM objects and use no instance state.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class TrackerModel {

	@SerializedName("id")
	protected long mId;

	@SerializedName("user_id")
	protected int mUserId;

	@SerializedName("area_id")
	protected int mAreaId;

	@SerializedName("recorded_at")
	protected String mRecordedAt;

	@SerializedName("finished_at")
	protected String mFinishedAt;

	@SerializedName("distance_total")
	private double mDistanceTotal;

	@SerializedName("duration")
	private long mDuration;

	@SerializedName("created_at")
	protected String mCreatedAt;

	@SerializedName("updated_at")
	protected String mUpdatedAt;

	@SerializedName("maximum_altitude")
	private double mMaximumAltitude;

	@SerializedName("average_velocity")
	private double mAvgSpeed;

	@SerializedName("maximum_velocity")
	private double mMaxSpeed;

	@SerializedName("distance_on_lift")
	private double mLiftDistance;

	@SerializedName("distance_on_slope")
	private double mPisteDistance;

	@SerializedName("piste_count")
	private int mPisteCount;

	@SerializedName("lift_count")
	private int mLiftCount;

	@SerializedName("altitude_ascended")
	private double altitude_ascended;

	@SerializedName("altitude_descended")
	private double altitude_descended;

	@SerializedName("season_id")
	protected int seasonId;

	@SerializedName("season")
	protected String mSeason;

	/**
	 * Track geometry from the server; getPoints only accepts entries of exactly four doubles from
	 * it.
	 */
	@SerializedName("track")
	private CoordinatesFullPoint mGeoPointsList;

	public TrackerModel() {
	}

	/**
	 * Uses the same pattern, with a literal 'Z', that the constructor formats with, so both
	 * directions agree on the text layout.
	 */
	public long getStopDate() {
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mFinishedAt);
	}

	public long getStartDate() {
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mRecordedAt);
	}

	/**
	 * Any non-positive id becomes -1, e.g. 0 from a missing JSON field gives -1 and 12 stays 12;
	 * getTrackerDescription and getTracker write this value into both the resort and session
	 * columns.
	 */
	public int getAreaId() {
		return mAreaId <= 0 ? -1 : mAreaId;
	}

	public int getSeasonId() {
		return seasonId;
	}

	/**
	 * Despite the name this fills this model from local statistics rather than returning anything.
	 * Distances are multiplied by 1000, e.g. 2.5 gives 2500, and total time is divided by 1000
	 * with long division, e.g. 90500 gives 90 and drops the 500. Speeds and altitudes are copied
	 * unchanged. Outside the snow app the piste and lift fields keep whatever they held before, 0
	 * on a new object.
	 */
	public void getTrackerModel(TrackerStatistics tracker) {
		mMaxSpeed = tracker.getDouble("tracker_statistics_top_speed");
		mAvgSpeed = tracker.getDouble("tracker_statistics_avg_speed");
		altitude_descended = tracker.getDouble(TrackerStatistics.AltitudeDownColumn());
		mMaximumAltitude = tracker.getDouble("tracker_statistics_top_altitude");
		altitude_ascended = tracker.getDouble(TrackerStatistics.AltitudeUpColumn());
		mDistanceTotal = tracker.getDouble("tracker_statistics_distance_total") * 1000;
		mDuration = tracker.getLong("tracker_statistics_total_time") / 1000;

		if (SessionManager.isCurrentAppSnow()) {
			mPisteCount = tracker.getInt("tracker_statistics_ridden_pistes");
			mLiftCount = tracker.getInt("tracker_statistics_ridden_lifts");
			mPisteDistance = tracker.getDouble("tracker_statistics_distance_piste") * 1000;
			mLiftDistance = tracker.getDouble("tracker_statistics_distance_lift") * 1000;
		}
	}

	/**
	 * Dates are formatted from the statistics start and end times, not from the tracker row;
	 * created, updated, season and track stay unset here.
	 */
	public TrackerModel(Tracker tracker, TrackerStatistics statistics) {
		mId = tracker.getTrackerId();
		mUserId = tracker.getInt("tracker_user_id");
		mAreaId = tracker.getInt("tracker_resort_id");
		mRecordedAt = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", statistics.getLong("tracker_statistics_start_time"));
		mFinishedAt = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", statistics.getLong("tracker_statistics_end_time"));
		getTrackerModel(statistics);
	}

	/**
	 * Forces the status to finished and the committed flag to 1, and puts the normalised area id
	 * into the session column as well; getTracker sets the same columns on a Tracker object.
	 */
	public ContentValues getTrackerDescription() {

		ContentValues contentValue = new ContentValues();
		contentValue.put("tracker_status", "finished");
		contentValue.put("tracker_id", mId);
		contentValue.put("tracker_is_commited", 1);
		contentValue.put("tracker_user_id", mUserId);
		contentValue.put("tracker_resort_id", getAreaId());
		contentValue.put("tracker_session_id", getAreaId());
		contentValue.put("column_created_at_new", getCreatedDate());
		contentValue.put("column_upadted_at_new", getUpdatedDate());
		contentValue.put("tracker_season_id", getSeasonId());
		return contentValue;
	}

	/**
	 * For the snow app the total is rebuilt from its parts and mDistanceTotal is ignored, e.g.
	 * 3000 piste plus 1500 lift gives 4500 even if distance_total was 5000. The result is in the
	 * same unit as the fields, so callers divide by 1000.
	 */
	private double getDistanceTotal() {
		double distance;
		if (SessionManager.isCurrentAppSnow()) {
			distance = mPisteDistance + mLiftDistance;
		} else {
			distance = mDistanceTotal;
		}
		return distance;
	}

	/**
	 * Reverses the scaling of getTrackerModel: a 4500 distance is stored as 4.5 and a 90 duration
	 * as 90000. The vertical total is ascended plus descended, e.g. 800 + 750 = 1550.
	 * getStatistics writes the same columns with the same values, so a change here should be made
	 * there too.
	 */
	public ContentValues getTrackerStatisticsDescription(boolean isSaved) {

		double mDistance = getDistanceTotal() / 1000;
		double mVerticalTotal = altitude_ascended + altitude_descended;
		ContentValues contentValue = new ContentValues();

		contentValue.put("tracker_statistics_tracker_id", mId);
		contentValue.put("tracker_statistics_end_time", getStopDate());
		contentValue.put("tracker_statistics_start_time", getStartDate());
		contentValue.put(TrackerStatistics.AltitudeDownColumn(), altitude_descended);
		contentValue.put("tracker_statistics_top_speed", mMaxSpeed);
		contentValue.put("tracker_statistics_avg_speed", mAvgSpeed);
		contentValue.put("tracker_statistics_top_altitude", mMaximumAltitude);
		contentValue.put(TrackerStatistics.AltitudeUpColumn(), altitude_ascended);
		contentValue.put(TrackerStatistics.AltitudeTotalColumn(), mVerticalTotal);
		contentValue.put("tracker_statistics_distance_total", mDistance);
		contentValue.put("tracker_statistics_total_time", mDuration * 1000);

		if (SessionManager.isCurrentAppSnow()) {

			// These locals shadow the fields, so the right-hand side needs this. to read the
			// stored values.
			double mPisteDistance = this.mPisteDistance / 1000;
			double mLiftDistance = this.mLiftDistance / 1000;

			contentValue.put("tracker_statistics_distance_piste", mPisteDistance);
			contentValue.put("tracker_statistics_distance_lift", mLiftDistance);
			contentValue.put("tracker_statistics_ridden_lifts", mLiftCount);
			contentValue.put("tracker_statistics_ridden_pistes", mPisteCount);
		}
		contentValue.put("tracker_statistics_is_saved", isSaved ? 1 : 0);
		return contentValue;
	}

	/**
	 * Copies values column by column with no unit conversion, and unlike the instance version
	 * includes the pause entry time. The id and the is_saved flag are added only when addId is
	 * true.
	 */
	public static ContentValues getTrackerStatisticsDescription(TrackerStatistics statistics, boolean addId) {

		ContentValues contentValue = new ContentValues();
		if (addId) {
			contentValue.put("tracker_statistics_id", statistics.getLong("tracker_statistics_id"));
		}
		contentValue.put("tracker_statistics_tracker_id", statistics.getLong("tracker_statistics_tracker_id"));
		contentValue.put("tracker_statistics_end_time", statistics.getLong("tracker_statistics_end_time"));
		contentValue.put("tracker_statistics_start_time", statistics.getLong("tracker_statistics_start_time"));
		contentValue.put(TrackerStatistics.AltitudeDownColumn(), statistics.getDouble(TrackerStatistics.AltitudeDownColumn()));
		contentValue.put("tracker_statistics_top_speed", statistics.getDouble("tracker_statistics_top_speed"));
		contentValue.put("tracker_statistics_avg_speed", statistics.getDouble("tracker_statistics_avg_speed"));
		contentValue.put("tracker_statistics_top_altitude", statistics.getDouble("tracker_statistics_top_altitude"));
		contentValue.put(TrackerStatistics.AltitudeUpColumn(), statistics.getDouble(TrackerStatistics.AltitudeUpColumn()));
		contentValue.put(TrackerStatistics.AltitudeTotalColumn(), statistics.getDouble(TrackerStatistics.AltitudeTotalColumn()));
		contentValue.put("tracker_statistics_distance_total", statistics.getDouble("tracker_statistics_distance_total"));
		contentValue.put("tracker_statistics_total_time", statistics.getLong("tracker_statistics_total_time"));
		contentValue.put("tracker_statistics_pause_enter_time", statistics.getLong("tracker_statistics_pause_enter_time"));
		if (SessionManager.isCurrentAppSnow()) {
			contentValue.put("tracker_statistics_distance_piste", statistics.getDouble("tracker_statistics_distance_piste"));
			contentValue.put("tracker_statistics_distance_lift", statistics.getDouble("tracker_statistics_distance_lift"));
			contentValue.put("tracker_statistics_ridden_lifts", statistics.getInt("tracker_statistics_ridden_lifts"));
			contentValue.put("tracker_statistics_ridden_pistes", statistics.getInt("tracker_statistics_ridden_pistes"));
		}
		if (addId) {
			contentValue.put("tracker_statistics_is_saved", statistics.getInt("tracker_statistics_is_saved"));
		}
		return contentValue;
	}

	/**
	 * Writes the same values as getTrackerStatisticsDescription(boolean) into the given object,
	 * but leaves is_saved untouched. If a column is unknown, the exception skips every assignment
	 * after it and the partly filled object is still returned.
	 */
	public TrackerStatistics getStatistics(TrackerStatistics statistics) {

		double mDistance = getDistanceTotal() / 1000;
		double mVerticalTotal = altitude_ascended + altitude_descended;

		try {
			statistics.setValue("tracker_statistics_tracker_id", mId);
			statistics.setValue("tracker_statistics_end_time", getStopDate());
			statistics.setValue("tracker_statistics_start_time", getStartDate());
			statistics.setValue(TrackerStatistics.AltitudeDownColumn(), altitude_descended);
			statistics.setValue("tracker_statistics_top_speed", mMaxSpeed);
			statistics.setValue("tracker_statistics_avg_speed", mAvgSpeed);
			statistics.setValue("tracker_statistics_top_altitude", mMaximumAltitude);
			statistics.setValue(TrackerStatistics.AltitudeUpColumn(), altitude_ascended);
			statistics.setValue(TrackerStatistics.AltitudeTotalColumn(), mVerticalTotal);
			statistics.setValue("tracker_statistics_distance_total", mDistance);
			statistics.setValue("tracker_statistics_total_time", mDuration * 1000);

			if (SessionManager.isCurrentAppSnow()) {

				double mPisteDistance = this.mPisteDistance / 1000;
				double mLiftDistance = this.mLiftDistance / 1000;

				statistics.setValue("tracker_statistics_distance_piste", mPisteDistance);
				statistics.setValue("tracker_statistics_distance_lift", mLiftDistance);
				statistics.setValue("tracker_statistics_ridden_lifts", mLiftCount);
				statistics.setValue("tracker_statistics_ridden_pistes", mPisteCount);
			}
		} catch (ColumnNotFoundException ex) {
			ex.printStackTrace();
		}
		return statistics;
	}

	/**
	 * The given userId replaces the one stored in the tracker; the other columns are copied as
	 * they are, and no season column is written.
	 */
	public static ContentValues getTrackerDescription(Tracker tracker, int userId) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("tracker_id", tracker.getTrackerId());
		contentValue.put("tracker_is_commited", tracker.getInt("tracker_is_commited"));
		contentValue.put("tracker_user_id", userId);
		contentValue.put("tracker_status", tracker.getString("tracker_status"));
		contentValue.put("tracker_resort_id", tracker.getInt("tracker_resort_id"));
		contentValue.put("tracker_session_id", tracker.getInt("tracker_session_id"));
		contentValue.put("column_created_at_new", tracker.getLong("column_created_at_new"));
		contentValue.put("column_upadted_at_new", tracker.getLong("column_upadted_at_new"));
		contentValue.put("tracker_is_changed", tracker.getInt("tracker_is_changed"));
		contentValue.put("tracker_is_facebook_posted", tracker.getInt("tracker_is_facebook_posted"));
		contentValue.put("tracker_is_twitter_posted", tracker.getInt("tracker_is_twitter_posted"));
		return contentValue;
	}

	/**
	 * If a column is unknown, the remaining setValue calls are skipped and the partly filled
	 * Tracker is still returned.
	 */
	public Tracker getTracker() {
		Tracker tracker = new Tracker();
		try {
			tracker.setValue("tracker_status", "finished");
			tracker.setValue("tracker_id", mId);
			tracker.setValue("tracker_is_commited", 1);
			tracker.setValue("tracker_user_id", mUserId);
			tracker.setValue("tracker_resort_id", getAreaId());
			tracker.setValue("column_created_at_new", getCreatedDate());
			tracker.setValue("column_upadted_at_new", getUpdatedDate());
			tracker.setValue("tracker_session_id", getAreaId());
			tracker.setValue("tracker_season_id", getSeasonId());
		} catch (ColumnNotFoundException ex) {
			ex.printStackTrace();
		}
		return tracker;
	}

	/**
	 * Passes addId as true, so the id and is_saved columns are included.
	 */
	public static ContentValues getTrackerStatisticsDescription(TrackerStatistics tracker) {
		return getTrackerStatisticsDescription(tracker, true);
	}

	public static ContentValues getTrackerPointDescription(TrackerPoint point) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("tracker_point_altitude", point.getDouble("tracker_point_altitude"));
		contentValue.put("tracker_is_saved", point.getInt("tracker_is_saved"));
		contentValue.put("tracker_point_latitude", point.getDouble("tracker_point_latitude"));
		contentValue.put("tracker_point_longitude", point.getDouble("tracker_point_longitude"));
		contentValue.put("tracker_point_time", point.getLong("tracker_point_time"));
		contentValue.put("tracker_point_tracker_id", point.getLong("tracker_point_tracker_id"));
		contentValue.put("tracker_point_index", point.getLong("tracker_point_index"));
		return contentValue;
	}

	/**
	 * Returns null when there is no track, when its list is null or empty, or when its first entry
	 * is null. Entries without exactly four values, and those whose TrackerPoint constructor
	 * throws, are skipped without notice. Each point receives the session start date and mId.
	 */
	public List<TrackerPoint> getPoints() {

		if (mGeoPointsList != null) {
			List<List<Double>> pointsList = mGeoPointsList.getPoints();
			if (pointsList == null || pointsList.isEmpty() || pointsList.get(0) == null) {
				return null;
			}
			final long timestampFirstPoint = getStartDate();
			// Points are kept ordered by their timestamp
			Comparator<TrackerPoint> c = new Comparator<TrackerPoint>() {
				@Override
				public int compare(TrackerPoint lhs, TrackerPoint rhs) {
					long l = lhs.getLong("tracker_point_time");
					long r = rhs.getLong("tracker_point_time");
					// Comparing the values avoids casting a long difference to int, which could
					// overflow.
					return l < r ? -1 : (l > r) ? 1 : 0;
				}
			};
			// A TreeSet treats points that compare equal as duplicates, so of two points with the
			// same tracker_point_time only the first one added is kept.
			SortedSet<TrackerPoint> timePoints = new TreeSet<>(c);
			for (int i = 0; i < pointsList.size(); i++) {
				List<Double> point = pointsList.get(i);
				if (point.size() == 4) {
					try {
						TrackerPoint tPoint = new TrackerPoint(point, timestampFirstPoint, mId);
						timePoints.add(tPoint);
					} catch (ColumnNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// Copying into a list keeps the ascending time order of the set.
			return new ArrayList<TrackerPoint>(timePoints);
		}
		return null;
	}

	public long getId() {
		return mId;
	}

	/**
	 * getUpdatedDate and getCreatedDate give the values stored in the created and updated columns
	 * by getTrackerDescription and getTracker.
	 */
	public long getUpdatedDate() {
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mUpdatedAt);
	}

	public long getCreatedDate() {
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCreatedAt);
	}

	/**
	 * Fills a new TrackerStatistics through the overload, with the same scaling and partial-fill
	 * behaviour.
	 */
	public TrackerStatistics getStatistics() {
		TrackerStatistics statistics = new TrackerStatistics();
		getStatistics(statistics);
		return statistics;
	}
}
