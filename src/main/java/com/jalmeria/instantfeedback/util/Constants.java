/*
 * App-wide constants: version numbers, the database name, an intent extra key, the default
 * categories asset name, several service URLs and the settings row key.
 */
package com.jalmeria.instantfeedback.util;

public class Constants {
    public static final float CURRENT_APP_VERSION = 1.0f;
    public static final float CURRENT_API_VERSION = 1.0f;

    public static final String DATABASE_NAME = "MIF-DB";

    public static final String EXTRA_CATEGORY_ID_KEY = "CATEGORY_ID";

    public static final String DEFAULT_CATEGORIES_JSON_FILE = "defaultCategories.json";
    public static final String TERMS_AND_CONDITIONS_URL = "http://legal.example/agb.html";

    public static final String CONFIG_JSON_URL = "https://settings.example/ifb.json";
    public static final String GOOGLE_ELEVATION_URL = "https://maps.googleapis.com";
    public static final String STAGING_BASE_URL = "https://api-test.example/v1/";

    /**
     * AmazonS3Uploader loads the settings row under this key.
     */
    public static final long APP_SETTINGS_ROW_ID = 1;
}
