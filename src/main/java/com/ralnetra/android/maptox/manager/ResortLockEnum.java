package com.ralnetra.android.maptox.manager;

/**
 *Denotes what info is downloaded or not
 * 
 * */
public enum ResortLockEnum {
	
	WAIT,
	RESORT_ERROR,
	ERROR,
	
	RUNNING,
	RESORT_DONE,
	PINS_DONE,
	COUPONS_DONE,
	TRACKERS_DONE,
	LOCALSTORE_DONE,
	SEASON_SUMMARY_DONE

}
