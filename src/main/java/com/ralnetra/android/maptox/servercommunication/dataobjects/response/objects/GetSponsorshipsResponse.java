/*
 * Server response carrying a list of sponsorship models through a getter and setter.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.SponsorshipModel;

import java.util.List;

public class GetSponsorshipsResponse extends ServerResponse {

	private List<SponsorshipModel> mSponsorships;

	public GetSponsorshipsResponse() {
		super();
		
	}

	public List<SponsorshipModel> getSponsorships() {
		// Null until setSponsorships is called, because the field has no initial value and the
		// constructor only calls super().
		return mSponsorships;
	}

	public void setSponsorships(List<SponsorshipModel> mSponsorships) {
		this.mSponsorships = mSponsorships;
	}	
}
