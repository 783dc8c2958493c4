/*
 * Holds the list of awardings returned by the server.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

import java.util.List;

public class GetAwardingResponse extends ServerResponse {

    /**
     * Package-private and null until setAwardings assigns it.
     */
    List<Awarding> mAwardings;

    public List<Awarding> getAwardings() {
        return mAwardings;
    }

    public void setAwardings(List<Awarding> awardings) {
        mAwardings = awardings;
    }
}
