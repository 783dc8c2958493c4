/*
 * Declares a single argument-less execute action for a list view row.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IListViewRowExecutor {
    void execute();
}
