/*
 * Fetches one contest by id with an authorized but unsigned GET, and maps the JSON object body
 * onto a Contest held in a GetContestsIdResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestsIdResponse;

public class GetContestIdRequest extends GetServerRequest {

	private final long mContestId;
	
	public GetContestIdRequest(long contestId){
		mContestId = contestId;
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	protected boolean useSignature() {
		return false;
	}

	@Override
	protected String fullURL() {
		// The id goes after "contests/", so a base URL ending in "/api/" and id 42 give
		// ".../api/contests/42"; the base URL needs a trailing slash for the parts to join.
		StringBuilder urlSb = new StringBuilder(getBaseUrl());
		urlSb.append("contests").append("/");
		urlSb.append(mContestId);
		return urlSb.toString();
	}

	@Override
	public GetContestsIdResponse getServerResponse() {
		Gson gson = new Gson();
        GetContestsIdResponse resp = new GetContestsIdResponse();

        try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            Contest contest = gson.fromJson(jsonReader, Contest.class);
            resp.setContest(contest);
        } catch (Exception e){
            e.printStackTrace();
        }
        return resp;
	}

}
