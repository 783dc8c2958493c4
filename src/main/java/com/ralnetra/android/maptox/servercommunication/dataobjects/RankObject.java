/*
 * Gson model pairing the caller's own Rank from "own" with the list of top Rank rows from "top";
 * Gson leaves either null when its key is absent.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankObject {

	@SerializedName("own")
	private Rank mOwnRank;

	@SerializedName("top")
	private List<Rank> mTopRanks;

	// Getters
	public Rank getOwnRank() {
		return mOwnRank;
	}

	public List<Rank> getTopRanks() {
		return mTopRanks;
	}
}
