/*
 * Checks the disclaimer flow for quest 5 opened from the tracker's pin slider. The first opening
 * must go through DisclaimerActivity, whose accept button starts SpecialQuestInfoActivity with
 * quest_id 5. Accepting records the acceptance both on the server and in shared preferences as
 * value 3. After that, the slider opens the quest directly, and in tryout mode the same accept
 * button shows an alert with the tryout text instead.
 */
package com.ralnetra.android.maptox.ui.quests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The special quest (id 5) from the pin slider asks for the disclaimer once per rider, then opens; guests can't accept. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void acceptedDisclaimerOpensSpecialQuestAndIsRemembered() throws Exception {
        int userId = Riders.signInAndSync("special@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        // Drains every intent the tracker started during setup, so the next one read is the one
        // openPinDetails starts.
        while (shadowOf(tracker).getNextStartedActivity() != null) {
            // earlier screens started while the tracker set up
        }
        tracker.openPinDetails(userId, 0, 0, 5);
        Intent disclaimerIntent = shadowOf(tracker).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), disclaimerIntent.getComponent().getClassName());

        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, disclaimerIntent).setup().get();
        disclaimer.findViewById(R.id.disclaimerButton).performClick();
        Intent questIntent = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(SpecialQuestInfoActivity.class.getName(), questIntent.getComponent().getClassName());
        assertEquals(5, questIntent.getIntExtra("quest_id", 0));
        // The server handle is used only to read its stored user record below.
        StubServer server = StubServer.start();
        // Polls up to 300 times at 100 ms, about 30 s in all, until the stored preference reaches
        // 3.
        for (int i = 0; i < 300 && new SharedPreferencesManager().getAcceptDisclaimer(userId) != 3; i++) Thread.sleep(100);
        assertTrue(server.app().user("special@example.com").get("accept_disclaimer").getAsBoolean());
        assertEquals(3, new SharedPreferencesManager().getAcceptDisclaimer(userId));
        // Runs anything posted to the main thread before the quest screen is built.
        shadowOf(Looper.getMainLooper()).idle();

        SpecialQuestInfoActivity quest = Robolectric.buildActivity(SpecialQuestInfoActivity.class, questIntent).setup().get();
        assertEquals("Special Quest", ((TextView) quest.findViewById(R.id.pin_name)).getText().toString());
        // The prize text is compared with the string resource, so the check does not depend on the
        // wording.
        assertEquals(quest.getString(R.string.prize_1), ((TextView) quest.findViewById(R.id.prize1Text)).getText().toString());

        // Accepted once, the quest opens straight from the slider.
        tracker.openPinDetails(userId, 0, 0, 5);
        // This time the slider starts the quest screen directly, without the disclaimer.
        assertEquals(SpecialQuestInfoActivity.class.getName(), shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());

        // A guest is refused on the disclaimer.
        SessionManager.setTryout(true);
        disclaimer.findViewById(R.id.disclaimerButton).performClick();
        // The refusal text is read from the alert's standard android.R.id.message view and
        // compared with the tryout disclaimer string.
        assertEquals(disclaimer.getString(R.string.try_out_disclaimer),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
