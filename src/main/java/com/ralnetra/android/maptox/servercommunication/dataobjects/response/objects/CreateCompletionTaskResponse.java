/*
 * Holds the CompletionModel returned when a completion task is created; the field is null until
 * the setter assigns it.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CompletionModel;

public class CreateCompletionTaskResponse extends ServerResponse {

    private CompletionModel mCompletion;

    public CompletionModel getCompletion() {
        return mCompletion;
    }

    public void setCompletion(CompletionModel completion) {
        mCompletion = completion;
    }
}
