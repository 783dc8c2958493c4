/*
 * Holds the list of adventures returned by the server.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to get a list of adventures from the server
 */
public class GetAdventuresResponse extends ServerResponse {

	/**
	 * Starts empty, so getAdventures never returns null unless the setter is passed null; the
	 * setter stores the caller's list as given.
	 */
	private List<AdventureModel  > mAdventures = new  ArrayList<AdventureModel  >();

    public List<AdventureModel  > getAdventures() {
        return mAdventures;
    }

    public void setAdventures(List<AdventureModel  > adventures) {
        this.mAdventures = adventures;
    }
}
