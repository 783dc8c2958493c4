/*
 * Holds the list of invited friends returned by the server.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureActionInviteFriendsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to get a list of invited friends from the server
 */
public class GetActionInviteFriendsResponse extends ServerResponse {

    /**
     * Starts as an empty list, so the getter gives an empty list, not null, until the setter
     * replaces it. The getter returns this same list, so changes made by callers show up here.
     */
    private List<AdventureActionInviteFriendsModel> mUserBattles = new ArrayList<>();

    public List<AdventureActionInviteFriendsModel> getInvitedFriends() {
        return mUserBattles;
    }

    public void setInvitedFriends(List<AdventureActionInviteFriendsModel> mContests) {
        this.mUserBattles = mContests;
    }




}
