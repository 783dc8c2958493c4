/*
 * Holds the list of resort areas returned by the server.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.ResortAreaModel;

import java.util.ArrayList;
import java.util.List;

public class GetAreasResponse extends ServerResponse {

	/**
	 * Starts empty, so getAreas is non-null unless the setter is passed null; the setter replaces
	 * the list as given.
	 */
	private List<ResortAreaModel> mAreas = new ArrayList<ResortAreaModel>();

    public List<ResortAreaModel> getAreas() {
        return mAreas;
    }

    public void setAreas(List<ResortAreaModel> areas) {
        this.mAreas = areas;
    }
    


}
