package com.jalmeria.instantfeedback.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers for the library's screens.
 */
public class DisplayUtil {

    /**
     * Tints a copy of the drawable with the given colour and sets it as the view's background, so
     * other users of the same drawable resource keep their colour.
     */
    public static void changeDrawableBackgroundColor(View view, Drawable drawable, int color) {
        Drawable background = drawable.mutate();
        background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        view.setBackground(background);
    }
}
