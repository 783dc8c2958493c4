/*
 * A platform progress dialog that every constructor sets up with the app's loading animation as
 * its indeterminate drawable. The message is the loading string, unless a message is passed in.
 */
package com.ralnetra.android.maptox.widgets;

import android.content.Context;

import com.ralnetra.android.maptox.R;

public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setIndeterminateDrawable(context.getResources().getDrawable(R.anim.loading_animation));
        setMessage(context.getText(R.string.loading));
    }

    public ProgressDialog(Context context, CharSequence message) {
        super(context);
        setIndeterminateDrawable(context.getResources().getDrawable(R.anim.loading_animation));
        setMessage(message);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        setIndeterminateDrawable(context.getResources().getDrawable(R.anim.loading_animation));
        setMessage(context.getText(R.string.loading));
    }
}
