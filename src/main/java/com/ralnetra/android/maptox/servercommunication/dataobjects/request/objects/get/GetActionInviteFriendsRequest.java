/*
 * Signed GET of the invitations for one action, addressed by the action id. The body must be a
 * JSON array, and each element is parsed into an AdventureActionInviteFriendsModel and collected
 * into the response.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetActionInviteFriendsResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureActionInviteFriendsModel;

import java.util.ArrayList;
import java.util.List;

public class GetActionInviteFriendsRequest extends GetServerRequest {
	private final int mActionId;

	public GetActionInviteFriendsRequest(int actionId) {
		this.mActionId = actionId;
	}

	@Override
	public GetActionInviteFriendsResponse getServerResponse() {
		Gson gson = new Gson();
		GetActionInviteFriendsResponse response = new GetActionInviteFriendsResponse();

		try {
			JsonReader reader = new JsonReader(getEntityReader());
			AdventureActionInviteFriendsModel contest;
			List<AdventureActionInviteFriendsModel> contestList = new ArrayList<>();

			//isArray
			reader.beginArray();

			while (reader.hasNext()) {
				contest = gson.fromJson(reader, AdventureActionInviteFriendsModel.class);
				contestList.add(contest);
			}
			reader.endArray();
			reader.close();
			response.setInvitedFriends(contestList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		printResponse();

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

	@Override
	protected String fullURL() {
		// For example, id 7 gives actions/7/invitations, appended to the base URL.
		String URL = String.format("actions/%d/invitations", mActionId);
		return getBaseUrl() + URL;
	}

}
