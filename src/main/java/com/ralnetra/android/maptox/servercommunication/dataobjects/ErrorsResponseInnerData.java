/*
 * Field errors from the server, holding the messages listed under recorded_at.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorsResponseInnerData {

	/**
	 * Message text for the one record per day, area and user rule, available for comparison with
	 * entries of getRecordedAt.
	 */
	public static String SINGLE_USER_DATE_AREA_ERROR = "there can only be one record per day and area and user";

	@SerializedName("recorded_at")
	private List<String> mRecordedAt;

	// Getters
	public List<String> getRecordedAt() {
		return mRecordedAt;
	}
}
