// Stand-in for the legacy GCM client's GCMRegistrar (push registration stand-in): register stores a
// local registration id in shared preferences; nothing is contacted.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String KEY_REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** The id stored by register, or "" before. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String id = "local-" + UUID.randomUUID();
        preferences(context).edit().putString(KEY_REGISTRATION_ID, id).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
