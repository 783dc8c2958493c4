/*
 * Server response holding a list of local store models. The list has no initial value, so it is
 * null until setLocalStore is called.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.LocalStoreModel;

import java.util.List;

public class GetLocalStoreResponse extends ServerResponse {
	
	private List<LocalStoreModel> localStore;

	/**
	 * @return the localStore
	 */
	public List<LocalStoreModel> getLocalStore() {
		// Returns null if setLocalStore never ran, so callers must check before iterating.
		return localStore;
	}

	/**
	 * @param localStore
	 *            the localStore to set
	 */
	public void setLocalStore(List<LocalStoreModel> localStore) {
		this.localStore = localStore;
	}

	public GetLocalStoreResponse() {
		super();
	}
	
}
