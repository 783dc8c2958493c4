/*
 * Gives a piste, lift or tracker point list one shared interface that returns latitude, longitude
 * and size by index. The first non-null list, checked in the order piste, lift, tracker, is the
 * only one read, and any other list passed in is ignored. When all three are null, size is 0 and
 * every coordinate is 0.
 */
package com.ralnetra.android.maptox.pojos;

import com.ralnetra.android.maptox.models.LiftPoints;
import com.ralnetra.android.maptox.models.PistePoints;
import com.ralnetra.android.maptox.models.TrackerPoint;

import java.util.List;

public class PointWrapper
{
	private List<PistePoints> mPistPoint = null;
	private List<LiftPoints> mLiftPoints = null;
	private List<TrackerPoint> mTrackerPoints = null;

	public PointWrapper(List<PistePoints> pistPoints, List<LiftPoints> liftPoints, List<TrackerPoint> trackerPoints)
	{
		mPistPoint = pistPoints;
		mLiftPoints = liftPoints;
		mTrackerPoints = trackerPoints;
	}

	public double getLatitude(int index)
	{
		// Each model type reads its coordinate by its own key. The index must be below size(), or
		// List.get throws IndexOutOfBoundsException.
		return mPistPoint != null ? mPistPoint.get(index).getDouble("piste_points_polygon_latitude") : 
			(mLiftPoints != null ? mLiftPoints.get(index).getDouble("lift_point_polygon_latitude") : 
				(mTrackerPoints != null ? mTrackerPoints.get(index).getDouble("tracker_point_latitude") : 0));
	}

	public double getLongitude(int index)
	{
		return mPistPoint != null ? mPistPoint.get(index).getDouble("piste_points_polygon_longitude") : 
			(mLiftPoints != null ? mLiftPoints.get(index).getDouble("lift_point_polygon_longitude") : 
				(mTrackerPoints != null ? mTrackerPoints.get(index).getDouble("tracker_point_longitude") : 0));
	}

	public int size()
	{
		return mPistPoint != null ? mPistPoint.size() : (mLiftPoints != null ? mLiftPoints.size() : (mTrackerPoints != null ? mTrackerPoints.size() : 0));
	}
}
