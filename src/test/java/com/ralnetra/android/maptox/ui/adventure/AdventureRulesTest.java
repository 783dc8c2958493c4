/*
 * Checks rules of the adventure action list through AdventureDetailsActivity. In a try-out
 * session, tapping the invite action at position 1 shows a toast. With no active network, the same
 * tap opens NoInternetConnectionActivity. A marker saved while the server URL points at an
 * unreachable address stays local without a server id. Once the URL and network are restored, a
 * sync from the list's last row uploads it to the StubServer and the local row gets a server id.
 */
package com.ralnetra.android.maptox.ui.adventure;

import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.giveLocationFix;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.openAdventure;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.started;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.tapAction;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.manager.DownloadAdventuresManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.adventure.actions.marker.CreateAdventureMarkerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Rules of the adventure actions: guests may not invite; offline, no invitation screen; a marker saved while the server is out of reach is sent by the next sync. */
@RunWith(RobolectricTestRunner.class)
public class AdventureRulesTest {

    /**
     * Runs after every test, so Parse state does not leak between tests.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void guestMayNotInvite() throws Exception {
        // No StubServer is started here. The adventures are downloaded before the details screen
        // is built, so adventure 601, named in the intent extra, is stored locally.
        Riders.readConfig();
        // Marks the session as try-out before the screen opens, which decides how the invite
        // action answers.
        SessionManager.setTryout(true);
        new DownloadAdventuresManager().downloadAdventuresNoThread();
        AdventureDetailsActivity details = Robolectric.buildActivity(AdventureDetailsActivity.class,
                new Intent().putExtra("adventure", 601)).setup().get();
        // Position 1 is the invite action, and a guest gets the try-out toast instead of an
        // invitation screen.
        tapAction(details, 1);
        assertEquals(details.getString(R.string.adventure_invite_friends_tryoutuser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineNoInvitationAndMarkerSentByNextSync() throws Exception {
        StubServer server = StubServer.start();
        giveLocationFix();
        AdventureDetailsActivity details = openAdventure(server, "offline@example.org");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored later. Setting it to null makes the
        // app see no active connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapAction(details, 1);
        started(details, NoInternetConnectionActivity.class);

        // The server is out of reach while the marker is saved: the row stays, without a server id.
        String serverUrl = new SharedPreferencesManager().getServerUrl();
        // The saved URL is kept in serverUrl, and the replacement points at port 1 on the local
        // host, so the save cannot reach the server.
        new SharedPreferencesManager().setServerUrl("http://127.0.0.1:1/v3/");
        // The marker screen is built directly with a title, a description, action id 702 and an
        // empty output file URI.
        CreateAdventureMarkerActivity create = Robolectric.buildActivity(CreateAdventureMarkerActivity.class, new Intent()
                .putExtra("title", "Mark your favourite spot").putExtra("description", "My favourite spot: the lake")
                .putExtra("action_id", 702).putExtra("outputFileUri", "")).setup().get();
        // Saving is triggered through the options menu item.
        shadowOf(create).clickMenuItem(R.id.action_save);
        // The fixed 500 ms sleep gives the failed upload time to run. The checks that follow only
        // show that nothing arrived within that time.
        Thread.sleep(500);
        // No local marker row has a server id, and the stub has received no marker.
        assertEquals(0, markersWithServerId());
        assertEquals(0, server.app().markers().size());

        // Back online, the footer's sync sends it.
        new SharedPreferencesManager().setServerUrl(serverUrl);
        // The URL is restored before the network, so the sync goes to the stub.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ListView actions = details.findViewById(R.id.adventure_action_list);
        // The last adapter position is the footer, and clicking it starts the sync.
        actions.getAdapter().getView(actions.getAdapter().getCount() - 1, null, actions).performClick();
        // The test first waits for the server to receive the marker, then for the local row to get
        // its server id.
        waitFor(() -> server.app().markers().size() == 1);
        waitFor(() -> markersWithServerId() == 1);
    }

    /**
     * Counts geo_marker rows with a positive server id. Try-with-resources closes the cursor even
     * when the query throws.
     */
    private static int markersWithServerId() {
        try (Cursor rows = MapToSnowConnector.instance().getWritableDatabase().rawQuery(
                "SELECT * FROM geo_marker WHERE geo_marker_server_id > 0", null)) {
            return rows.getCount();
        }
    }
}
