/*
 * Reports a completed task for a tracker record by posting task_id and record_id as an authorized
 * URL-encoded form to account/completions, and maps a JSON object reply into a
 * CreateCompletionTaskResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.CreateCompletionTaskResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CompletionModel;

public class CreateCompletionTaskRequest extends PostServerRequest  {
    private final int mTaksId;
    private final long mTrackerId;

    public CreateCompletionTaskRequest(int mTaksId, long trackerId) {
        this.mTaksId = mTaksId;
        this.mTrackerId = trackerId;
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        final ContentValues values = new ContentValues();
        // Both ids go out as decimal strings; the tracker id is a long, so Long.toString keeps
        // values beyond the int range intact.
        values.put("completion[task_id]", Integer.toString(mTaksId));
        values.put("completion[record_id]", Long.toString(mTrackerId));



        ServerRequest.showPayloadContent(values);
        return values;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "account/completions";}

    @Override
    public CreateCompletionTaskResponse getServerResponse() {
        CreateCompletionTaskResponse response = new CreateCompletionTaskResponse();

        try {
            final JsonParser parser = new JsonParser();
            final JsonElement jsonElement = parser.parse(getEntityReader());
            // Any reply that is not a JSON object, including JSON null, leaves the completion
            // unset.
            if (jsonElement.isJsonObject()) {
                final Gson gson = new Gson();
                final CompletionModel completionModel = gson.fromJson(jsonElement, CompletionModel.class);
                response.setCompletion(completionModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

}
