/*
 * Downloads areas, pins with sponsorships and local stores as the sync does, then walks from a
 * resort profile's store button to the area's store list and on to a store's details. Each screen
 * is built by Robolectric from the intent the previous screen started. The detail rows must leave
 * the app as intents: dial for the phone, a chooser wrapping a send intent for e-mail, view for
 * the web address and a geo view for the address. A second test checks that a web address stored
 * without a scheme is shown as is but opened over http.
 */
package com.ralnetra.android.maptox.ui.localstores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.DownloadAreasManager;
import com.ralnetra.android.maptox.manager.DownloadLocalStoreManager;
import com.ralnetra.android.maptox.manager.DownloadPinManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.LocalStore;
import com.ralnetra.android.maptox.ui.resorts.ResortProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The stores downloaded during the sync; a resort profile's store button → the area's store
 * list → a store's details, whose call, e-mail, web and address rows leave as intents.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreDetailsActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void profileButtonListsStoresAndDetailsLeaveAsIntents() throws Exception {
        downloadAsSync();
        // Resort 1 is given as the current tracking, own and parent resort, with the premium and
        // visible flags set.
        Intent profileIntent = new Intent(MapsToSnowApplication.getAppContext(), ResortProfileActivity.class)
                .putExtra("current_tracking_resort_id", 1).putExtra("resort_id", 1).putExtra("parent_resort_id", 1)
                .putExtra("is_premium", true).putExtra("is_visible", true);
        ResortProfileActivity profile = Robolectric.buildActivity(ResortProfileActivity.class, profileIntent).setup().get();
        View storeButton = profile.findViewById(R.id.localstore_button_layout);
        assertEquals(View.VISIBLE, storeButton.getVisibility());
        storeButton.performClick();
        Intent listIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(LocalStoreListActivity.class.getName(), listIntent.getComponent().getClassName());

        LocalStoreListActivity list = Robolectric.buildActivity(LocalStoreListActivity.class, listIntent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listLocalStore);
        // The store list fills after the screen has started, so the looper runs until the adapter
        // holds a row.
        RiderSession.idleUntil(() -> listView.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        int store = -1;
        // Header rows become bracketed titles and store rows their names; `store` ends as the
        // position of the last store row, which is clicked below.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof LocalStore) {
                rows.add(((LocalStore) item).getString("local_store_name"));
                store = i;
            } else {
                rows.add("[" + ((TextView) listView.getAdapter().getView(i, null, listView).findViewById(R.id.header_tittle)).getText() + "]");
            }
        }
        // Exactly one game-host header followed by one store.
        assertEquals("[[" + list.getString(R.string.localStoreGameHost) + "], Alpen Bikes]", rows.toString());
        // The list's item click passes only the position here, with no row view.
        listView.performItemClick(null, store, 0);
        Intent detailsIntent = shadowOf(list).getNextStartedActivity();
        // 801 is the store's id in the downloaded data.
        assertEquals(801, detailsIntent.getIntExtra("local_store_id", 0));

        LocalStoreDetailsActivity details = openDetails(detailsIntent);
        assertEquals("Alpen Bikes", ((TextView) details.findViewById(R.id.localstore_facts_header_title)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.localstore_facts_gamehost).getVisibility());
        assertEquals("Mon-Sat 8-18", ((TextView) details.findViewById(R.id.open_hours_text)).getText().toString());

        // The phone number follows "tel:" unchanged, spaces included.
        assertEquals(Intent.ACTION_DIAL + " tel:+43 1 234568", clicked(details, R.id.telephone_number_text));
        details.findViewById(R.id.email_text).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The e-mail row starts a chooser; the send intent itself is carried in its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("shop@alpenbikes.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Intent.ACTION_VIEW + " http://alpenbikes.example", clicked(details, R.id.url_text));
        // The address opens a geo URI with the store's coordinates at six decimals; only this
        // prefix is checked.
        assertTrue(clicked(details, R.id.address_text).startsWith(Intent.ACTION_VIEW + " geo:47.210000,11.410000"));
    }

    @Test
    public void webAddressWithoutSchemeOpensOverHttp() throws Exception {
        downloadAsSync();
        // The details screen is opened directly by id, without going through the list.
        LocalStoreDetailsActivity details = openDetails(new Intent().putExtra("local_store_id", 802));
        assertEquals("www.seebergcafe.example", ((TextView) details.findViewById(R.id.url_text)).getText().toString());
        assertEquals(Intent.ACTION_VIEW + " http://www.seebergcafe.example", clicked(details, R.id.url_text));
    }

    /** Config, areas, pins with sponsorships, then the businesses, as the sync downloads them. */
    private static void downloadAsSync() throws Exception {
        Riders.readConfig();
        SessionManager.setTryout(true);
        new DownloadAreasManager().downloadAreas(false);
        new DownloadPinManager().downloadPinsAndSponsorships(false);
        new DownloadLocalStoreManager(true).downloadLocalStores();
    }

    private static LocalStoreDetailsActivity openDetails(Intent intent) throws Exception {
        LocalStoreDetailsActivity details = Robolectric.buildActivity(LocalStoreDetailsActivity.class, intent).setup().get();
        // The title stays empty until the store is loaded, so a non-empty title marks the screen
        // as ready.
        RiderSession.idleUntil(() -> ((TextView) details.findViewById(R.id.localstore_facts_header_title)).getText().length() > 0);
        return details;
    }

    /** The intent a tap on the row starts, as "action data". */
    private static String clicked(Activity activity, int id) {
        // If the tap starts nothing, getNextStartedActivity returns null and the next line throws.
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }
}
