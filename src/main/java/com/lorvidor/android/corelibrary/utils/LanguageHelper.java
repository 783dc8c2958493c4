/*
 * Reads language codes: the locale language from a context's resource configuration, or the device
 * default language, upper-cased and returned only when Constants.ALLOWED_LANGUAGES holds it,
 * ignoring case.
 */
package com.lorvidor.android.corelibrary.utils;

import android.content.Context;

import com.lorvidor.android.corelibrary.configs.Constants;

import java.util.Locale;

public class LanguageHelper {

    public static String getLocaleString(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

    public static String getCurrentLanguage() {
        final String userLanguage = Locale.getDefault().getLanguage().toUpperCase();

        if (containLanguage(userLanguage)) {
            return  userLanguage;
        } else {
            // Any language not in the list falls back to "US".
            return  "US";
        }
    }

    private static boolean containLanguage(String locale) {
        for (int i = 0; i <  Constants.ALLOWED_LANGUAGES.length; i++) {
            if (Constants.ALLOWED_LANGUAGES[i].equalsIgnoreCase(locale)) {
                return true;
            }
        }

        return false;
    }
}
