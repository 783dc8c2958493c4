/*
 * Server response carrying a list of pin models, filled through setPins and read through getPins.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.PinModel;

import java.util.List;

public class GetPinsResponse extends ServerResponse {
	private List<PinModel> mPins;

	public List<PinModel> getPins() {
		// Null until setPins runs, because mPins has no initial value.
		return mPins;
	}

	public void setPins(List<PinModel> mPins) {
		this.mPins = mPins;
	}

	public GetPinsResponse() {
		super();
		
	}
}
