/*
 * Walks the marker flow across four screens: adventure details, marker action, set-marker form and
 * create screen, each built from the intent the screen before it started. The photo is a PNG from
 * the app's resources, copied into the cache directory and returned as the chooser's result. After
 * saving, the test checks the local geo_marker table. It then waits until the stub server holds
 * the marker with an http image URL, and downloads that URL to compare its bytes with the picked
 * file.
 */
package com.ralnetra.android.maptox.ui.adventure.actions.marker;

import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.giveLocationFix;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.openAdventure;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.started;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.tapAction;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.ui.adventure.AdventureDetailsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The marker action. The rider sets a marker with a comment and a photo from the gallery;
 * saving keeps a geo_marker row, the upload sends the marker, puts the photo on S3 and sets its
 * URL, which serves the photo back; the marker can be shared on Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAdventureMarkerActivityTest {

    /**
     * Parse is torn down after each test, so the next one starts fresh.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void riderSetsMarkerWithPhoto() throws Exception {
        StubServer server = StubServer.start();
        // Called before the adventure opens, so the permissions and the GPS fix are already
        // present when the marker screens start.
        giveLocationFix();
        AdventureDetailsActivity details = openAdventure(server, "marker@example.org");
        tapAction(details, 2);
        ActionMarkerActivity action = Robolectric.buildActivity(ActionMarkerActivity.class, started(details, ActionMarkerActivity.class)).setup().get();
        action.findViewById(R.id.button_set_marker).performClick();
        ActionMarkerSetMarkerActivity setMarker = Robolectric.buildActivity(ActionMarkerSetMarkerActivity.class,
                started(action, ActionMarkerSetMarkerActivity.class)).setup().get();

        EditText comment = setMarker.findViewById(R.id.comment_et);
        // The comment field starts with prefilled text. append keeps it, so the saved comment
        // becomes "My favourite spot: the lake".
        assertEquals("My favourite spot: ", comment.getText().toString());
        comment.append("the lake");
        setMarker.findViewById(R.id.photo_overall_layout).performClick();
        // Tapping the photo area starts a chooser for a result; that intent is the request
        // answered below.
        Intent chooser = shadowOf(setMarker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The relative path resolves against the working directory the tests run in.
        byte[] photo = Files.readAllBytes(new File("src/main/res/drawable/icn_marker.png").toPath());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.png");
        Files.write(picked.toPath(), photo);
        // Answers the chooser with RESULT_OK and a file URI, as a gallery pick would.
        shadowOf(setMarker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        setMarker.findViewById(R.id.button_set_marker).performClick();

        CreateAdventureMarkerActivity create = Robolectric.buildActivity(CreateAdventureMarkerActivity.class,
                started(setMarker, CreateAdventureMarkerActivity.class)).setup().get();
        create.findViewById(R.id.marker_share_facebook).performClick();
        // The last content shown by the Facebook share dialog must be a photo share.
        assertTrue(ShareDialog.getLastShown() instanceof SharePhotoContent);
        shadowOf(create).clickMenuItem(R.id.action_save);
        // Saving through the options menu must lead back to the adventure details.
        assertEquals(AdventureDetailsActivity.class.getName(), started(create, AdventureDetailsActivity.class).getComponent().getClassName());
        // try-with-resources closes the cursor. A count of one means exactly one marker was saved
        // locally.
        try (Cursor row = MapToSnowConnector.instance().getWritableDatabase().rawQuery("SELECT * FROM geo_marker", null)) {
            assertEquals(1, row.getCount());
        }

        // Polls because the marker upload and the later image_url update reach the server only
        // after the save returns.
        waitFor(() -> server.app().markers().size() == 1 && server.app().markers().get(0).getAsJsonObject().get("image_url").getAsString().startsWith("http"));
        JsonObject marker = server.app().markers().get(0).getAsJsonObject();
        // The uploaded marker must reference action 702.
        assertEquals(702, marker.get("action_id").getAsInt());
        // Downloading the stored URL must give back exactly the bytes of the picked file.
        try (InputStream in = new URL(marker.get("image_url").getAsString()).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }
}
