/*
 * Keeps one static state for a feedback SDK: a local database, cached colours, the server session
 * and a client built from a remote config. init saves the settings into row 1 of the app settings
 * table and seeds colours and categories from app resources. It then starts an asynchronous chain
 * in which each callback starts the next step: config, then the request client, authentication,
 * colours, categories, and finally bigSync, which posts unsent feedback and starts image uploads.
 * The public feedback and user methods use the daoSession, client, userId and sessionToken fields
 * that this chain fills in, so they depend on init having run first.
 */
package com.jalmeria.instantfeedback.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.jalmeria.instantfeedback.R;
import com.jalmeria.instantfeedback.model.Authenticate;
import com.jalmeria.instantfeedback.model.Category;
import com.jalmeria.instantfeedback.model.Colors;
import com.jalmeria.instantfeedback.model.generatedDao.DaoMaster;
import com.jalmeria.instantfeedback.model.generatedDao.DaoSession;
import com.jalmeria.instantfeedback.model.generatedDao.MIFAppSettings;
import com.jalmeria.instantfeedback.model.generatedDao.MIFAppSettingsDao;
import com.jalmeria.instantfeedback.model.generatedDao.MIFCategory;
import com.jalmeria.instantfeedback.model.generatedDao.MIFCategoryDao;
import com.jalmeria.instantfeedback.model.generatedDao.MIFFeedback;
import com.jalmeria.instantfeedback.model.generatedDao.MIFFeedbackDao;
import com.jalmeria.instantfeedback.model.generatedDao.MIFLocalizedCategory;
import com.jalmeria.instantfeedback.model.generatedDao.MIFLocalizedCategoryDao;
import com.jalmeria.instantfeedback.model.generatedDao.MIFUser;
import com.jalmeria.instantfeedback.model.generatedDao.MIFUserDao;
import com.jalmeria.instantfeedback.network.AmazonS3Uploader;
import com.jalmeria.instantfeedback.network.ConfigRequestClient;
import com.jalmeria.instantfeedback.network.MIFRequestClient;
import com.jalmeria.instantfeedback.network.ServiceGenerator;
import com.jalmeria.instantfeedback.receiver.NetworkChangeReceiver;
import com.jalmeria.instantfeedback.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

public class InstantFeedbackManager {
    /**
     * Server-side user id from the last successful authentication. It is 0 until then, and it is
     * sent with every colour, feedback and user request.
     */
    private static int userId;
    /**
     * True from the start of init until the chain stops, so that init calls made in between are
     * ignored.
     */
    private static boolean initialSyncRunning = false;
    /**
     * Reset to false by init. It is set to true only when the config request fails or returns an
     * error body, or when bigSync finishes.
     */
    private static boolean initialSyncOver;
    /**
     * Null until the first authentication answers with 200. postFeedback and updateUser send "" in
     * its place.
     */
    private static String sessionToken;
    /**
     * Always the application context, so this static field holds no Activity.
     */
    private static Context mContext;
    private static NetworkChangeReceiver receiver;
    /**
     * Class of the context passed to the most recent init that got past the running check.
     */
    private static Class starterActivity;
    /**
     * Created by initDatabase. Every database method here dereferences it, so nothing that touches
     * the database may run before init.
     */
    private static DaoSession daoSession;
    /**
     * The three colours are "#RRGGBB" strings that mirror color1 to color3 of settings row 1. They
     * are null until addDefaultColors or convertToHexAndSave sets them.
     */
    private static String basicColour;
    private static String darkenBasicColour;
    private static String lightenBasicColour;
    /**
     * Null until the config response names the API base URL. postFeedback and updateUser skip
     * their request while it is null.
     */
    private static MIFRequestClient client;
    /**
     * Application key from the last init. It is sent with the outdated-version reports.
     */
    private static String apiKey;
    // A user update refused with 401, sent again once the new authentication has brought a token.
    private static MIFUser userAwaitingToken;

    public static boolean isInitialSyncOver() {
        return initialSyncOver;
    }

