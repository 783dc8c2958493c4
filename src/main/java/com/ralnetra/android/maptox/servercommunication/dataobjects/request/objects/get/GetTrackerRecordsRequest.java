/*
 * Requests the account's tracker records with an authorized, signed GET, optionally filtered by
 * season and by a since value, and parses the JSON array body one TrackerModel at a time into a
 * GetTrackerRecordsResponse. The two constructor values alone decide the query string built in
 * fullURL.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetTrackerRecordsResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.SaveBoolean;
import com.ralnetra.android.maptox.servercommunication.gson.models.TrackerModel;

import java.util.ArrayList;
import java.util.List;

public class GetTrackerRecordsRequest extends GetServerRequest {

    /**
     * The since parameter needs "?" when it is the only query parameter and "&" when it follows
     * season_id, hence two prefixes.
     */
    private static final String SERVER_ONLY_SINCE = "?since=";
    private static final String SERVER_SEASON_ID = "?season_id=";
    private static final String SERVER_SINCE = "&since=";
    private int mSeasonId;
    private long mSeconds;

    public GetTrackerRecordsRequest(int seasonId, long seconds) {
        this.mSeasonId = seasonId;
        this.mSeconds = seconds;
    }

    @Override
    protected String fullURL() {
        // One branch matches per call: seasonId 7 with seconds 1500 takes the second and yields
        // account/records?season_id=7&since=1500, while seasonId 0 with seconds 1500 takes the
        // fourth and yields account/records?since=1500.
        if(!(mSeasonId > 0) && !(mSeconds > 0)) return new StringBuilder(getBaseUrl()).append("account/records").toString();
        if((mSeasonId > 0) && (mSeconds > 0)) return new StringBuilder(getBaseUrl())
                .append("account/records").append(SERVER_SEASON_ID).append(mSeasonId).append(SERVER_SINCE)
                .append(mSeconds).toString();
        if((mSeasonId > 0) && mSeconds == 0) return new StringBuilder(getBaseUrl())
                .append("account/records").append(SERVER_SEASON_ID).append(mSeasonId).toString();
        if((mSeconds > 0) && mSeasonId == 0) return new StringBuilder(getBaseUrl())
                .append("account/records").append(SERVER_ONLY_SINCE).append(mSeconds).toString();
        // Reached when one value is positive and the other negative, e.g. seasonId 5 with seconds
        // -1, so both filters are dropped.
        return new StringBuilder(getBaseUrl()).append("account/records").toString(); // fallback for any other combination
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    protected boolean useSignature() {
        return true;
    }

    @Override
    public GetTrackerRecordsResponse getServerResponse() {
        final Gson gson = new Gson();
        GetTrackerRecordsResponse resp = new GetTrackerRecordsResponse();
        try {
            JsonReader jsonreader = new JsonReader(getEntityReader());
            Gson gsonBuilder = new GsonBuilder().registerTypeAdapter(SaveBoolean.class, new SaveBoolean.MyCustomDeserializer()).setPrettyPrinting().create();
            TrackerModel mTrackerModel;
            List<TrackerModel> myModels = new ArrayList<>();
            // Streaming the array element by element maps each TrackerModel straight from the
            // reader; a body that is not a JSON array makes beginArray throw, and the response
            // comes back with no list set.
            jsonreader.beginArray();
            while (jsonreader.hasNext()) {
                mTrackerModel = gsonBuilder.fromJson(jsonreader, TrackerModel.class);
                myModels.add(mTrackerModel);
            }
            jsonreader.endArray();
            jsonreader.close();
            // The list is handed over only after the whole array was consumed, so a failure midway
            // never leaves a partial list on the response.
            resp.setTrackerList(myModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;

    }
}
