/*
 * Holds the current season id as a plain int; it is 0 until the setter assigns it.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;

/**
 * Gets the current season id
 */
public class GetCurrentSeasonIdResponse extends ServerResponse {

	private int mCurrentSeasonId;

	public int getCurrentSeasonId() {
		return mCurrentSeasonId;
	}
	
	public void setCurrentSeasonId(int currentSeasonId) {
		mCurrentSeasonId = currentSeasonId;
	}
	

	


}
