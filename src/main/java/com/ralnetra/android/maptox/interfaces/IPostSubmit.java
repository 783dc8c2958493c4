package com.ralnetra.android.maptox.interfaces;

/**
 * Used to finalize submit
 */

public interface IPostSubmit {
    /**
     * Reports whether the post was uploaded, together with its post id.
     */
    void onPostSubmit(boolean uploaded, long postId);
}
