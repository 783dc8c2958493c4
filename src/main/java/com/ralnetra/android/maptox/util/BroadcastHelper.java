/*
 * Sends one value to receivers in this process through LocalBroadcastManager.
 */
package com.ralnetra.android.maptox.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

public class BroadcastHelper {

    /**
     * Every broadcast uses the action "broadcast_intent_action", so receivers register for that
     * action and tell events apart by the extra key named by event.
     */
    public static void sendLocalBroadcst(Context context, String event, Serializable value) {
        Intent intentReceiver = new Intent("broadcast_intent_action");
        intentReceiver.putExtra(event, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentReceiver);
    }
}
