/*
 * Fetches the sponsorship list with a GET to the sponsorships path under the base URL and turns
 * the JSON array in the body into a GetSponsorshipsResponse. Deserialization uses a Gson with
 * SaveBoolean's custom deserializer registered, so SaveBoolean values inside each SponsorshipModel
 * are read by that adapter instead of Gson's default handling.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetSponsorshipsResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.SaveBoolean;
import com.ralnetra.android.maptox.servercommunication.gson.models.SponsorshipModel;

import java.lang.reflect.Type;
import java.util.List;

public class GetSponsorshipsRequest extends GetServerRequest{
    @Override
    protected String fullURL() {
        return getBaseUrl() + "sponsorships";
    }



    @Override
    public GetSponsorshipsResponse getServerResponse() {
        GetSponsorshipsResponse response = new GetSponsorshipsResponse();
        new Gson();
        try {
            JsonReader reader = new JsonReader(getEntityReader());
            final GsonBuilder gson = new GsonBuilder()
                    .registerTypeAdapter(SaveBoolean.class, new SaveBoolean.MyCustomDeserializer());
            // The anonymous TypeToken subclass keeps the generic element type, which a plain
            // List.class would lose, so Gson builds SponsorshipModel objects instead of generic
            // maps.
            final Type listType = new TypeToken<List<SponsorshipModel>>() {}.getType();
            List<SponsorshipModel> sponsorshipModels = gson.create().fromJson(reader, listType);
            response.setSponsorships(sponsorshipModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


}
