/*
 * Finds which area box, and so which resort, contains a GPS location. Per-area spherical polygons
 * and per-resort child box lists are cached in static maps loaded on demand from the areas
 * database. findBasicBox fetches layer-0 boxes for the point, orders them by distance to their
 * stored centers, returns the first whose polygon contains the point and records the resort on the
 * given CurrentState. findTheNestesBoxes returns every child box of a resort that contains the
 * point. Each cache has its own lock, and clearData empties both so later lookups reload from the
 * database.
 */
package com.ralnetra.android.maptox.util;

import android.location.Location;

import com.ralnetra.android.maptox.core.statemachine.CurrentState;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaPolygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nsidc.spheres.Point;
import nsidc.spheres.SphericalPolygon;

public class ResortFinderPool {

	/**
	 * Cache from area box id to its polygon. It is created on first use and filled only with
	 * non-null polygons.
	 */
	private static Map<Integer, SphericalPolygon> sPolygons;
	/**
	 * Cache from resort id to its child boxes. A resort whose database lookup returns null is not
	 * cached and is queried again next time.
	 */
	private static Map<Integer, List<AreaBox>> sResortChilren;
	
	private static Object mPolygonLock = new Object();
	private static Object mResortChildrenLock = new Object();
	/**
	 * Where locks nest, the order is find-resort, then polygon-check, then polygon. New code that
	 * takes them together should keep this order to avoid deadlock.
	 */
	private static Object mFindResortnLock = new Object();
	private static Object mPolygonCheckLock = new Object();
	
	public static void clearData() {
		synchronized (mPolygonLock) {
			if(sPolygons!=null) {
				sPolygons.clear();
			}
		}
		synchronized (mResortChildrenLock) {
			if(sResortChilren!=null) {
				sResortChilren.clear();
			}
		}
	}
	
	/**
	 * Returns an empty list, never null, when the resort has no children or none of them contains
	 * the location.
	 */
	public static List<AreaBox> findTheNestesBoxes(int mCurrentlyInResortId, Location location) {
		List<AreaBox> boxesWeAreIn = new ArrayList<AreaBox>();
		List<AreaBox> localResortChildren = getResortChildren(mCurrentlyInResortId);
		if (localResortChildren != null && !localResortChildren.isEmpty()) {
			for (AreaBox box : localResortChildren) {
				boolean inBox = isInBox(box, location);
				if (inBox) {
					boxesWeAreIn.add(box);
				}
			}
		}
		return boxesWeAreIn;
	}
	private static List<AreaBox> getResortChildren(int resortId) {
		synchronized (mResortChildrenLock) {
			if (sResortChilren==null) {
				sResortChilren = new HashMap<Integer, List<AreaBox>>();
			}
			// A cached list is returned as it is, even when empty. An empty list from the database
			// is cached too, since only null skips caching.
			List<AreaBox> children = sResortChilren.get(resortId);
			if (children != null) {
				return children;
			} else {
				List<AreaBox> childrenFromDB = getResortChildrenFromDB(resortId);
				if (childrenFromDB != null) {
					sResortChilren.put(resortId, childrenFromDB);
					return childrenFromDB;
				}
			}
			return null;
		}
	}
	
	public static SphericalPolygon getPolygon(int areaid) {
		synchronized (mPolygonLock) {
			if (sPolygons==null) {
				sPolygons = new HashMap<Integer, SphericalPolygon>();
			}
			SphericalPolygon spherialPolygon = sPolygons.get(areaid);
			if (spherialPolygon == null) {
				spherialPolygon = getPolygonFromDB(areaid);
				if (spherialPolygon != null) {
					sPolygons.put(areaid, spherialPolygon);
				} else {
					return null;
				}
			}
			return spherialPolygon;
		}
	}
	
