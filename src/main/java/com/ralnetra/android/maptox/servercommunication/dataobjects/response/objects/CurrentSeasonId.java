/*
 * Gson mapping of a JSON object's "id" key to an int season id; unlike the response classes, it
 * does not extend ServerResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Gets the current season id
 */
public class CurrentSeasonId {

	/**
	 * The key is a compile-time constant, as the SerializedName annotation requires.
	 */
	private static final String JSON_CURRENT_SEASON_ID = "id";

	@SerializedName(JSON_CURRENT_SEASON_ID)  
	private int currentSeasonId; 

	public int getCurrentSeasonId() {
		return currentSeasonId;
	}
	
	public void setCurrentSeasonId(int currentSeasonId) {
		this.currentSeasonId = currentSeasonId;
	}
	

	


}
