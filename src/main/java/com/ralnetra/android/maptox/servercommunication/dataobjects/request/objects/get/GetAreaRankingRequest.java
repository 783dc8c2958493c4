package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Rank;
import com.ralnetra.android.maptox.servercommunication.dataobjects.RankObject;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAreaRankingResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed GET of one area's ranking. The body is parsed as a tree and, if it is an object, mapped
 * to RankObject, whose top ranks and own rank are merged into one list for the response.
 */
public class GetAreaRankingRequest extends GetServerRequest {

	private final int mAreaId;

	public GetAreaRankingRequest(int areaId) {
		this.mAreaId = areaId;
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	protected String fullURL() {
		// For example, area id 5 gives the base URL followed by areas/5/ranking.
		return new StringBuilder(getBaseUrl()).append("areas").append("/").append(mAreaId).append("/ranking").toString();
	}

	@Override
	public GetAreaRankingResponse getServerResponse() {
		Gson gson = new Gson();
		GetAreaRankingResponse resp = new GetAreaRankingResponse();

		try {

			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(getEntityReader());
			if (element.isJsonObject()) { //Only a JSON object is processed.
				RankObject rankObject = gson.fromJson(element, RankObject.class);
				List<Rank> ranks = null;
				if (rankObject != null) {
					if (rankObject.getTopRanks() != null) {
						// The list from RankObject is reused, so the own rank below is appended to
						// that same list.
						ranks = rankObject.getTopRanks();
					} else {
						ranks = new ArrayList<>();
					}
					if (rankObject.getOwnRank() != null) {
						// The own rank is marked as the current user and placed after all top
						// ranks.
						rankObject.getOwnRank().setIsCurrentUser(true);
						ranks.add(rankObject.getOwnRank());
					}
				}
				resp.setRanks(ranks);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resp;
	}

}
