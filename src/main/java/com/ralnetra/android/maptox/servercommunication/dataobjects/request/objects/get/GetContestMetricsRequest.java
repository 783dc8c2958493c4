/*
 * Loads the contest metrics with an unauthorized, unsigned GET to "contests/metrics". It streams
 * the JSON array body one element at a time into ContestMetric objects, then hands the finished
 * list to a GetContestMetricsResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.ContestMetric;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestMetricsResponse;

import java.util.ArrayList;
import java.util.List;

public class GetContestMetricsRequest extends GetServerRequest {

	@Override
	protected boolean isRequestAuthorization() {
		// Returning false makes GetServerRequest.getConnectionObject skip the call to
		// addRequestSignatureIfNeeded.
		return false;
	}

	@Override
	protected boolean useSignature() {
		return false;
	}

	@Override
	protected String fullURL() {
		return new StringBuilder(getBaseUrl()).append("contests/metrics").toString();
	}

	@Override
	public GetContestMetricsResponse getServerResponse() {
		Gson gson = new Gson();
        GetContestMetricsResponse resp = new GetContestMetricsResponse();

        try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            List<ContestMetric> contestMetricList = new ArrayList<ContestMetric>();
            // The body must be a top-level JSON array. Anything else makes beginArray throw, the
            // catch prints the error, and the response keeps no metric list.
            jsonReader.beginArray();
            while (jsonReader.hasNext()){
            	ContestMetric contestMetric = gson.fromJson(jsonReader, ContestMetric.class);
            	contestMetricList.add(contestMetric);
            }
            jsonReader.endArray();
            jsonReader.close();
            resp.setContestMetrics(contestMetricList);
        } catch (Exception e){
            e.printStackTrace();
        }
        return resp;
	}
}
