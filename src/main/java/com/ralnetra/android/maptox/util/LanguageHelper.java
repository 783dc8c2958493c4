/*
 * Reports the device language, either as the resources configuration holds it or checked against
 * Constants.ALLOWED_LANGUAGES.
 */
package com.ralnetra.android.maptox.util;

import android.content.Context;

import com.ralnetra.android.maptox.configs.Constants;

import java.util.Locale;

public class LanguageHelper {

    /**
     * Returns the configuration locale's language code as is, without the upper-casing or fallback
     * of getCurrentLanguage.
     */
    public static String getLocaleString(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCurrentLanguage() {
        // The code is upper-cased and kept only if it matches an allowed entry ignoring case;
        // otherwise "US" is returned.
        String userLanguage = Locale.getDefault().getLanguage().toUpperCase();
        if (!containLanguage(userLanguage)) {
            userLanguage = "US";
        }
        return userLanguage;
    }

    private static boolean containLanguage(String locale) {
        for (int i = 0; i < Constants.ALLOWED_LANGUAGES.length; i++) {
            if (Constants.ALLOWED_LANGUAGES[i].equalsIgnoreCase(locale)) {
                return true;
            }
        }
        return false;
    }
}
