/*
 * Builds a Parse object that carries one Android error report, with every value stored under one
 * of the string keys declared below. configure fills the values the app can find by itself: the
 * last user id from shared preferences, the context's class, a fixed app scope, the device model
 * and the version code. The public setters add the text and method name the caller supplies. Only
 * configure sets the context, so class name and version stay unset if it is never called or is
 * given null.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Used to sent error reports
 */
@ParseClassName("AndroidErrorReport")
public class AndroidErrorReport extends ParseObject {
    /**
     * Written only by configure and read by setClassName and setCodeVersion; when it is null both
     * of them skip their key.
     */
    private Context mContext;
    /**
     * One instance is shared by every report; it is used only to read the last stored user id.
     */
    private static final SharedPreferencesManager mSharedPrefs = new SharedPreferencesManager();
    private static final String mAppVersion = "appVersion";
    private static final String mUserId = "userId";
    private static final String mStackTraceReport = "stackTraceReport";
    private static final String mCustomErrorReport = "customErrorReport";
    private static final String mDevice = "device";
    private static final String mExceptionReport = "exceptionReport";
    private static final String mJavaClassName = "javaClassName";
    private static final String mMethodName = "methodName";
    private static final String mAppScope = "appScope";

    public void configure(Context context) {
        mContext = context;

        setUserId();
        setClassName();
        setAppScope();
        setDeviceInfo();

        // The version lookup runs last, so if it throws the values already put stay on the report
        // and only appVersion is missing.
        try {
            setCodeVersion();
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setCustomErrorReport(String errorDescription) {
        this.put(mCustomErrorReport, errorDescription);
    }

    public void setExceptionReport(String errorDescription) {
        this.put(mExceptionReport, errorDescription);
    }

    public void setStackTraceReport(String errorDescription) {
        this.put(mStackTraceReport, errorDescription);
    }

    public void setMethodName(String methodName) {
        this.put(mMethodName, methodName);
    }

    private void setUserId() {
        this.put(mUserId, mSharedPrefs.getLastUserId());
    }

    private void setClassName() {
        if (null != mContext) {
            // Class.toString gives the runtime class with a "class " prefix, so an activity
            // subclass is recorded under its own name.
            this.put(mJavaClassName, mContext.getClass().toString());
        }
    }

    private void setAppScope() {
        this.put(mAppScope, "MAPtoBIKE");
    }

    private void setCodeVersion() throws PackageManager.NameNotFoundException {
        if (null != mContext) {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Stores the integer versionCode, not the version name string.
            this.put(mAppVersion, pInfo.versionCode);
        }
    }

    private void setDeviceInfo() {
        String myDeviceModel = Build.MODEL;
        this.put(mDevice, myDeviceModel);
    }

}
