package com.ralnetra.android.maptox.ui;

/**
 * Told when a data query that ran off the UI thread has finished and its result can be shown.
 */
public interface IDataQueryListener {

    void onDataQueryCompleted();
}
