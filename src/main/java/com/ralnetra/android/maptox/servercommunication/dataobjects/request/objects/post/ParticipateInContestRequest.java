/*
 * Signs a user up for a contest by POSTing its id to account/participations with the authorization
 * and signature flags on. The reply is only printed.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;

public class ParticipateInContestRequest extends PostServerRequest {

    private final long mContestId;

    public ParticipateInContestRequest(long contestId) {

        mContestId = contestId;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        ContentValues urlSearchParams = new ContentValues();

        // Long.toString gives plain decimal text, for example 1205 for id 1205, with no range
        // check on the id.
        urlSearchParams.put("participation[contest_id]", Long.toString(mContestId));

        showPayloadContent(urlSearchParams);
        return urlSearchParams;
    }

    @Override
    protected String fullURL() {

        return getBaseUrl() + "account/participations";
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
    public ServerResponse getServerResponse() {
        // Returns null every time, so success can't be read from the result.
        printResponse();
        return null;
    }
}
