/*
 * Sends email invitations either to an adventure action or to a contest, with mIsAdventure
 * choosing both the form fields and the URL. Contest invitations carry one address or a numbered
 * set of addresses; adventure invitations carry one address and post to actions/{id}/invitations.
 * The request is authorized and signed, and getServerResponse returns null, so no reply is parsed.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.util.Helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EmailInvitationRequest extends PostServerRequest {
    String mEmailAdress;
    int mContestId;
    boolean mIsAdventure;
    int mActionId;
    /**
     * Set only by the HashSet constructor; its order follows the set's iteration, so the caller
     * does not control which index each address gets.
     */
    List<String> mEmailAddressList;

    public EmailInvitationRequest(String emailAddress, int contestId) {
        this.mEmailAdress = emailAddress;
        this.mContestId = contestId;
    }

    public EmailInvitationRequest(HashSet<String> emailAddressList, int contestId) {
        this.mEmailAddressList = new ArrayList<>(emailAddressList);
        this.mContestId = contestId;
    }

    /**
     * Only this constructor can set mIsAdventure; the other two leave it false and so always build
     * a contest invitation.
     */
    public EmailInvitationRequest(String emailAddress, boolean isAdventure, int actionId) {
        this.mEmailAdress = emailAddress;
        this.mIsAdventure = isAdventure;
        this.mActionId = actionId;
    }

    @Override
    public ServerResponse getServerResponse() {
        return null;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        final ContentValues values = new ContentValues();

        if(mIsAdventure) {
            values.put("invitation[invitee_email]", mEmailAdress);
            ServerRequest.showPayloadContent(values);

        }else{
            values.put("contest_invitation[contest_id]", String.valueOf(mContestId));
            // A list that Helper.isNotEmpty accepts wins over the single address; with two
            // addresses the keys are contest_invitation[email0] and contest_invitation[email1].
            if(Helper.isNotEmpty(mEmailAddressList)){
                int counter = 0;
                for (String emailAdress : mEmailAddressList) {
                    values.put(String.format("contest_invitation[email%d]", counter), emailAdress);
                    counter++;
                }

            } else {
                // Used when no such list was given, as with the first or third constructor.
                values.put("contest_invitation[invitee_email_address]", mEmailAdress);
            }
            ServerRequest.showPayloadContent(values);
        }

        return values;
    }

    @Override
    protected String fullURL() {
        // Adventure invitations go to the action's path, e.g. actionId 9 gives
        // actions/9/invitations; all others go to account/contest_invitations.
        return mIsAdventure ? getBaseUrl()+String.format("actions/%d/invitations", mActionId) : getBaseUrl()+"account/contest_invitations";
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
