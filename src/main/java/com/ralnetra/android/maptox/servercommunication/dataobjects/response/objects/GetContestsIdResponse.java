/*
 * Holds one contest or user battle fetched by id; it is null until setContest assigns it.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;

/**
 * Gets a contest or userBattle from the server
 */
public class GetContestsIdResponse extends ServerResponse {
	
	private Contest mContest;
	
	public Contest getContest() {
		return mContest;
	}
	
	public void setContest(Contest contest) {
		mContest = contest;
	}
	
}
