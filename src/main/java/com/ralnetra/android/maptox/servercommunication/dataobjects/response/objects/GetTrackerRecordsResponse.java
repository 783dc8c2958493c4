/*
 * Holds the tracker models of a server response. The list starts as an empty ArrayList, so
 * getAllTrackers returns an empty list, not null, before setTrackerList runs.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.TrackerModel;

import java.util.ArrayList;
import java.util.List;

public class GetTrackerRecordsResponse extends ServerResponse {
	private List<TrackerModel> mTrackerList = new ArrayList<TrackerModel>();

	public GetTrackerRecordsResponse() {
	}

	public List<TrackerModel> getAllTrackers() {
		return mTrackerList;
	}

	/**
	 * @param mTrackersList the mTrackerList to set
	 */
	public void setTrackerList(List<TrackerModel> mTrackersList) {
		// The given list reference replaces the default one, so later changes to that list show
		// through getAllTrackers.
		this.mTrackerList = mTrackersList;
	}

}
