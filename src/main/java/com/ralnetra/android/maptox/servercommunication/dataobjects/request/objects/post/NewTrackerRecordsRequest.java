/*
 * Uploads one Tracker's records as a POST to account/records and turns the reply into a
 * NewTrackerRecordsResponse. TrackerRequestHelper builds the form from the track. The reply is
 * parsed once as a generic JSON tree. On HTTP 422 it is read as an ErrorResponse that may flag a
 * single-user day error; otherwise it is read as a TrackerModel. Parse failures are caught, so the
 * caller always gets a response object.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.servercommunication.dataobjects.ErrorResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.ErrorsResponseInnerData;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.NewTrackerRecordsResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.TrackerModel;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.TrackerRequestHelper;

import java.util.List;

public class NewTrackerRecordsRequest extends PostServerRequest {

    private final Tracker mTrack;

    public NewTrackerRecordsRequest(Tracker track) {

        mTrack = track;
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    protected boolean isGzip() {
        return false;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        // With a null track this returns null rather than an empty form, after logging the
        // problem.
        ContentValues urlSearchParams = null;
        if (mTrack == null) {
            MelonLog.e("tracker", "NewTrackerRecordsRequest getUrlEncodedFormEntity mTtrack == null");
        } else {
            urlSearchParams = TrackerRequestHelper.getUrlEncodedForm(mTrack);
            showPayloadContent(urlSearchParams);
        }
        return urlSearchParams;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "account/records";
    }

    @Override
    public NewTrackerRecordsResponse getServerResponse() {

        NewTrackerRecordsResponse newTrackerRecordsResponse = new NewTrackerRecordsResponse();

        // The response object is made before parsing, so any exception below still returns it with
        // whatever was set before the failure.
        try {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(getEntityReader());

            // 422 Unprocessable Entity
            if (getHttpStatusCode() == 422) {
                // Only a 422 body is checked for errors, and a non-object body on 422 sets
                // nothing.
                checkUnprocessableEntity(newTrackerRecordsResponse, jsonElement);
            } else {
                // For any other status, a JSON object is read as the tracker. Arrays, primitives
                // or an empty body leave it unset.
                if (jsonElement.isJsonObject()) {
                    Gson gson = new Gson();
                    TrackerModel model = gson.fromJson(jsonElement, TrackerModel.class);
                    newTrackerRecordsResponse.setTracker(model);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newTrackerRecordsResponse;
    }

    /**
     * Walks through ErrorResponse, then getErrors, then getRecordedAt, and stops quietly at the
     * first null. The flag is set only when that list holds an entry equal to
     * SINGLE_USER_DATE_AREA_ERROR, and it is never cleared here.
     */
    private void checkUnprocessableEntity(NewTrackerRecordsResponse newTrackerRecordsResponse, JsonElement jsonElement) {

        if (jsonElement.isJsonObject()) {

            Gson gson = new Gson();
            ErrorResponse errorResponse = gson.fromJson(jsonElement, ErrorResponse.class);

            if (errorResponse != null) {

                ErrorsResponseInnerData errorsResponseInnerData = errorResponse.getErrors();

                if (errorsResponseInnerData != null) {

                    List<String> errorText = errorsResponseInnerData.getRecordedAt();
                    if (errorText != null) {
                        MelonLog.i("response", "checkUnprocessableEntity errorText " + errorText);
                        if (errorText.contains(ErrorsResponseInnerData.SINGLE_USER_DATE_AREA_ERROR)) {
                            MelonLog.i("response", "checkUnprocessableEntity true");
                            newTrackerRecordsResponse.setIsSingleUserTrackerDayError(true);
                        }
                    }
                }
            }
        }
    }
}
