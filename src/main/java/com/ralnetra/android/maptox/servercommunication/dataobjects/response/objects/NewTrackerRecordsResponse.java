/*
 * Holds one tracker model returned for a new tracker record, plus a flag that the filling code
 * sets when the single-user tracker day error applies.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.TrackerModel;

public class NewTrackerRecordsResponse extends ServerResponse {

	private TrackerModel mTracker;
	/**
	 * Defaults to false until setIsSingleUserTrackerDayError sets it, while mTracker stays null
	 * until setTracker runs.
	 */
	private boolean mIsSingleUserTrackerDayError;

	public TrackerModel getTracker() {
		return mTracker;
	}

	public void setTracker(TrackerModel mTracker) {
		this.mTracker = mTracker;
	}

	public boolean isSingleUserTrackerDayError() {
		return mIsSingleUserTrackerDayError;
	}

	public void setIsSingleUserTrackerDayError(boolean isSingleUserTrackerDayError) {
		mIsSingleUserTrackerDayError = isSingleUserTrackerDayError;
	}
}
