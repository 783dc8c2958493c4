/*
 * Carries the feed entries of a server response. The list starts as an empty ArrayList, so
 * getFeedEntries returns an empty list, not null, until setEntries replaces it.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.FeedEntry;

import java.util.ArrayList;
import java.util.List;

public class GetFeedEntriesResponse extends ServerResponse {

	private List<FeedEntry> mEntries = new ArrayList<FeedEntry>();

	public GetFeedEntriesResponse() {
	}

	/**
	 * @return the mEntries
	 */
	public List<FeedEntry> getFeedEntries() {
		return mEntries;
	}

	/**
	 * @param mEntries
	 *            the mEntries to set
	 */
	public void setEntries(List<FeedEntry> mEntries) {
		// Keeps the caller's list reference as given, so passing null makes getFeedEntries return
		// null.
		this.mEntries = mEntries;
	}
}
