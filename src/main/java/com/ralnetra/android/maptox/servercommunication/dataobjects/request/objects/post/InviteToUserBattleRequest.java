/*
 * Invites people to a contest by posting an authorized, signed URL-encoded form to
 * account/contest_invitations, building the same fields as the contest branch of
 * EmailInvitationRequest and returning null instead of a parsed reply.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.util.Helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InviteToUserBattleRequest extends PostServerRequest {
    String mEmailAdress;
    int mContestId;
    /**
     * Filled only by the HashSet constructor, which copies the set into a list in its iteration
     * order.
     */
    List<String> mEmailAddressList;

    public InviteToUserBattleRequest(String emailAddress, int contestId) {
        this.mEmailAdress = emailAddress;
        this.mContestId = contestId;
    }

    public InviteToUserBattleRequest(HashSet<String> emailAddressList, int contestId) {
        this.mEmailAddressList = new ArrayList<>(emailAddressList);
        this.mContestId = contestId;
    }

    @Override
    public ServerResponse getServerResponse() {
        // No reply body is read; callers receive null.
        return null;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        final ContentValues values = new ContentValues();
        values.put("contest_invitation[contest_id]", String.valueOf(mContestId));
        // A list accepted by Helper.isNotEmpty is sent as indexed fields, e.g. three addresses
        // give email0, email1 and email2; otherwise the single address goes in
        // invitee_email_address.
        if(Helper.isNotEmpty(mEmailAddressList)){
            int counter = 0;
            for (String emailAdress : mEmailAddressList) {
                values.put(String.format("contest_invitation[email%d]", counter), emailAdress);
                counter++;
            }

        } else {
            values.put("contest_invitation[invitee_email_address]", mEmailAdress);
        }

        ServerRequest.showPayloadContent(values);
        return values;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl()+"account/contest_invitations";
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
