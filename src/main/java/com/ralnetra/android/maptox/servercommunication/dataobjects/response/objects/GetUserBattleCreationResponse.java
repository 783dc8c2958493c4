/*
 * Carries one Contest for a server response. It starts as a default Contest, so getUserBattle is
 * non-null until setUserBattle replaces it, possibly with null.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;

public class GetUserBattleCreationResponse extends ServerResponse {

	private Contest mUserBattles = new Contest();

	public GetUserBattleCreationResponse() {
	}

	public Contest getUserBattle() {
		return mUserBattles;
	}

	public void setUserBattle(Contest mContests) {
		this.mUserBattles = mContests;
	}

}
