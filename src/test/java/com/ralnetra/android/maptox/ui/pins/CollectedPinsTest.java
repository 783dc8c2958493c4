package com.ralnetra.android.maptox.ui.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.quests.QuestInfoActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Pins collected on a ride to the Alpenpark summit: the tracker's pin slider (J20) and the summit coupon (J22). */
@RunWith(RobolectricTestRunner.class)
public class CollectedPinsTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void sliderListsTodaysPinsAndTaskAndOpensThem() throws Exception {
        Riders.signInAndSync("slider@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        ServiceController<TrackingService> service = Riders.rideToSummit(tracker);
        ListAdapter rows = ((ListView) tracker.findViewById(R.id.pins_listview)).getAdapter();
        for (int i = 0; i < 300 && rows.getCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, rows.getCount());
        assertEquals("3", ((TextView) tracker.findViewById(R.id.pins_slider_handle_textview)).getText().toString().replaceAll("\\D", ""));

        ListView list = tracker.findViewById(R.id.pins_listview);
        list.performItemClick(null, row(rows, 103, 0), 0);
        Intent details = shadowOf(tracker).getNextStartedActivity();
        assertEquals(PinDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(103, details.getIntExtra("id", 0));
        list.performItemClick(null, row(rows, 0, 201), 0);
        Intent quest = shadowOf(tracker).getNextStartedActivity();
        assertEquals(QuestInfoActivity.class.getName(), quest.getComponent().getClassName());
        assertEquals(201, quest.getIntExtra("quest_id", 0));
        service.destroy();
    }

    @Test
    public void sharedCodeCouponIsRedeemedOnceAndNotByGuests() throws Exception {
        int userId = Riders.signInAndSync("coupon@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        Riders.saveDay(tracker, Riders.rideToSummit(tracker));
        StubServer server = StubServer.start();
        for (int i = 0; i < 100 && count("coupon_table WHERE coupon_table_coupon_is_commited = 1") == 0; i++) Thread.sleep(100);
        assertTrue(server.ofUser("coupons", userId).get(0).get("redeemed_at").isJsonNull());

        // The pin's details (as the slider opens them) lead to its coupon.
        Intent pin = new Intent(tracker, PinDetailsActivity.class).putExtra("id", 103)
                .putExtra("awarding_area_id", count("awarding WHERE awarding_pin_id = 103", "awarding_area_id"));
        PinDetailsActivity details = Robolectric.buildActivity(PinDetailsActivity.class, pin).setup().get();
        details.findViewById(R.id.reward_layout).performClick();
        Intent couponIntent = shadowOf(details).getNextStartedActivity();
        CouponDetailsActivity coupon = Robolectric.buildActivity(CouponDetailsActivity.class, couponIntent).setup().get();
        coupon.findViewById(R.id.redeem_layout).performClick();
        Riders.join("redeemCouponManager");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("coupon_table WHERE coupon_table_coupon_is_redeemed = 1"));
        assertFalse(server.ofUser("coupons", userId).get(0).get("redeemed_at").isJsonNull());
        assertEquals("ALPEN10", ((TextView) coupon.findViewById(R.id.redeem_layout_textview)).getText().toString());

        // Opened again, the coupon is redeemed: a tap redeems nothing more.
        CouponDetailsActivity again = Robolectric.buildActivity(CouponDetailsActivity.class, couponIntent).setup().get();
        assertTrue(again.isRedeemed());
        again.findViewById(R.id.redeem_layout).performClick();
        assertFalse(running("redeemCouponManager"));

        SessionManager.setTryout(true);
        again.findViewById(R.id.redeem_layout).performClick();
        assertEquals(again.getString(R.string.not_logged_coupon_message),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The slider row of the given pin, or of the task of the given quest. */
    private static int row(ListAdapter rows, int pinId, int questId) {
        int i = 0;
        while (pinId > 0 ? ((IPinAwardingCompletedTask) rows.getItem(i)).getPinId() != pinId
                : ((IPinAwardingCompletedTask) rows.getItem(i)).getQuestId() != questId) i++;
        return i;
    }

    private static boolean running(String threadName) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName()) && thread.isAlive()) return true;
        }
        return false;
    }

    private static int count(String from) {
        return count(from, "COUNT(*)");
    }

    private static int count(String from, String column) {
        try (Cursor cursor = MapToSnowConnector.instance().getWritableDatabase().rawQuery("SELECT " + column + " FROM " + from, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
