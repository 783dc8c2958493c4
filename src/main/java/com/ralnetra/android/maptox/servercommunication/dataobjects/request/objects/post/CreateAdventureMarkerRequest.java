/*
 * Creates a marker on an action by posting a URL-encoded form to actions/{id}/markers and maps the
 * created marker from the JSON reply into a CreateGeoMarkerResponse. The constructor converts the
 * epoch date to a UTC timestamp string once, so the form only copies stored strings. The request
 * is authorized, signed and flags that its payload may contain spaces.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.CreateGeoMarkerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.GeoMarkerModel;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.MelonLog;

public class CreateAdventureMarkerRequest extends PostServerRequest {
    /**
     * All values are kept as the form sends them; mDate holds the formatted timestamp, not the
     * epoch value.
     */
    String mImageLocation,mCoordinates,mName,mDate;
    int mActionId;

    public CreateAdventureMarkerRequest(String imageLocation, String coordinates, String name, long date, int actionId){
        mImageLocation = imageLocation;
        mCoordinates = coordinates;
        mName = name;
        // The pattern writes millisecond precision and a literal Z suffix for a UTC timestamp.
        mDate = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", date);
        mActionId = actionId;
    }


    @Override
    protected boolean expectSpacesInPayload() {
        return true;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        ContentValues values = new ContentValues();

        //  using simple key and value
        values.put("marker[image_url]", mImageLocation);
        values.put("marker[coordinates]", mCoordinates);
        values.put("marker[name]", mName);
        values.put("marker[marked_at]", mDate);

        ServerRequest.showPayloadContent(values);
        return values;
    }

    @Override
    protected String fullURL() {
        // %d needs an integer, so actionId 12 produces actions/12/markers.
        return getBaseUrl() + String.format("actions/%d/markers", mActionId);
    }

    @Override
    public CreateGeoMarkerResponse getServerResponse() {
        CreateGeoMarkerResponse response = new CreateGeoMarkerResponse();
        try {
            final JsonParser parser = new JsonParser();
            final JsonElement markerElement = parser.parse(getEntityReader());
            // The parsed tree is re-serialized with pretty printing only for the log under the
            // MarkerJson tag, before any mapping.
            final Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();
            MelonLog.i("MarkerJson", prettyGson.toJson(markerElement));

            // Only a JSON object is mapped to GeoMarkerModel; an array, primitive or JSON null
            // reply leaves the marker unset.
            if(markerElement.isJsonObject()){
                final Gson gson = new Gson();
                final GeoMarkerModel geoMarkerModel = gson.fromJson(markerElement, GeoMarkerModel.class);
                response.setGeoMarker(geoMarkerModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    protected boolean useSignature() {
        return true;
    }

}
