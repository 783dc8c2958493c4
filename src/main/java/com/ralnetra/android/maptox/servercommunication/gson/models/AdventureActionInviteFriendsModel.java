/*
 * Gson model that reads one "invitee_email" field from JSON and exposes it through getInvitee().
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdventureActionInviteFriendsModel implements Serializable {

	private static final long	serialVersionUID	= -4854071738907048610L;
	@SerializedName("invitee_email")
	private String				mInviteeEmail;

	public String getInvitee() {
		return mInviteeEmail;
	}
}
