/*
 * Requests either the account's private challenges or the public contests, with the path fixed at
 * construction, and parses the JSON array body into Contest objects. A second constructor supplies
 * a fixed JSON string instead of a network body. For that instance getEntityReader reads from the
 * string, so getServerResponse and getServerResponseOffline parse it without a connection.
 * Requests of this class are authorized and signed.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestsOrUserBattlesResponse;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class GetContestsOrUserBattlesRequest extends GetServerRequest {

	//used to check response parsing through unit test
	private String mJsonResponseForTestParsing;
	/**
	 * This stays false for the test-string constructor, so such an instance resolves to the
	 * "contests" path.
	 */
	private boolean mIsUserBattle = false;
	
	public GetContestsOrUserBattlesRequest(String jsonResponseForTestParsing){
		mJsonResponseForTestParsing = jsonResponseForTestParsing;
	}

	public GetContestsOrUserBattlesRequest(boolean isUserBattle){
		mIsUserBattle = isUserBattle;
	}
	
	
	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	protected boolean useSignature() {
		return true;
	}

	/**
	 * used to check response parsing through unit test
	 * @return GetContestsOrUserBattlesResponse
	 */
	public GetContestsOrUserBattlesResponse getServerResponseOffline() {
		// This parses exactly as getServerResponse does. It runs without a network only when the
		// test-string constructor was used, because that is what redirects getEntityReader.
		GetContestsOrUserBattlesResponse resp = getServerResponse();
		return resp;
	}
	
	@Override
	public GetContestsOrUserBattlesResponse getServerResponse() {
		Gson gson = new Gson();
        GetContestsOrUserBattlesResponse resp = new GetContestsOrUserBattlesResponse();

        try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            List<Contest> contestList = new ArrayList<Contest>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()){
            	Contest contest = gson.fromJson(jsonReader, Contest.class);
            	contestList.add(contest);
            }
            jsonReader.endArray();
            jsonReader.close();
            // This is reached only after the closing bracket is read, so a truncated array leaves
            // the response without a list rather than with a partial one.
            resp.setContestsOrUserBattles(contestList);
        } catch (Exception e){
            e.printStackTrace();
        }
       
        
        return resp;
	}

	@Override
	protected String fullURL() {
		// true gives base + "account/private_challenges"; false gives base + "contests".
		String urlEndPart = mIsUserBattle ? "account/private_challenges" : "contests";
		return new StringBuilder(getBaseUrl()).append(urlEndPart).toString();
	}

	@Override
	public BufferedReader getEntityReader() {
		BufferedReader br;
		// A non-null test string takes priority over the network body.
		if (mJsonResponseForTestParsing != null){
			StringReader strBR = new StringReader(mJsonResponseForTestParsing);
			br = new BufferedReader(strBR);
		} else {
			br = super.getEntityReader();
		}
		return br;
	}
}
