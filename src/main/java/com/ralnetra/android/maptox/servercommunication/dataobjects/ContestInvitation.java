/*
 * Gson model of an invitation linking a contest id to an invitee email address; both fields are
 * read-only after parsing.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

public class ContestInvitation {

	@SerializedName("contest_id")
	private int mContestId;

	@SerializedName("invitee_email_address")
	private String mInviteeEmailAdress;

	// Getters and setters
	public int getContestId() {
		return mContestId;
	}

	public String getInviteeEmailAddress() {
		return mInviteeEmailAdress;
	}
}
