package com.ralnetra.android.maptox.facebook;

import android.app.Activity;

import com.facebook.AccessToken;

// Interface to allow specifying bits needed to perform an operation that requires Facebook connected.
public interface IFacebookOperation {
    /**
     * Permissions the operation requires before it runs.
     */
    String[] getRequiredPermissions();
    boolean askForPublish();
    void executeOperation(AccessToken accessToken);
    void onError(String errorMessage, Activity activity);
}
