/*
 * Holds the quest models of a server response behind a getter and setter pair.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.QuestModel;

import java.util.List;

public class GetQuestResponse extends ServerResponse {

    /**
     * Package-private with no initial value, so it stays null until setQuests runs and can be
     * assigned directly from the same package.
     */
    List<QuestModel> mQuests;

    public GetQuestResponse() {
    }

    public List<QuestModel> getQuests() {
        return mQuests;
    }

    public void setQuests( List<QuestModel> mQuests ) {
        this.mQuests = mQuests;
    }
}
