/*
 * Holds the AwardingModel returned when an awarding is created; the field is null until the setter
 * assigns it.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AwardingModel;

public class CreateAwardingResponse extends ServerResponse {

    private AwardingModel mAwarding;

    public AwardingModel getAwarding() {
        return mAwarding;
    }

    public void setAwarding(AwardingModel mAwarding) {
        this.mAwarding = mAwarding;
    }
}
