/*
 * Loads the server configuration from a fixed config URL and uses it for two decisions. First, it
 * compares the installed version code with the latest and must-update versions, then broadcasts a
 * forced, recommended or no-update result. Second, it compares this app's API version with the
 * server's supported range to pick an endpoint, and saves that endpoint's URL to shared
 * preferences. The response is null when the configuration or its version map is missing.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.configs.RequestConstants;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Configuration;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Endpoint;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetServerURLResponse;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.io.BufferedReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GetServerUrlRequest extends GetServerRequest {
		
	/**
	 * An update-list entry equal to this key forces the update for every installed version below
	 * the latest.
	 */
	private static final int FORCED_UPDATE_KEY = 0;
	// API version implemented by this app
	private static final int API_VERSION = 3;
	private final Context mContext;
	
	public GetServerUrlRequest(Context context){
		mContext = context;
	}
	
	@Override
	public GetServerURLResponse getServerResponse() {
		Gson gson = new Gson();
		GetServerURLResponse resp = new GetServerURLResponse();

		try {
			JsonReader jsonReader = new JsonReader(getEntityReader());
			Type type = new TypeToken<Configuration>() {
			}.getType();
			Configuration configuration = gson.fromJson(jsonReader, type);
			if (configuration == null) {
				MelonLog.i("getServerResponse", "CONFIG NULL");
				// Null is returned here rather than an empty response, and nothing is broadcast or
				// stored.
				resp = null;
				return resp;
			}
			resp.setConfiguration(configuration);
			
			Map<String, Endpoint> versions = configuration.getVersions();
			if (versions == null) {
				MelonLog.i("getServerResponse", "VERSIONS NULL");
				resp = null;
				return resp;
			}
			int latestCodeVersion = configuration.getLatestVersion();
			List<Integer> mustUpdateVersions = configuration.getUpdateList();
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			int codeVersion = pInfo.versionCode;
			
			MelonLog.i("getServerResponse", String.valueOf(configuration.getAppVersions().getPlatform().getLatestVersion()));
			MelonLog.i("getServerResponse", String.valueOf(configuration.getAppVersions().getPlatform().getUpdateList()));

			String mTypeOfUpdate;//Need to display two types of dialogs based on what the server states. One is an optional/recommended update, the other is a forced update.
			MelonLog.i("getServerResponse", "versionNumber: " + codeVersion);
			// Example: installed code 40, latest 42 and update list [38, 40] give "forced_update".
			// The list [38] gives "recommended_update". Installed code 42 or above gives
			// "no_update_needed", whatever the list holds.
			switch (codeVersion < latestCodeVersion ? ((mustUpdateVersions.contains(FORCED_UPDATE_KEY) || mustUpdateVersions.contains(codeVersion)) ? "forced_update" : "recommended_update") : "no_update_needed"){
				case "forced_update":
					mTypeOfUpdate = "forced_update";
					SharedPreferencesManager sharedPreferences = new SharedPreferencesManager();
					// The forced state is also saved to shared preferences, not only broadcast.
					sharedPreferences.setForcedUpdate(true);
					break;
				case "recommended_update":
					mTypeOfUpdate = "recommended_update";
					break;
				default:
					mTypeOfUpdate = "no_update_needed";
					break;
			}
			// The update-type string itself is used as the broadcast action name.
			BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), mTypeOfUpdate, null);
			
					
			int minSupportedApiVersion = configuration.getMinSupportedVersion();
			int currentApiVersion = configuration.getCurrentApiVersion();
			int maxPermittedVersion = configuration.getMaxPermittedVersion();
			
			// A zero maximum is treated as unset and replaced by the larger of the server's
			// current API version and this app's. For a current version of 2 it becomes 3.
			if (maxPermittedVersion == 0) {
				maxPermittedVersion = Math.max(currentApiVersion, API_VERSION);
			}
			
			int chosenVersion;
			// Example with min 2 and current 4: API_VERSION 3 takes the middle branch, shows the
			// module dialog and still uses version 3. With min 4 it takes the first branch, shows
			// the other dialog and also uses 3. Only when 3 is at least the current version does
			// the maximum cap the choice.
			if (API_VERSION < minSupportedApiVersion) {
				BroadcastHelper.sendLocalBroadcst(mContext, "show_non_module_dialog", null); //send Broadcast to open the no module dialog
				chosenVersion = API_VERSION;
			} else if (API_VERSION >= minSupportedApiVersion
					&& API_VERSION < currentApiVersion) {
				BroadcastHelper.sendLocalBroadcst(mContext, "show_module_dialog", null); //send Broadcast to open the module dialog
				chosenVersion = API_VERSION;
			} else {
				chosenVersion = Math.min(maxPermittedVersion, API_VERSION);
			}
			
			Endpoint endpoint = versions.get(Integer
					.toString(chosenVersion));
			
			// If the map has no key "3" and the server's current version is lower, the endpoint
			// for the current version is used instead, for example key "2".
			if (endpoint == null && API_VERSION > currentApiVersion)
				endpoint = versions.get(Integer.toString(currentApiVersion));
			
			MelonLog.i("EndPoint", endpoint.getEndpoint());
			String serverUrl = endpoint.getEndpoint();
			SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
			// The chosen endpoint URL is saved to shared preferences.
			sharedPrefs.setServerUrl(serverUrl);
			
		} catch (Exception e){
            // A failure here still returns the response. It may already hold the configuration
            // even if no URL was saved.
            e.printStackTrace();
        }
        return resp;
	}

	
	@Override
	public BufferedReader getEntityReader(){
		return super.getEntityReader();
	}
	
	@Override
	protected String fullURL() {
		return RequestConstants.SERVER_CONFIG_URL();
	}
}