	public static AreaBox findBasicBox(Location location, CurrentState currentState) {
		
		synchronized (mFindResortnLock) {
			AreasDatabaseProcessor mDbProcessor = new AreasDatabaseProcessor();
			List<AreaBox> resortsList = mDbProcessor.getBoxesByLayer(0, true, location.getLatitude(),
					location.getLongitude());
			if (resortsList == null || resortsList.isEmpty()) {
				currentState.setResort(null);

				return null;
			}
			AreaBox boundingBox = checkList(resortsList, location);
			if (boundingBox != null) {
				// The matched box's resort area id is resolved to its own box record, which
				// becomes the current resort. Every path through this method sets the resort, so
				// CurrentState reflects the latest lookup.
				currentState.setResort(mDbProcessor.getAreaBoxById(boundingBox.getInt("area_box_resort_area_id")));
			} else {
				currentState.setResort(null);
			}
			return boundingBox;
		}
	}

	/**
	 * Sorting changes the caller's list and stores a distance on each box, so when boxes overlap
	 * the one with the nearest center wins. Example: centers at 300 m and 1200 m, both containing
	 * the point, give the 300 m box.
	 */
	private static AreaBox checkList(List<AreaBox> localResortsList, Location location) {
		if (localResortsList != null && !localResortsList.isEmpty()) {
			// Sort the boxes by distance from the location to their centers
			for (AreaBox box : localResortsList) {
				double latCenter = box.getDouble("area_box_center_latitude");
				double lonCenter = box.getDouble("area_box_center_longituder");
				// distanceBetween writes the distance in metres to results[0]. One element is
				// enough because no bearing is read.
				float[] results = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), latCenter,
						lonCenter, results);
				box.setCurrentlySetDistance(results[0]);
			}
			Collections.sort(localResortsList, new Comparator<AreaBox>() {
				@Override
				public int compare(AreaBox lhs, AreaBox rhs) {
					double lhsDist = lhs.getCurrentlySetDistance();
					double rhsDist = rhs.getCurrentlySetDistance();
					// Comparing instead of subtracting keeps a difference such as 0.4 m from
					// becoming 0 when cast to int.
					return lhsDist < rhsDist ? -1 : (lhsDist > rhsDist ? 1 : 0);
				}
			});

			AreaBox someBox = checkCurrentLocationInBox(localResortsList, location);
			if (someBox != null) {
				return someBox;
			}
		}
		return null;
	}

	private static AreaBox checkCurrentLocationInBox(List<AreaBox> boxesList, Location location) {
		if (boxesList != null && !boxesList.isEmpty()) {
			for (AreaBox areaBox : boxesList) {
				boolean inBox = isInBox(areaBox, location);
				if (inBox) {
					return areaBox;
				}
			}
		}
		return null;
	}
	
	private static SphericalPolygon getPolygonFromDB(int areaid) {
		AreasDatabaseProcessor mDbProcessor = new AreasDatabaseProcessor();
		List<AreaPolygon> polygonsByBoxId = mDbProcessor.getPolygonsByBoxId(areaid);
		if (polygonsByBoxId != null && !polygonsByBoxId.isEmpty()) {
			int i = 0;
			// Rows are sorted by AreaPolygon's natural order, so vertices come in a fixed order
			// rather than in database order.
			Collections.sort(polygonsByBoxId);
			Point[] points = new Point[polygonsByBoxId.size()];
			for (AreaPolygon polygon : polygonsByBoxId) {
				points[i] = new Point(polygon.getDouble("area_polygon_latitude"),
						polygon.getDouble("area_polygon_longitude"));
				i++;
			}
			SphericalPolygon spherialPolygon = new SphericalPolygon(points);
			return spherialPolygon;
		}
		return null;
	}
	
	private static List<AreaBox> getResortChildrenFromDB(int resortId) {
		AreasDatabaseProcessor mDbProcessor = new AreasDatabaseProcessor();
		List<AreaBox> children = mDbProcessor.getBoxesByResortId(resortId);
		return children;
	}
	
	public static boolean isInBox(AreaBox box, Location location ) {
		if (box != null) {
			synchronized (mPolygonCheckLock) {
				// A box with no polygon rows counts as not containing the point.
				SphericalPolygon sPoly = getPolygon(box.getInt("area_box_id"));
				if (sPoly == null) {
					return false;
				} else {
					// Point takes latitude first and then longitude, the same order used to build
					// the polygon vertices.
					Point pos = new Point(location.getLatitude(), location.getLongitude());
					boolean contains = sPoly.contains(pos);
					if (contains) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
	
}