    public static Class getStartActivity() {
        return starterActivity;
    }

    /**
     * External user id 0 means that no external user is set. authenticate then reuses the first
     * stored user, if there is one.
     */
    public static void init(Context context, String applicationKey, String s3BucketCredentials, String s3BucketName, String s3FolderName) {
        init(context, applicationKey, s3BucketCredentials, s3BucketName, s3FolderName, 0);
    }

    /**
     * The order of steps matters: the database must exist before the settings are written, and row
     * 1 must exist before addDefaultColors reads it. Network work starts only at the last step.
     */
    public static void init(Context context, String api_key, String s3BucketCredentials, String s3BucketName, String s3FolderName, int externalUserID) {
        // Calls made while a sync is already running are ignored. The flag is cleared when a step
        // fails or gets an error status, and at the end of bigSync.
        if (!initialSyncRunning) {
            initialSyncRunning = true;
            initialSyncOver = false;
            // Keeping the application context stops the static field from holding the calling
            // screen.
            mContext = context.getApplicationContext();
            starterActivity = context.getClass();
            apiKey = api_key;

            // The context passed in is used here; greenDAO-style helpers keep their own reference
            // as needed.
            initDatabase(context);
            initBroadcastReceiver();
            updateAppSettings(api_key, s3BucketCredentials, s3BucketName, s3FolderName, externalUserID);

            addDefaultColors(context);
            addDefaultCategories(context);
            // Returns at once. The rest of the sync runs in the Retrofit callbacks below.
            getServerEndpoint();
        }
    }

