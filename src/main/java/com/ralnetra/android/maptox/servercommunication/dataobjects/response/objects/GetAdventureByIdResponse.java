/*
 * Holds one adventure fetched by id.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureModel;

public class GetAdventureByIdResponse extends ServerResponse {

	/**
	 * Starts as a fresh AdventureModel, so getAdventure is non-null unless the setter is passed
	 * null.
	 */
	private  AdventureModel  mAdventure = new AdventureModel();

    public  AdventureModel getAdventure() {
        return mAdventure;
    }

    public void setAdventure( AdventureModel  adventure) {
        this.mAdventure =   adventure;
    }
}
