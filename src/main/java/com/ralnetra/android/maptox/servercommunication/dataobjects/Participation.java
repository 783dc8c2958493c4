/*
 * One user's entry in a contest leaderboard, filled by Gson from user id, name, points, rider type
 * and rank, plus flags for custom distance display, current user and FB friend. It implements
 * IRank so it can be shown like Rank rows, is Serializable to travel with Contest, and orders by
 * rank then user id. Equality depends on the class and user id alone.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.interfaces.IRank;

import java.io.Serializable;

public class Participation implements IRank, Serializable, Comparable<Participation> {

	private static final long serialVersionUID = 7716871393110789630L;

	@SerializedName("user_id")
	private int mUserId;

	@SerializedName("name")
	private String mName;

	@SerializedName("points")
	private long mPoints;

	@SerializedName("user_rider_type")
	private String mRiderType;

	@SerializedName("rank")
	private int mRank;

	private boolean mIsCustomDistanceNumber;

	private int mCustomDistanceNumber;

	private boolean mIsCurrentUser;

	private boolean mIsFBFriend;

	@Override
	public long getPoints() {
		return mPoints;
	}

	@Override
	public int getRank() {
		return mRank;
	}

	public void setRank(int rank) {
		mRank = rank;
	}

	@Override
	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	@Override
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	@Override
	public boolean isIsCustomDistanceNumber() {
		return mIsCustomDistanceNumber;
	}

	@Override
	public void setIsCustomDistanceNumber(boolean isCustomDistanceNumber) {
		mIsCustomDistanceNumber = isCustomDistanceNumber;
	}

	@Override
	public int getCustomDistanceNumber() {
		return mCustomDistanceNumber;
	}

	@Override
	public void setCustomDistanceNumber(int customDistanceNumber) {
		mCustomDistanceNumber = customDistanceNumber;
	}

	@Override
	public boolean isIsCurrentUser() {
		return mIsCurrentUser;
	}

	@Override
	public void setIsCurrentUser(boolean isCurrentUser) {
		mIsCurrentUser = isCurrentUser;
	}

	@Override
	public boolean isFBFriend() {
		return mIsFBFriend;
	}

	public void setIsFBFriend(boolean isFBFriend) {
		mIsFBFriend = isFBFriend;
	}

	/**
	 * Sorts ascending by rank and breaks ties by user id, so of (rank 2, id 7) and (rank 2, id 3)
	 * the id 3 entry comes first; returns zero only when both rank and id match.
	 */
	@Override
	public int compareTo(Participation another) {
		int ranks = Integer.valueOf(mRank).compareTo(Integer.valueOf(another.mRank));
		if (ranks == 0)
			ranks = Integer.valueOf(mUserId).compareTo(Integer.valueOf(another.mUserId));

		return ranks;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (mUserId ^ (mUserId >>> 32));

		return result;
	}

	/**
	 * Compares class as well as user id, so a Participation never equals a ParticipationFB with
	 * the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		Participation other = (Participation) obj;
		if (mUserId != other.mUserId) {
			return false;
		}

		return true;
	}

	@Override
	public String getRiderType() {
		return mRiderType;
	}

	public void setRiderType(String riderType) {
		mRiderType = riderType;
	}

}
