/*
 * Authorized PUT that sends one tracker record to account/records/<trackerId>, with the form built
 * by TrackerRequestHelper. The id is copied from the tracker when the request is made. Any reply
 * status other than 204 is printed, and an empty ServerResponse is returned either way.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put;

import android.content.ContentValues;

import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.TrackerRequestHelper;

//Used to send an update tracker request to the server (always Authorized)
public class UpdateTrackerRequest extends PutServerRequest
{

	private final Tracker mTracker;
	/**
	 * Stays 0 when the constructor gets a null tracker, so the URL then ends in account/records/0.
	 */
	private long mTrackerId;

	public UpdateTrackerRequest(Tracker track)
	{
		mTracker = track;
		if(mTracker!=null){
			mTrackerId = mTracker.getTrackerId();
		}
	}

	@Override
	protected boolean isRequestAuthorization()
	{
		return true;
	}

	@Override
	protected ContentValues getUrlEncodedForm()
	{
		// With a null tracker an error is logged and null is returned instead of a form.
		ContentValues contentValues = null;
		if (mTracker == null)
		{
			MelonLog.e("tracker",
					"NewTrackerRecordsRequest getUrlEncodedFormEntity mTtrack == null");
		} else {
			contentValues = TrackerRequestHelper.getUrlEncodedForm(mTracker);
			ServerRequest.showPayloadContent(contentValues);
		}
		return contentValues;
	}

	@Override
	protected String fullURL(){
		return getBaseUrl() + "account/records/" + mTrackerId;
	}
	
	@Override
	public ServerResponse getServerResponse()
	{
		// 204 No Content is the expected answer
		if (getHttpStatusCode() != 204)
		{
			printResponse();
		}
		return new ServerResponse();
	}

}
