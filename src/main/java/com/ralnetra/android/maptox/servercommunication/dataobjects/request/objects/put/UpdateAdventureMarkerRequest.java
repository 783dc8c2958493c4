/*
 * Authorized PUT that sends a marker's image URL to account/markers/<serverId>. No response object
 * is built from the reply.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put;

import android.content.ContentValues;

import com.ralnetra.android.maptox.models.GeoMarker;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;

 //Used to send an update adventure marker request to the server (always Authorized)
public class UpdateAdventureMarkerRequest extends PutServerRequest {

	GeoMarker mMarker;

	public UpdateAdventureMarkerRequest(GeoMarker marker) {
		mMarker = marker;
	}

	@Override
	protected ContentValues getUrlEncodedForm() {
		ContentValues contentValues = new ContentValues();
		// Only the image URL is sent, and mMarker must be non-null here.
		contentValues.put("marker[image_url]", mMarker.imageUrl());
		ServerRequest.showPayloadContent(contentValues);
		return contentValues;
	}

	@Override
	protected String fullURL() {
		// %d needs an integer serverId; an id of 42 gives account/markers/42 after the base URL.
		return getBaseUrl() + String.format("account/markers/%d",  (mMarker.serverId()));
	}
	

	@Override
	public ServerResponse getServerResponse() {
		// Returns null, so callers get no response object from this request.
		return null;
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}
		
	@Override
	protected boolean expectSpacesInPayload() {
		// Tells the base class that this payload, an image URL, may contain spaces.
		return true;
	}



}
