// Stand-in for the Facebook SDK's FacebookSdk (sign-in and sharing stand-in; nothing is contacted).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }
}
