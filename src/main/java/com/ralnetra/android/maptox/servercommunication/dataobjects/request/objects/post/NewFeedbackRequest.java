/*
 * Sends user feedback text as a POST to feedbacks, together with a system info string built from
 * the OS level and the installed app's version data. getUrlEncodedForm reads the package info
 * through the application context when the form is built, and getServerResponse only prints the
 * reply.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.configs.Constants;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

public class NewFeedbackRequest extends PostServerRequest {

    private final String mFeedback;

    public NewFeedbackRequest(String feedbackText) {

        mFeedback = feedbackText;
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    protected boolean expectSpacesInPayload() {
        return true;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        ContentValues urlSearchParams = new ContentValues();

        Context context = MapsToSnowApplication.getAppContext();

        // The defaults stay 0 and null if the package lookup fails, and those values drop the
        // matching segments below.
        int version = 0;
        String name = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = pInfo.versionName;
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // For example, SDK 30, version code 12 and name 1.4 give
        // Android_OS_version_30;app_version_12;app_name_1.4. Without a name, the string ends in a
        // semicolon.
        StringBuilder sysInfo = new StringBuilder();
        sysInfo.append("Android_OS_version_")
                .append(Build.VERSION.SDK_INT)
                .append(";");

        if (version > 0) {
            sysInfo.append("app_version_")
                    .append(version)
                    .append(";");
        }

        if (name != null) {
            sysInfo.append("app_name_")
                    .append(name);
        }

        urlSearchParams.put("feedback[text]", mFeedback);

        // With TESTING_ON set, only the text is sent.
        if (!Constants.TESTING_ON) {
            urlSearchParams.put("feedback[sys_info]", sysInfo.toString());
        }

        showPayloadContent(urlSearchParams);
        return urlSearchParams;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "feedbacks";
    }

    @Override
    public ServerResponse getServerResponse() {
        // Always returns null, so callers get no parsed result.
        printResponse();
        return null;
    }
}
