/*
 * Application subclass that keeps itself in a static field on creation, so any code can reach the
 * app context and package name. It then initializes the database connector, Parse and the Facebook
 * SDK.
 */
package com.ralnetra.android.maptox;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put.AndroidErrorReport;
import com.parse.Parse;
import com.parse.ParseObject;

public class MapsToSnowApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before the setup below; until onCreate runs, getAppContext returns null and
		// getAppPackageName throws.
		mContext = this;

		// Init single instances
		initSingletons();

		ParseObject.registerSubclass(AndroidErrorReport.class);
		Parse.enableLocalDatastore(this);
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	private void initSingletons() {
		MapToSnowConnector.initConnector(this);
	}

	public static Context getAppContext() {
		return mContext;
	}

	/**
	 * Returns the package name of the application.
	 * 
	 * @return The package name of the app.
	 */
	public static String getAppPackageName() {
		return mContext.getPackageName();
	}

}
