/*
 * Holds resort distance limits and starts a resort lookup for a location on a background thread
 * named resortFinder.
 */
package com.ralnetra.android.maptox.manager;

import android.location.Location;

public class ResortManager{		
	
	public static final double MAX_LATITUDE_DIFFERENCE_FROM_AREA_CENTER = 1.36;
	
	/**
	 * Widens the allowed longitude span with absolute latitude: above 75 gives 6, above 60 gives
	 * 3, above 45 gives 2, otherwise 1.5. For example, -62 gives 3 and exactly 45 gives 1.5.
	 */
	public static final double maxLongitudeDifferenceForLatitude (double latitude) {
		latitude = Math.abs(latitude);
		return latitude > 75 ? 6
				: (latitude > 60 ? 3
								: (latitude > 45 ? 2
						
												: 1.5));
	}
	
	/**
	 * finds the resort of the user
	 * @param location
	 * */
	public void findResortByLocation(final Location location){ 

		// A null location starts no thread.
		if(location != null) {
			
			 Runnable findResortByLocationRunnable = new Runnable() {
                @Override
                public void run() {
                	ResortFinder resortFinder = new ResortFinder(location);
                	resortFinder.findResort();
                	
                }
            };
            
            
            Thread resortFinder = new Thread(findResortByLocationRunnable);
            resortFinder.setName("resortFinder");
            resortFinder.start();
			
		}
	}
	
}
