/*
 * Records an award for a pin or a quest by posting a URL-encoded form to account/awardings and
 * maps the JSON object reply into a CreateAwardingResponse. The constructor fixes every value,
 * converting the awarding time to a UTC timestamp string; getUrlEncodedForm turns them into form
 * fields and adds a POINT(...) location only when a point was given. The request is authorized and
 * flags that its payload may contain spaces.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.CreateAwardingResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AwardingModel;
import com.ralnetra.android.maptox.util.DateHelper;

public class CreateAwardingRequest extends PostServerRequest  {
    private final int mAwardableId;
    private final boolean mIsPin;
    private final int mAreaId;
    /**
     * Sent as the awarding's record_id field.
     */
    private final long mTrackId;
    private final LatLng mPoint;
    private final String mAwardingTime;


    public CreateAwardingRequest(int mAwardableId, boolean mIsPin, int mAreaId, long trackId, long awardingTime, LatLng mPoint) {
        this.mAwardableId = mAwardableId;
        this.mIsPin = mIsPin;
        this.mAreaId = mAreaId;
        this.mTrackId = trackId;
        this.mPoint = mPoint;
        this.mAwardingTime = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", awardingTime);
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        final ContentValues values = new ContentValues();
        values.put("awarding[awardable_id]", Integer.toString(mAwardableId));
        // The boolean picks the awardable type: true sends Pin, false sends Quest, and no other
        // type can be sent.
        if(mIsPin) values.put("awarding[awardable_type]", "Pin");
        else values.put("awarding[awardable_type]", "Quest");

        values.put("awarding[area_id]", Integer.toString(mAreaId));
        values.put("awarding[awarded_at]", mAwardingTime);
        values.put("awarding[record_id]", Long.toString(mTrackId));

        String pointFormat = this.getPointFormat(mPoint); // formatted as "POINT(lat lng)"
        // The location field is left out entirely when no point was given, rather than sent empty.
        if (pointFormat != null) {
            values.put("awarding[won_at_location]", pointFormat);
        }

        ServerRequest.showPayloadContent(values);
        return values;
    }

    /**
     * Returns null for a null point; otherwise latitude then longitude with one space between,
     * e.g. latitude 48.2 and longitude 16.37 give POINT(48.2 16.37).
     */
    private String getPointFormat(LatLng point){
        if(point == null) return null;

        return "POINT("+point.latitude + " " + point.longitude +")";
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "account/awardings";
    }

    @Override
    protected boolean expectSpacesInPayload() {
        return true;
    }

    @Override
    public CreateAwardingResponse getServerResponse() {
        CreateAwardingResponse response = new CreateAwardingResponse();

        try {
            final JsonParser parser = new JsonParser();
            final JsonElement jsonElement = parser.parse(getEntityReader());
            // Only a JSON object reply is mapped; any other reply, or an exception while reading,
            // leaves the awarding unset on the returned response.
            if (jsonElement.isJsonObject()) {
                final Gson gson = new Gson();
                final AwardingModel awardingModel = gson.fromJson(jsonElement, AwardingModel.class);
                response.setAwarding(awardingModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
