/*
 * Declares a single method that receives the boolean result of a sync.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IPostSyncExecutor {
    void postSyncExecute(boolean syncResult);
}
