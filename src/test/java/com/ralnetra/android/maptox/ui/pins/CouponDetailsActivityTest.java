/*
 * Signs a rider in, rides to the summit and saves the day, then redeems the coupon that the summit
 * pin awards. The test polls the local database until the coupon is committed to the server, then
 * opens the pin's details and from there the coupon. A redeem tap must mark the coupon redeemed
 * both locally and on the server and show the shared code. A second coupon screen built from the
 * same intent must find the coupon already redeemed and start no redeem thread, and a tryout
 * session must get the not-logged-in message.
 */
package com.ralnetra.android.maptox.ui.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The summit pin's shared-code coupon, collected on a ride and uploaded with the day, is redeemed from its details. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailsActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void sharedCodeCouponIsRedeemedOnceAndNotByGuests() throws Exception {
        int userId = Riders.signInAndSync("coupon@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        Riders.saveDay(tracker, Riders.rideToSummit(tracker));
        StubServer server = StubServer.start();
        // Polls for up to 300 × 100 ms, that is 30 seconds, for the upload to mark the coupon
        // committed; the server must then hold it unredeemed.
        for (int i = 0; i < 300 && count("coupon_table WHERE coupon_table_coupon_is_commited = 1") == 0; i++) Thread.sleep(100);
        assertTrue(server.ofUser("coupons", userId).get(0).get("redeemed_at").isJsonNull());

        // The pin's details (as the slider opens them) lead to its coupon.
        Intent pin = new Intent(tracker, PinDetailsActivity.class).putExtra("id", 103)
                .putExtra("awarding_area_id", count("awarding WHERE awarding_pin_id = 103", "awarding_area_id"));
        PinDetailsActivity details = Robolectric.buildActivity(PinDetailsActivity.class, pin).setup().get();
        details.findViewById(R.id.reward_layout).performClick();
        Intent couponIntent = shadowOf(details).getNextStartedActivity();
        CouponDetailsActivity coupon = Robolectric.buildActivity(CouponDetailsActivity.class, couponIntent).setup().get();
        coupon.findViewById(R.id.redeem_layout).performClick();
        // Waits for the redeem thread to end, then idles the main looper so the updates it posted
        // run.
        Riders.join("redeemCouponManager");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("coupon_table WHERE coupon_table_coupon_is_redeemed = 1"));
        assertFalse(server.ofUser("coupons", userId).get(0).get("redeemed_at").isJsonNull());
        assertEquals("ALPEN10", ((TextView) coupon.findViewById(R.id.redeem_layout_textview)).getText().toString());

        // Opened again, the coupon is redeemed: a tap redeems nothing more.
        CouponDetailsActivity again = Robolectric.buildActivity(CouponDetailsActivity.class, couponIntent).setup().get();
        assertTrue(again.isRedeemed());
        again.findViewById(R.id.redeem_layout).performClick();
        // Checked right after the tap: a redeem thread started by it would still show up here by
        // name.
        assertFalse(running("redeemCouponManager"));

        SessionManager.setTryout(true);
        // The same screen in a guest session must answer a tap with the not-logged-in dialog.
        again.findViewById(R.id.redeem_layout).performClick();
        assertEquals(again.getString(R.string.not_logged_coupon_message),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private static boolean running(String threadName) {
        // Scans every thread known to the JVM and matches by name and liveness.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName()) && thread.isAlive()) return true;
        }
        return false;
    }

    private static int count(String from) {
        return count(from, "COUNT(*)");
    }

    private static int count(String from, String column) {
        // The query is built as "SELECT column FROM from"; the cursor is closed by
        // try-with-resources, and the first column of the first row is returned.
        try (Cursor cursor = MapToSnowConnector.instance().getWritableDatabase().rawQuery("SELECT " + column + " FROM " + from, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
