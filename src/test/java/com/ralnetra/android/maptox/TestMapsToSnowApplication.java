package com.ralnetra.android.maptox;

/**
 * The application Robolectric boots for the tests (it picks up "Test" + the manifest's application
 * class): the app's own onCreate. Robolectric boots the application again for every test in the same
 * JVM, while Parse keeps its process-wide set-up from the first boot and refuses to be set up twice;
 * everything before the Parse calls has run by then and the rest was set up by the first boot.
 */
public class TestMapsToSnowApplication extends MapsToSnowApplication {

    @Override
    public void onCreate() {
        try {
            super.onCreate();
        } catch (IllegalStateException parseAlreadyInitialized) {
            // set up by an earlier test in this JVM
        }
    }
}
