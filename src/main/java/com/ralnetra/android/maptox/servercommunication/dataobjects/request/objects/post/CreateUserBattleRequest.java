/*
 * Creates a private challenge by posting its name, start, end and first-rank reward as a
 * URL-encoded form to account/private_challenges and maps a JSON object reply to a Contest inside
 * a GetUserBattleCreationResponse. A metric id is sent only when positive. The request is
 * authorized, signed and flags that its payload may contain spaces.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetUserBattleCreationResponse;

public class CreateUserBattleRequest extends PostServerRequest {
    private String mName = "";
    private String mStartsAt = "";
    private String mEndsAt = "";
    private String mReward = "";
    /**
     * -1 marks no metric; any constructor value of 0 or below keeps this default, since only
     * positive ids are stored.
     */
    private int mMetricId = -1;

    public CreateUserBattleRequest(String name, String startsAt, String endsAt, String reward, int metricId){

        // Both branches store the same name, dates and reward; only the positive-metric branch
        // also stores metricId, so metricId 0 leaves mMetricId at -1.
        if (metricId<=0)
        {
            this.createUserBattleRequest(name, startsAt, endsAt, reward);
        }
        else
        {
            mName=name;
            mReward=reward;
            mMetricId=metricId;
            mStartsAt = startsAt;
            mEndsAt = endsAt;
        }
    }

    private void createUserBattleRequest(String name, String startsAt, String endsAt, String reward)
    {
        mName=name;
        mReward=reward;
        mStartsAt=startsAt;
        mEndsAt=endsAt;
    }


    @Override
    protected ContentValues getUrlEncodedForm() {
        ContentValues values = new ContentValues();
        // The start and end strings are sent exactly as passed in, with no date conversion here.
        values.put("private_challenge[name]", mName);
        values.put("private_challenge[starts_at]", mStartsAt);
        values.put("private_challenge[ends_at]", mEndsAt);
        values.put("private_challenge[first_rank_reward]", mReward);
        // Skipped while mMetricId is still -1, so the server gets no contest_metric_id field at
        // all.
        if (mMetricId>0) values.put("private_challenge[contest_metric_id]", String.valueOf(mMetricId));
        ServerRequest.showPayloadContent(values);
        return values;
    }

    @Override
    protected String fullURL() {
        // trim applies to the path literal only, before concatenation, so it never touches the
        // base URL.
        return getBaseUrl() + "account/private_challenges".trim();
    }

    @Override
    public GetUserBattleCreationResponse getServerResponse() {
        final Gson gson = new Gson();
        GetUserBattleCreationResponse resp = new GetUserBattleCreationResponse();

        try{
            final JsonParser parser = new JsonParser();
            final JsonElement jsonElement = parser.parse(getEntityReader());
            // Only a JSON object reply becomes a Contest; anything else, or a failure, leaves the
            // battle unset.
            if(jsonElement.isJsonObject()){
                final Contest contest = gson.fromJson(jsonElement, Contest.class);
                resp.setUserBattle(contest);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return resp;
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
    protected boolean expectSpacesInPayload() {
        return true;
    }
}
