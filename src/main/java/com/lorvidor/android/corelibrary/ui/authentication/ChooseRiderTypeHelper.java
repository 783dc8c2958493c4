package com.lorvidor.android.corelibrary.ui.authentication;

import android.view.View;

/**
 * Static-only helper; its single method leaves the passed view untouched.
 */
public class ChooseRiderTypeHelper {

    /**
     * Does nothing by default.
     *
     * @param view
     */
    public static void initRiderTypeOptions(View view) {

    }



}
