/*
 * Declares a single method that receives the id of a clicked message.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IRegisterLoginPostAction {
    void onMessageClick(int messageId);
}
