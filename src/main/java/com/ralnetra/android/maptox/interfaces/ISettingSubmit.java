package com.ralnetra.android.maptox.interfaces;

/**
 * Used to finalize setting  submit
 */

public interface ISettingSubmit {
    /**
     * Receives whether the setting submission went through.
     */
    void onSettingSubmit(boolean onSettingSubmit);
}
