/*
 * Declares a single row action that receives a quest or contest id.
 */
package com.ralnetra.android.maptox.interfaces;

public interface ISubListViewRowExecutor {
    void execute(int questOrContestId);
}
