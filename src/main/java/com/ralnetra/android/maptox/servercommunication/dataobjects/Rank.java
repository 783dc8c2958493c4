/*
 * Leaderboard row parsed from rank, points and a nested user object, with user id, display name
 * and rider type derived from that user. It also acts as a list row executor by forwarding execute
 * to a delegate, which setSubListViewRowExecutor must install before any execute call. Custom
 * distance and current-user flags are set through the IRank setters.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.interfaces.IRank;
import com.ralnetra.android.maptox.interfaces.ISubListViewRowExecutor;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.RiderType;

public class Rank implements ISubListViewRowExecutor, IRank, Comparable<Rank> {

	@SerializedName("rank")
	private int mRank;

	@SerializedName("points")
	private long mPoints;

	@SerializedName("user")
	private UserData mUserData;

	private boolean mIsCustomDistanceNumber;

	private int mCustomDistanceNumber;

	private boolean mIsCurrentUser;

	private ISubListViewRowExecutor mExecutor;

	public UserData getUserData() {
		return mUserData;
	}

	@Override
	public long getPoints() {
		return mPoints;
	}

	/**
	 * Forwards the position unchanged; with no executor set this throws NullPointerException.
	 */
	@Override
	public void execute(int position) {
		mExecutor.execute(position);
	}

	public void setSubListViewRowExecutor(ISubListViewRowExecutor executor) {
		mExecutor = executor;
	}

	@Override
	public int getRank() {
		return mRank;
	}

	public void setRank(int rank) {
		mRank = rank;
	}

	/**
	 * Returns 0 when the user object is missing.
	 */
	@Override
	public int getUserId() {
		return mUserData == null ? 0 : mUserData.getId();
	}

	/**
	 * Joins first name and surname with one space; returns null when there is no user object.
	 */
	@Override
	public String getName() {
		return mUserData == null ? null : mUserData.getName() + " " + mUserData.getSurname();
	}

	@Override
	public boolean isIsCustomDistanceNumber() {
		return mIsCustomDistanceNumber;
	}

	@Override
	public int getCustomDistanceNumber() {
		return mCustomDistanceNumber;
	}

	@Override
	public boolean isIsCurrentUser() {
		return mIsCurrentUser;
	}

	@Override
	public void setIsCurrentUser(boolean isCurrentUser) {
		mIsCurrentUser = isCurrentUser;
	}

	/**
	 * Always returns false, whether or not user data is present.
	 */
	@Override
	public boolean isFBFriend() {
		if (mUserData == null) {

		}

		return false;
	}

	/**
	 * Orders by rank alone, ascending; equal ranks compare as 0 whatever the user.
	 */
	@Override
	public int compareTo(Rank another) {
		return (mRank < another.mRank) ? -1 : (mRank == another.mRank) ? 0 : 1;
	}

	@Override
	public void setCustomDistanceNumber(int customDistanceNumber) {
		mCustomDistanceNumber = customDistanceNumber;
	}

	@Override
	public void setIsCustomDistanceNumber(boolean isCustomDistanceNumber) {
		mIsCustomDistanceNumber = isCustomDistanceNumber;
	}

	@Override
	public String getRiderType() {
		return mUserData == null ? RiderType.getDefaultRiderType() : mUserData.getRiderType();
	}

}
