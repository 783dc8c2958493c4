/*
 * Holds the contest metrics returned by the server.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.ContestMetric;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets a list of ContestMetrics from the server
 */
public class GetContestMetricsResponse extends ServerResponse {
	
	private List<ContestMetric> mContestMetrics;

	/**
	 * The constructor starts the list empty, so getContestMetrics is non-null unless the setter is
	 * passed null; the setter stores the caller's list as given.
	 */
	public GetContestMetricsResponse(){
		mContestMetrics = new ArrayList<ContestMetric>();
	}
	
	public List<ContestMetric> getContestMetrics() {
		return mContestMetrics;
	}
	
	public void setContestMetrics(List<ContestMetric> contests) {
		mContestMetrics = contests;
	}	
}
