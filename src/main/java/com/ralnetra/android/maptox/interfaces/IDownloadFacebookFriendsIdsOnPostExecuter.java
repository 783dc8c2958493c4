/*
 * Declares a single method that receives the downloaded friend ids as a JSONArray.
 */
package com.ralnetra.android.maptox.interfaces;

import org.json.JSONArray;

public interface IDownloadFacebookFriendsIdsOnPostExecuter {
    void friendsIsDownloadPostExecute(JSONArray friendIds);
}
