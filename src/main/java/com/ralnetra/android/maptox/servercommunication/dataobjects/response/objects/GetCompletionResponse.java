/*
 * Holds the list of completions returned by the server.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CompletionModel;

import java.util.List;

/**
 * Class to get a list of completions from the server
 */
public class GetCompletionResponse extends ServerResponse {
	
	/**
	 * Null until setCompletions is called, unlike the lists in other responses that start empty.
	 */
	private List<CompletionModel> mCompletions;
	
	public List<CompletionModel> getCompletions() {
		return mCompletions;
	}
	
	public void setCompletions(List<CompletionModel> completions) {
		mCompletions = completions;
	} 
}
