/*
 * Builds alert dialogs that share one icon and differ in their buttons, plus a custom info bubble
 * dialog. The alert methods return a configured AlertDialog.Builder rather than a dialog, so the
 * caller decides when to call show() and may still change the builder. Button labels come from
 * string resources, except in the getAlert overload that takes its own label.
 */
package com.ralnetra.android.maptox.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;

public final class DialogHelper {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder getAlert(Context context, String title, String text) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.drawable.icon_alert_dialog);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setNegativeButton(context.getResources().getString(R.string.ok), null);
        // no listener on negative button so it closes
        dialog.create();

        return dialog;
    }

    /**
     * Delegates with the app's ok string as the label, so it differs from the three-argument form
     * only in the listener run on the button.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder getAlert(Context context, String title, String text, DialogInterface.OnClickListener negativeListener) {
        return getAlert(context, title, text, negativeListener, context.getResources().getString(R.string.ok));
    }

    /**
     * Whatever its label, the button goes in the negative slot; a null listener just lets the
     * click dismiss the dialog.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder getAlert(Context context, String title, String text, DialogInterface.OnClickListener negativeListener, String negButton) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.drawable.icon_alert_dialog);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setNegativeButton(negButton, negativeListener);
        dialog.create();

        return dialog;
    }

    /**
     * Yes is the positive button and no the negative one; each listener runs on its button's
     * click, and the dialog then dismisses.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder getYesNoAlert(Context context, String title, String text, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon_alert_dialog);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(context.getResources().getString(R.string.yes), listenerYes);
        builder.setNegativeButton(context.getResources().getString(R.string.no), listenerNo);

        builder.create();

        return builder;
    }

    /**
     * The yes listener is bound to a positive button labelled with the ok string, and cancel is a
     * neutral button rather than a negative one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder getYesCancelAlert(Context context, String title, String text, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon_alert_dialog);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), listenerYes);
        builder.setNeutralButton(context.getResources().getString(R.string.cancel), listenerCancel);

        builder.create();

        return builder;
    }

    /**
     * Title and message are resource ids; the second button, though named negative, is added as
     * the neutral button, so a click handler receives BUTTON_NEUTRAL for it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog.Builder getTwoButtonAlert(Context context, int titleResource, int textResource, int positiveButtonTextResource, int negativeButtonTextResource, DialogInterface.OnClickListener listenerPositiveButton, DialogInterface.OnClickListener listenerNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon_alert_dialog);
        builder.setTitle(titleResource);
        builder.setMessage(textResource);
        builder.setPositiveButton(context.getResources().getString(positiveButtonTextResource), listenerPositiveButton);
        builder.setNeutralButton(context.getResources().getString(negativeButtonTextResource), listenerNegativeButton);

        builder.create();

        return builder;
    }

    /**
     * The dialog is themed with PopUpDialogsTheme and filled with the info_bubble layout; the
     * inflate parent is the activity's toast_layout_root view, or null if the activity has none.
     */
    public static Dialog getInfoBubble(Activity context, String text) {

        final Dialog dialog = new Dialog(context, R.style.PopUpDialogsTheme);
        //Setup the layout
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.info_bubble,
                (ViewGroup) context.findViewById(R.id.toast_layout_root));
        //get views:
        TextView textInfoBubble = (TextView) layout.findViewById(R.id.textInfoBubble);
        ImageView imageClose = (ImageView) layout.findViewById(R.id.imageClose);

        textInfoBubble.setText(text);

        dialog.setContentView(layout);

        // dialog is final so the anonymous listener can capture it and dismiss it.
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Returned unshown; the caller calls show().
        return dialog;
    }


}
