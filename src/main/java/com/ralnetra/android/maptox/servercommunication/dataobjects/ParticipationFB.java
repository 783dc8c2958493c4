/*
 * Participation whose isFBFriend always returns true, ignoring the inherited flag and its setter.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

public class ParticipationFB extends Participation {

	private static final long serialVersionUID = -4417626122641418373L;

	@Override
	public boolean isFBFriend() {
		return true;
	}
}
