/*
 * Declares a single method that receives a response message string.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IDeleteAccount {
    void onDeleteResponse(String message);
}
