/*
 * Works out which resort, and which boxes inside it, a location falls in, and updates the shared
 * CurrentState held by SessionManager. findResort keeps the state's resort box while the location
 * stays inside the state's resort; otherwise it searches ResortFinderPool for a new basic box. It
 * then collects the nested boxes of that resort area. When the found status or session id changes,
 * onCurrentSessionChanged switches the running tracker, saves branded info and sends a local
 * broadcast.
 */
package com.ralnetra.android.maptox.manager;

import android.location.Location;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.core.statemachine.BrandedInfoDataModel;
import com.ralnetra.android.maptox.core.statemachine.CurrentState;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.ResortFinderPool;
import com.ralnetra.android.maptox.util.TrackerStatisticsHelper;

import java.util.List;

public class ResortFinder {

	private CurrentState mCurrentState;
	private Location mLocation;
	private AreaBox mCurrentResortBox;

	public ResortFinder(Location location){
		this.mLocation = location;
		// When SessionManager holds no state, a new one is created and registered so that later
		// finders reuse it.
		mCurrentState = SessionManager.getCurrentState();
		if(mCurrentState == null){
			mCurrentState = new CurrentState();
			SessionManager.setCurrentState(mCurrentState);
		}
		mCurrentResortBox = mCurrentState.getBox();
	}

	/**
	 * finds the Resort From the current location
	 * it checks boxes within the region of the last found resort
	 * */
	public void findResort(){

		// A location at exactly 0,0 is treated as having no fix and is ignored, as is a null
		// location.
		if(mLocation != null && (mLocation.getLatitude() !=0 || mLocation.getLongitude() !=0)){
			// Records whether the state already had a resort box before this search, for
			// comparison with the new result.
			boolean isOldFoundResort = mCurrentResortBox != null;

			if(mCurrentResortBox == null || !isInCurrentBasicResortBox(mCurrentState.getResort())){ 
				AreaBox foundBasicBox = ResortFinderPool.findBasicBox(mLocation, mCurrentState);
				boolean isBasicBoxFound = false;
				if(foundBasicBox != null){
					notifyResortBox(foundBasicBox);
					isBasicBoxFound = true;
				}
				
				if(!isBasicBoxFound){
					// Called before the session id is reset to -1, so the change check still sees
					// the old id. With session 5 active, 5 differs from -1 and the tracker switch
					// runs.
					onResortFound(false, -1, isOldFoundResort);
					SessionManager.setCurrentSessionId(-1, false);
					return;
				}
			}



			int areaBoxId = mCurrentResortBox.getInt("area_box_resort_area_id");
			List<AreaBox> boxesWeAreIn = ResortFinderPool.findTheNestesBoxes(areaBoxId,mLocation);
			// The int returned by setBoxes is passed on as the session id that is compared with
			// the current one.
			int previousSessionId = mCurrentState.setBoxes(boxesWeAreIn);
			onResortFound(boxesWeAreIn!=null, previousSessionId, isOldFoundResort);
		}

	}

	private void notifyResortBox(AreaBox foundBox){
		mCurrentResortBox = foundBox;
	}

	private boolean isInCurrentBasicResortBox(AreaBox currentBox){    	
		return currentBox == null ? false : ResortFinderPool.isInBox(currentBox, mLocation);
	}

	private void onResortFound(boolean isFoundResort, int sessionId, boolean isOldFoundResort){
		onCurrentSessionChanged(isFoundResort, sessionId,isOldFoundResort);
	}

	private void onCurrentSessionChanged(boolean isNewFoundResort, int newSessionId, boolean isOldFoundResort){
		int currentSessionId = SessionManager.getCurrentSessionId();
		// Nothing happens when the found status is unchanged and the session id is the same.
		if(isNewFoundResort != isOldFoundResort  || currentSessionId != newSessionId){

			// close the running tracker of the old session and start it for the new one
			int timerStatus = SessionManager.getTrackerTimerStatus();
			// Tracker status 1 or 3 triggers the switch: the stop time is set to now, then the
			// running tracker is populated for the old session id and then the new one.
			if(timerStatus == 1 || timerStatus == 3){

				TrackerStatisticsHelper trackerStatisticsHelper = new TrackerStatisticsHelper();
				trackerStatisticsHelper.setStopTime(System.currentTimeMillis());

				TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();	
				trackerProcessor.populateRunningTracker(currentSessionId);
				trackerProcessor.populateRunningTracker(newSessionId);			
			}
			
			
			if(isNewFoundResort == false){
				mCurrentState.setResort(null);
			}
			else{
				CurrentState currentState = SessionManager.getCurrentState();
				if(currentState != null) {
					SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
					BrandedInfoDataModel brandedInfo = currentState.getCurrentFullBrandedInfo();
					if(brandedInfo != null){
						sharedPreferencesManager.setLastFoundResortBrandedInfoName(brandedInfo.getName());
						sharedPreferencesManager.setLastFoundResortBrandedInfoPremiumImage(brandedInfo.getPremiumImage());
						sharedPreferencesManager.setLastFoundResortBrandedInfoPremiumLogo(brandedInfo.getResortLogoImage());
						sharedPreferencesManager.setLastFoundResortBrandedInfoPremiumTitleImage(brandedInfo.getTitleImage());
					}
				}
			}

			// Sent on every detected change, carrying whether a resort is now found.
			BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_branded_info", isNewFoundResort);
		}
	}

}
