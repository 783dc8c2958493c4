/*
 * Holds a list of contests or user battles; one list type serves both.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to get a list of contests from the server
 */
public class GetContestsOrUserBattlesResponse extends ServerResponse {
	
	private List<Contest> mContestsOrUserBattles;
	/**
	 * Starts the list empty, so the getter gives an empty list rather than null until the setter
	 * replaces it, and the setter stores the caller's list as given.
	 */
	public GetContestsOrUserBattlesResponse(){
		mContestsOrUserBattles = new ArrayList<Contest>();
	}
	
	public List<Contest> getContestsOrUserBattles() {
		return mContestsOrUserBattles;
	}
	
	public void setContestsOrUserBattles(List<Contest> mContests) {
		this.mContestsOrUserBattles = mContests;
	}	
}