    private static void initBroadcastReceiver() {
        // Registered once, on the application context, so a later init from another screen adds
        // no second receiver and keeps no screen.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkChangeReceiver();
            mContext.registerReceiver(receiver, filter);
        }
    }

    private static void initDatabase(Context context) {
        // Opens the SQLite database "MIF-DB", creating it if it does not exist, and opens one DAO
        // session that every later step shares.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "MIF-DB", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Settings live in a single row with id 1. Each init overwrites the key, the S3 fields and the
     * external id, and keeps the other stored values.
     */
    private static void updateAppSettings(String api_key, String s3BucketCredentials, String s3BucketName, String s3FolderName, int externalUserID) {
        MIFAppSettingsDao appSettingsDao = daoSession.getMIFAppSettingsDao();
        MIFAppSettings appSettings = null;
        try {
            // A load error is swallowed and handled like a missing row, which leads to inserting a
            // fresh one.
            appSettings = appSettingsDao.loadByRowId(1L);
        } catch (Exception ignored) {
        }

        if (appSettings != null) {
            appSettings.setApplicationKey(api_key);
            appSettings.setS3BucketCredentials(s3BucketCredentials);
            appSettings.setS3BucketName(s3BucketName);
            appSettings.setS3FolderName(s3FolderName);
            appSettings.setCurrentUserExternalID(externalUserID);
            appSettingsDao.update(appSettings);
        } else {
            // The three empty strings sit between the key and the external id. addDefaultColors
            // fills the colours when color1 is empty.
            MIFAppSettings newAppSettings = new MIFAppSettings(1L, api_key, "", "", "", externalUserID, s3BucketCredentials, s3BucketName, s3FolderName);
            appSettingsDao.insertOrReplace(newAppSettings);
        }
    }

    /**
     * On first use (color1 still empty) it stores the theme colours from resources. Otherwise it
     * only loads the stored colours, which may come from the server, into the static fields.
     */
    private static void addDefaultColors(Context context) {
        int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        int colorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);

        MIFAppSettingsDao mifAppSettingsDao = daoSession.getMIFAppSettingsDao();
        MIFAppSettings appSettings = null;
        try {
            appSettings = mifAppSettingsDao.loadByRowId(1L);
        } catch (Exception ignored) {
        }
        // If row 1 is missing, the colour fields keep their old values. updateAppSettings normally
        // creates the row just before this.
        if (appSettings != null) {
            if (appSettings.getColor1().equals("")) {
                convertToHexAndSave(colorPrimary, colorPrimaryDark, colorAccent);
            } else {
                basicColour = appSettings.getColor1();
                darkenBasicColour = appSettings.getColor2();
                lightenBasicColour = appSettings.getColor3();
            }
        }
    }

    /**
     * Seeds categories from the bundled asset only while the category table is empty, so that
     * categories can be shown before the server list arrives. The server list replaces them later.
     */
    private static void addDefaultCategories(Context context) {
        MIFCategoryDao categoryDao = daoSession.getMIFCategoryDao();
        MIFLocalizedCategoryDao localizedCategoryDao = daoSession.getMIFLocalizedCategoryDao();

        if (categoryDao.loadAll().size() <= 0) {
            String json = "";
            try {
                InputStream is = context.getAssets().open("defaultCategories.json");
                // The buffer is sized with available() and filled with a single read before being
                // decoded as UTF-8.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // An empty string is left when the asset could not be read; in that case nothing is
            // inserted.
            if (!json.equals("")) {
                Type listType = new TypeToken<ArrayList<Category>>() {
                }.getType();
                ArrayList<Category> defaultCategories = new GsonBuilder().create().fromJson(String.valueOf(json), listType);
                insertCategoriesToDatabase(defaultCategories, categoryDao, localizedCategoryDao);
            }
        }
    }

    // Get Server endpoint url
    public static void getServerEndpoint() {
        // A system property of that name, when set, replaces the default config URL from
        // Constants.
        ConfigRequestClient configClient = ServiceGenerator.createService(ConfigRequestClient.class, System.getProperty("maptox.server.url", Constants.CONFIG_JSON_URL));
        Call<JsonElement> getConfigCall = configClient.getConfig();
        getConfigCall.enqueue(getConfigCallback);
    }

    /**
     * Handles the config JSON, which has objects "api_version", "end_points" and "sdk_version". It
     * builds the client and then continues to authenticate.
     */
    static Callback<JsonElement> getConfigCallback = new Callback<JsonElement>() {
        @Override
        public void onResponse(Response<JsonElement> response, Retrofit retrofit) {
            // A null response leaves both flags as they are, with the sync still marked as
            // running.
            if (response != null) {
                if (response.body() != null) {
                    JsonObject jsonResponse = response.body().getAsJsonObject();
                    JsonElement apiVersionJson = jsonResponse.get("api_version");
                    JsonElement endPointsJson = jsonResponse.get("end_points");
                    JsonElement sdkVersionJson = jsonResponse.get("sdk_version");

                    // The number is read through the element's text. For example, "min": 1.2 gives
                    // 1.2F, and since 1.0F < 1.2F the outdated report below is sent. A value of
                    // 1.0 or lower sends nothing.
                    float minSupportedBackendVersion = Float.parseFloat(((JsonObject) apiVersionJson).get("min").toString());
                    float currentBackendVersion = Float.parseFloat(((JsonObject) apiVersionJson).get("min").toString());

                    Class<MIFRequestClient> requestClientClass = MIFRequestClient.class;
                    // The base URL for API version 1 is stored under key "1". This replaces any
                    // client built earlier. It is built before the reports below, which send
                    // through it (on the first init there is no client before this).
                    String baseUrl = ((JsonObject) endPointsJson).get(String.valueOf(1)).getAsString();
                    client = ServiceGenerator.createService(requestClientClass, baseUrl);

                    // Report an outdated SDK version to the backend
                    if (1.0F < minSupportedBackendVersion ||
                            1.0F < currentBackendVersion) {
                        // Sent asynchronously: this callback runs on the main thread, where a
                        // blocking call is not allowed. Config handling continues at once, and
                        // deprecatedReportCallback only logs a failure.
                        client.deprecatedSendEmail(apiKey, 1.0F).enqueue(deprecatedReportCallback);
                    }

                    // For example, "latest": 1.1 with "update": [0.9] sends a report because 1.0F
                    // < 1.1F. An update list containing 1.0 sends one whatever the latest value
                    // is.
                    float latestAppVersion = Float.parseFloat(((JsonObject) sdkVersionJson).get("latest").toString());
                    JsonArray versionsToUpdate = ((JsonObject) sdkVersionJson).getAsJsonArray("update");

                    // This check is separate from the API check above, so a single config response
                    // can lead to two reports.
                    if (versionsToUpdate.contains(new JsonPrimitive(Float.valueOf(1.0F))) || 1.0F < latestAppVersion) {
                        client.deprecatedSendEmail(apiKey, 1.0F).enqueue(deprecatedReportCallback);
                    }

                    // Called only after the client exists, because every authenticate path sends
                    // through it.
                    authenticate();
                } else if (response.errorBody() != null) {
                    // An error status ends the sync as a failed request does.
                    initialSyncRunning = false;
                    // Ends the sync in the same way as onFailure below, so the next init starts
                    // the whole chain again.
                    initialSyncOver = true;
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Timber.d(t.getMessage());
            initialSyncRunning = false;
            initialSyncOver = true;
        }
    };

    // Outdated-version report: nothing waits for its answer, a failure is only logged.
    static Callback<JsonElement> deprecatedReportCallback = new Callback<JsonElement>() {
        @Override
        public void onResponse(Response<JsonElement> response, Retrofit retrofit) {
        }

        @Override
        public void onFailure(Throwable t) {
            Timber.e(t.getMessage());
        }
    };

    // Authenticate
    private static void authenticate() {
        // Picks which user to authenticate. It reuses a stored server user id when one matches,
        // and otherwise asks the server for a new user.
        MIFAppSettings appSettings = daoSession.getMIFAppSettingsDao().loadByRowId(1);
        int currentUserExternalID = appSettings.getCurrentUserExternalID();

        // With an external id set, the stored user carrying that same external id is looked up.
        // unique() throws when there is more than one match; that error is swallowed and handled
        // as no match.
        if (currentUserExternalID != 0) {
            MIFUser user = null;
            try {
                user = daoSession.getMIFUserDao().queryBuilder().where(
                        MIFUserDao.Properties.ExternalUserID.eq(currentUserExternalID)
                ).unique();
            } catch (Exception ignored) {
            }

            if (user != null) {
                // A known user is authenticated with the key and its stored server id, so the
                // server keeps the same identity.
                Call<Authenticate> authenticateCall = client.authenticateApikeyUserid(appSettings.getApplicationKey(), user.getUserID());
                authenticateCall.enqueue(authenticateCallback);
            } else {
                // With no matching stored user, only the key is sent, and
                // authenticateAndSaveCallback stores the user that the server returns.
                Call<Authenticate> authenticateAndSaveCall = client.authenticateApikey(appSettings.getApplicationKey());
                authenticateAndSaveCall.enqueue(authenticateAndSaveCallback);
            }
        } else {
            MIFUser userWithoutExternalID = null;
            try {
                // When the user table is empty, get(0) throws; the error is caught and leaves
                // null, which leads to a key-only authentication.
                userWithoutExternalID = daoSession.getMIFUserDao().loadAll().get(0);
            } catch (Exception e) {
            }

            if (userWithoutExternalID != null) {
                Call<Authenticate> authenticateCall = client.authenticateApikeyUserid(appSettings.getApplicationKey(), userWithoutExternalID.getUserID());
                authenticateCall.enqueue(authenticateCallback);
            } else {
                Call<Authenticate> authenticateAndSaveCall = client.authenticateApikey(appSettings.getApplicationKey());
                authenticateAndSaveCall.enqueue(authenticateAndSaveCallback);
            }
        }
    }

    /**
     * Shared by every re-authentication after a 401 from colours, categories, feedback or user
     * requests. It resumes the chain at colours, so categories and bigSync then run again.
     */
    static Callback<Authenticate> authenticateCallback = new Callback<Authenticate>() {
        @Override
        public void onResponse(Response<Authenticate> response, Retrofit retrofit) {
            // On 200 the token and user id are cached in static fields, and colour loading starts.
            // Any other status is logged and ends the sync, so the next init starts it again.
            if (HttpURLConnection.HTTP_OK == response.code()) {
                sessionToken = response.body().getSession_token();
                userId = response.body().getUser_id();
                // This runs before getColors so that a user update held back by a 401 goes out
                // with the new token.
                resendUserAwaitingToken();
                getColors();
            } else {
                Timber.d(response.message());
                initialSyncRunning = false;
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Timber.d(t.getMessage());
            initialSyncRunning = false;
        }
    };

    /**
     * Used when no stored user matched. On 200 it saves the new user before going on in the same
     * way as authenticateCallback.
     */
    static Callback<Authenticate> authenticateAndSaveCallback = new Callback<Authenticate>() {
        @Override
        public void onResponse(Response<Authenticate> response, Retrofit retrofit) {
            if (HttpURLConnection.HTTP_OK == response.code()) {
                // The row key is the server user id, and the current external id is stored with
                // it. The next authenticate can then find this user, and insertOrReplace
                // overwrites an earlier row with the same id.
                MIFUser authenticatedUser = new MIFUser(Long.valueOf(response.body().getUser_id()));
                MIFAppSettings appSettings = daoSession.getMIFAppSettingsDao().loadByRowId(1L);
                authenticatedUser.setExternalUserID(appSettings.getCurrentUserExternalID());
                daoSession.getMIFUserDao().insertOrReplace(authenticatedUser);

                sessionToken = response.body().getSession_token();
                userId = response.body().getUser_id();
                resendUserAwaitingToken();
                getColors();
            } else {
                Timber.d(response.message());
                initialSyncRunning = false;
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Timber.d(t.getMessage());
            initialSyncRunning = false;
        }
    };

    // Get colors
    private static void getColors() {
        // Needs the userId and sessionToken set by the authentication callbacks.
        Call<Colors> getColorsCall = client.getColors(userId, sessionToken);
        getColorsCall.enqueue(getColorsCallback);
    }

    /**
     * On 401 the flag stays set while authenticate runs again, which keeps init calls ignored
     * until the retried chain ends.
     */
    static Callback<Colors> getColorsCallback = new Callback<Colors>() {
        @Override
        public void onResponse(Response<Colors> response, Retrofit retrofit) {
            if (HttpURLConnection.HTTP_OK == response.code()) {
                Colors colors = response.body();
                // Server colours replace the resource defaults in both the static fields and
                // settings row 1.
                convertToHexAndSave(colors.getBasicColour(), colors.getDarkenBasicColour(), colors.getLightenBasicColour());
                getCategories();
            } else if (HttpURLConnection.HTTP_UNAUTHORIZED == response.code()) {
                authenticate();
            } else {
                Timber.d(response.message());
                initialSyncRunning = false;
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Timber.d(t.getMessage());
            initialSyncRunning = false;
        }
    };

    public static int getUserId() {
        return userId;
    }

    public static String getBasicColour() {
        return basicColour;
    }

    public static String getDarkenBasicColour() {
        return darkenBasicColour;
    }

    public static String getLightenBasicColour() {
        return lightenBasicColour;
    }

    /**
     * The mask drops the alpha byte before formatting. For example, 0xFF3F51B5 gives 0x3F51B5,
     * which is formatted as "#3F51B5".
     */
    private static void convertToHexAndSave(int colorPrimary, int colorPrimaryDark, int colorAccent) {
        String basicHexColour = String.format("#%06X", (0xFFFFFF & colorPrimary));
        String darkenBasicHexColour = String.format("#%06X", (0xFFFFFF & colorPrimaryDark));
        String lightenBasicHexColour = String.format("#%06X", (0xFFFFFF & colorAccent));

        MIFAppSettingsDao appSettingsDao = daoSession.getMIFAppSettingsDao();
        MIFAppSettings appSettings = null;
        try {
            appSettings = appSettingsDao.loadByRowId(1L);
        } catch (Exception ignored) {
        }
        // If there is no settings row, neither the static fields nor the database are changed.
        if (appSettings != null) {
            basicColour = basicHexColour;
            appSettings.setColor1(basicColour);
            darkenBasicColour = darkenBasicHexColour;
            appSettings.setColor2(darkenBasicColour);
            lightenBasicColour = lightenBasicHexColour;
            appSettings.setColor3(lightenBasicColour);
            appSettingsDao.update(appSettings);
        }
    }

    // Get categories
    private static void getCategories() {
        // Unlike the colours call, this request passes no user id or token.
        Call<ArrayList<Category>> getCategoriesCall = client.getCategories();
        getCategoriesCall.enqueue(getCategoriesCallback);
    }

    /**
     * On 200 both category tables are emptied before the server list is inserted, so the seeded
     * defaults and any categories the server dropped disappear. bigSync follows.
     */
    static Callback<ArrayList<Category>> getCategoriesCallback = new Callback<ArrayList<Category>>() {
        @Override
        public void onResponse(Response<ArrayList<Category>> response, Retrofit retrofit) {
            if (HttpURLConnection.HTTP_OK == response.code()) {
                MIFCategoryDao categoryDao = daoSession.getMIFCategoryDao();
                MIFLocalizedCategoryDao localizedCategoryDao = daoSession.getMIFLocalizedCategoryDao();
                categoryDao.deleteAll();
                localizedCategoryDao.deleteAll();

                insertCategoriesToDatabase(response.body(), categoryDao, localizedCategoryDao);

                bigSync();
            } else if (HttpURLConnection.HTTP_UNAUTHORIZED == response.code()) {
                authenticate();
            } else {
                Timber.d(response.message());
                initialSyncRunning = false;
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Timber.d(t.getMessage());
            initialSyncRunning = false;
        }
    };

    /**
     * Writes one category row per entry, plus one localized row for each key in its title
     * translations. Titles and descriptions are paired by position in the two maps, not by key.
     */
    private static void insertCategoriesToDatabase(ArrayList<Category> categories, MIFCategoryDao categoryDao, MIFLocalizedCategoryDao localizedCategoryDao) {
        for (Category category : categories) {
            MIFCategory categoryRecord = new MIFCategory(Long.valueOf(category.getId()), category.getIcon(), category.getCreated_at(), category.getUpdated_at(), category.isDefault());
            categoryDao.insertOrReplace(categoryRecord);

            Type mapType = new TypeToken<LinkedHashMap<String, String>>() {
            }.getType();

            JsonObject titleTranslations = category.getTitle_translations().getAsJsonObject();
            // A LinkedHashMap keeps the key order of the JSON. For example, titles
            // {"en":"Road","de":"Straße"} give the en row at index 0 and the de row at index 1.
            LinkedHashMap<String, String> titleTranslationsMap = new Gson().fromJson(titleTranslations, mapType);

            JsonObject descriptionTranslations = category.getDescription_translations().getAsJsonObject();
            LinkedHashMap<String, String> descriptionTranslationsMap = new Gson().fromJson(descriptionTranslations, mapType);

            // The description map needs at least as many entries as the title map, or indexing the
            // description keys at i throws.
            for (int i = 0; i < titleTranslationsMap.size(); i++) {
                // The id is one more than the current row count. After the deleteAll in
                // getCategoriesCallback the rows are numbered 1, 2, 3 and so on.
                MIFLocalizedCategory localizedCategoryRecord = new MIFLocalizedCategory(localizedCategoryDao.count() + 1);

                localizedCategoryRecord.setTitle(titleTranslationsMap.get(titleTranslationsMap.keySet().toArray()[i]));
                localizedCategoryRecord.setDesc(descriptionTranslationsMap.get(descriptionTranslationsMap.keySet().toArray()[i]));
                localizedCategoryRecord.setCategoryID((long) category.getId());
                // The locale is taken from the title key, so a description stored at the same
                // index is filed under that locale.
                localizedCategoryRecord.setLocale(titleTranslationsMap.keySet().toArray()[i].toString());

                localizedCategoryDao.insertOrReplace(localizedCategoryRecord);
            }
        }
    }

    /**
     * Makes two passes over one snapshot of the feedback table. The first posts every dirty
     * record, and the second starts uploads for records that have a local image but no remote URL.
     */
    private static void bigSync() {
        final MIFFeedbackDao feedbackDao = daoSession.getMIFFeedbackDao();
        List<MIFFeedback> feedbackList = feedbackDao.loadAll();
        for (final MIFFeedback feedback : feedbackList) {
            if (feedback.getDirty()) {
                // Each dirty record gets its own request. The requests run in parallel and are not
                // ordered.
                Call<JsonElement> postFeedbackCall = client.postFeedback(userId, sessionToken, feedback.getLongitude(), feedback.getLatitude(),
                        feedback.getAltitude(), feedback.getMarkedAt(), feedback.getDetails(), feedback.getComment(), feedback.getRemoteImageURL(), feedback.getCategoryID()
                );
                postFeedbackCall.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Response<JsonElement> response, Retrofit retrofit) {
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            updateFeedbackWithServerResponse(feedback, response);
                            // updateFeedbackWithServerResponse has already saved the record; this
                            // saves the same object again.
                            feedbackDao.update(feedback);
                        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == response.code()) {
                            // A 401 restarts authentication, which runs colours, categories and
                            // bigSync again. The record stays dirty, so it is posted on that later
                            // pass.
                            authenticate();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Timber.d(t.getMessage());
                    }
                });
            }
        }


        for (final MIFFeedback feedback : feedbackList) {
            // An empty remote URL with a local path means that the image has not been uploaded
            // yet.
            if (feedback.getRemoteImageURL().equals("") && feedback.getLocalImageURL() != null) {
                AmazonS3Uploader amazonS3Uploader = new AmazonS3Uploader(mContext, daoSession, feedback);
                amazonS3Uploader.upload();
            }
        }

        // Set as soon as the requests and uploads have been started, without waiting for their
        // results.
        initialSyncRunning = false;
        initialSyncOver = true;
    }


    // PUT PHOTO URL to feedback record
    static Callback<JsonElement> updateFeedbackUrlCallback = new Callback<JsonElement>() {
        @Override
        public void onResponse(Response<JsonElement> response, Retrofit retrofit) {
            if (HttpURLConnection.HTTP_OK == response.code()) {
                Timber.d(response.body().toString());
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Timber.d(t.getMessage());
        }
    };

    /**
     * Sends an image URL for a server feedback id. Unlike postFeedback it does not check client,
     * so it must be called only after the config response has built one.
     */
    public static void putFeedbackExternalUrl(int aFeedbackID, String aExternalUrl) {
        Call<JsonElement> putFeedbackCall = client.updateFeedbackUrl(userId, aFeedbackID, sessionToken, aExternalUrl);
        putFeedbackCall.enqueue(updateFeedbackUrlCallback);
    }

    /**
     * Copies the server fields into the record: it clears dirty, then sets id, user_id, api_key_id
     * and the two timestamps. It saves the record and starts an image upload if the record has a
     * local image.
     */
    private static void updateFeedbackWithServerResponse(MIFFeedback feedback, Response<JsonElement> response) {
        MIFFeedbackDao feedbackDao = daoSession.getMIFFeedbackDao();
        feedback.setDirty(false);
        feedback.setFeedbackID(((JsonObject) response.body()).get("id").getAsInt());
        feedback.setUserID(((JsonObject) response.body()).get("user_id").getAsLong());
        feedback.setApiKeyID(((JsonObject) response.body()).get("api_key_id").getAsInt());
        String createdAt = ((JsonObject) response.body()).get("created_at").getAsString();
        String updatedAt = ((JsonObject) response.body()).get("updated_at").getAsString();
        // The 'Z' is matched as a literal and means UTC, so times are read in UTC. An example input
        // is "2016-03-01T10:15:30.123Z".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If a date cannot be parsed, the error is logged, both dates may be left unchanged, and
        // the record is still saved.
        try {
            Date createdAtDate = formatter.parse(createdAt);
            feedback.setCreatedAt(createdAtDate);
            Date updatedAtDate = formatter.parse(updatedAt);
            feedback.setUpdatedAt(updatedAtDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        feedbackDao.update(feedback);
        // The upload gets the record after the save above, so it already carries the server
        // feedback id.
        if (feedback.getLocalImageURL() != null) {
            AmazonS3Uploader amazonS3Uploader = new AmazonS3Uploader(mContext, daoSession, feedback);
            amazonS3Uploader.upload();
        }
    }

    /**
     * The local id is one more than the row count; for example, three stored rows give id 4.
     * userId is 0 if authentication has not finished yet. The record is saved before posting, so
     * it stays stored if the post fails.
     */
    public static void insertFeedbackToDb(MIFFeedback feedback) {
        MIFFeedbackDao feedbackDao = daoSession.getMIFFeedbackDao();
        long currentRecordId = feedbackDao.count() + 1;
        feedback.setId(currentRecordId);
        feedback.setUserID((long) userId);
        feedbackDao.insertOrReplace(feedback);
        postFeedback(feedback);
    }

    /**
     * Does nothing when no client exists yet. The record then remains only in the database, and
     * bigSync posts it later if it is dirty.
     */
    public static void postFeedback(final MIFFeedback feedback) {
        if (client != null) {
            Call<JsonElement> postFeedbackCall = client.postFeedback(userId, sessionToken == null ? "" : sessionToken, feedback.getLongitude(), feedback.getLatitude(),
                    feedback.getAltitude(), feedback.getMarkedAt(), feedback.getDetails(), feedback.getComment(), feedback.getRemoteImageURL(), feedback.getCategoryID()
            );
            postFeedbackCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Response<JsonElement> response, Retrofit retrofit) {
                    // Only a 200 is handled. Any other status leaves the record as it is.
                    if (HttpURLConnection.HTTP_OK == response.code()) {
                        updateFeedbackWithServerResponse(feedback, response);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.d(t.getMessage());
                }
            });
        }
    }

    /**
     * Looks up the stored user whose server id equals the current userId. If there is none,
     * nothing is saved or sent.
     */
    public static void updateUserInDb(String userEmail, boolean acceptedTerms) {
        MIFUserDao userDao = daoSession.getMIFUserDao();
        MIFUser user = userDao.queryBuilder().where(
                MIFUserDao.Properties.UserID.eq(userId)
        ).unique();
        if (user != null) {
            user.setEmail(userEmail);
            user.setAcceptedTerms(acceptedTerms);
            userDao.update(user);
            updateUser(user);
        }
    }

    /**
     * Resends at most once per refusal. The field is cleared right after the call is enqueued, and
     * because the answer arrives later, a fresh 401 can set it again.
     */
    private static void resendUserAwaitingToken() {
        if (userAwaitingToken != null) {
            updateUser(userAwaitingToken);
            userAwaitingToken = null;
        }
    }

    /**
     * Sends the email and terms flag for the current userId. When no client exists the update
     * stays local only.
     */
    private static void updateUser(final MIFUser user) {
        if (client != null) {
            Call<JsonElement> updateUserCall = client.updateUser(userId, sessionToken == null ? "" : sessionToken, user.getEmail(), user.getAcceptedTerms());
            updateUserCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Response<JsonElement> response, Retrofit retrofit) {
                    // Only 401 is handled: authenticate again, and resend once that brings a new
                    // token. All other responses are ignored.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == response.code()) {
                        // The user is kept here until an authentication callback gets a 200 and
                        // resends it.
                        userAwaitingToken = user;
                        authenticate();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.d(t.getMessage());
                }
            });
        }
    }
}
