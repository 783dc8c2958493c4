// Stand-in for the Facebook SDK's LoginButton: a plain Button whose click signs in a local identity.
//
// The identity is named by Java system properties:
//   facebook.identity.id          user id; without it a click cancels the login (onCancel)
//   facebook.identity.email       answered by the Graph /me request as "email"
//   facebook.identity.first_name  answered as "first_name"
//   facebook.identity.last_name   answered as "last_name"
//   facebook.identity.token       access token string (default "local-token-<id>")
// A completed login makes the token AccessToken.getCurrentAccessToken(), valid for 60 days.
package com.facebook.login.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginResult;

import java.util.Date;

public class LoginButton extends Button {
    private static final long VALIDITY_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private FacebookCallback<LoginResult> mCallback;
    private String[] mReadPermissions = new String[0];
    private DefaultAudience mDefaultAudience;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) {
            setText("Log in");
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void setReadPermissions(String... permissions) {
        mReadPermissions = permissions;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        mDefaultAudience = defaultAudience;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        login();
        return true;
    }

    private void login() {
        String id = System.getProperty("facebook.identity.id");
        if (TextUtils.isEmpty(id)) {
            if (mCallback != null) {
                mCallback.onCancel();
            }
            return;
        }
        String token = System.getProperty("facebook.identity.token", "local-token-" + id);
        AccessToken accessToken = new AccessToken(token, id,
                new Date(System.currentTimeMillis() + VALIDITY_MILLIS));
        AccessToken.setCurrentAccessToken(accessToken);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(accessToken));
        }
    }
}
