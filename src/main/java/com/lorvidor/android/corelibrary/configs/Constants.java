package com.lorvidor.android.corelibrary.configs;

/**
 * Constants shared by the apps built on the core library; each app's own Constants extends this
 * class and hides the values it sets differently.
 */
public class Constants {

    public static final String LANGUAGE_DE = "DE";
    public static final String LANGUAGE_FR = "FR";

    /**
     * The languages the core library's texts and server requests are offered in. Anything else
     * falls back to the default ("US") in LanguageHelper.
     */
    public static String[] ALLOWED_LANGUAGES = new String[] { LANGUAGE_DE, LANGUAGE_FR };
}
