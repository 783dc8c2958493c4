// Stand-in for the Facebook SDK's GraphRequest: the /me request answers the local identity named by the
// facebook.identity.* system properties (see com.facebook.login.widget.LoginButton), nothing is contacted.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Answers on the main looper. The object holds the requested "fields" (default id) that the
     * identity has; it is null when the token does not belong to the configured identity.
     */
    public void executeAsync() {
        final JSONObject object = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(object, new GraphResponse(object));
                }
            }
        });
    }

    private JSONObject answer() {
        String id = System.getProperty("facebook.identity.id");
        if (id == null || mAccessToken == null || !id.equals(mAccessToken.getUserId())) {
            return null;
        }
        String fields = mParameters == null ? null : mParameters.getString("fields");
        if (fields == null) {
            fields = "id";
        }
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                String value = "id".equals(name) ? id : System.getProperty("facebook.identity." + name);
                if (value != null) {
                    object.put(name, value);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}
