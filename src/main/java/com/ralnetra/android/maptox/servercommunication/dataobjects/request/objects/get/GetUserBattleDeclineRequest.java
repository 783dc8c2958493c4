/*
 * Declines one contest invitation by sending an authorized, signed GET to that invitation's reject
 * path.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;

public class GetUserBattleDeclineRequest extends GetServerRequest {

    private final int mContestInvitationId;

    public GetUserBattleDeclineRequest(int contestInvitationId){
        mContestInvitationId = contestInvitationId;
    }
    @Override
    protected String fullURL() {
        // The id is inserted as a string, so invitation 42 gives
        // account/contest_invitations/42/reject.
        return getBaseUrl() + String.format("account/contest_invitations/%s/reject", String.valueOf(mContestInvitationId));
    }

    @Override
    public ServerResponse getServerResponse() {
        // The body is only printed; callers always get null, never a parsed result.
        printResponse();
        return null;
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
