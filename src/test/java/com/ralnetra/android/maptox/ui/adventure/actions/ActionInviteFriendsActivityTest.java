/*
 * Drives the invite-friends action end to end: the rider opens an adventure, taps its first action
 * and fills two e-mail fields, and the same screen is submitted twice. The first submit is refused
 * by the stub server, the second goes through. After the second submit the screen finishes with
 * result code 1, which is fed back to the adventure screen. A fresh instance of the action screen,
 * built from the same intent, then checks how the invitations already sent are shown.
 */
package com.ralnetra.android.maptox.ui.adventure.actions;

import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.openAdventure;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.started;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.tapAction;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.ui.adventure.AdventureDetailsActivity;
import com.ralnetra.android.maptox.ui.adventure.dialogs.AdventureFeedbackDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The invitation action. The rider invites two friends by e-mail, again after the server refused
 * them; the stand-in keeps the invitations, the adventure counts as started, and the screen shows
 * the invited addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionInviteFriendsActivityTest {

    /**
     * Parse is torn down after each test, so the next test does not start with the state this one
     * left.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void riderInvitesTwoFriends() throws Exception {
        StubServer server = StubServer.start();
        AdventureDetailsActivity details = openAdventure(server, "inviter@example.org");
        tapAction(details, 1);
        // Position 1 is the first action. The started helper idles the looper until this class's
        // intent appears, skipping other screens the adventure started.
        Intent open = started(details, ActionInviteFriendsActivity.class);
        ActionInviteFriendsActivity invite = Robolectric.buildActivity(ActionInviteFriendsActivity.class, open).setup().get();
        // Waits until the latest dialog has closed before the fields are filled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) invite.findViewById(R.id.rank_title_1)).setText("anna@example.org");
        ((EditText) invite.findViewById(R.id.rank_title_2)).setText("ben@example.org");
        // Refused by the server, the invitations leave the screen open for a retry.
        server.failWith(422);
        // The toast count is read before the click, so the wait below looks for exactly two new
        // toasts after the refused submit.
        int toasts = ShadowToast.shownToastCount();
        invite.findViewById(R.id.user_battle_invite_friends_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertFalse(invite.isFinishing());
        // failWith(0) lets requests through again, so the second submit is able to finish the
        // screen.
        server.failWith(0);
        invite.findViewById(R.id.user_battle_invite_friends_button).performClick();
        waitFor(invite::isFinishing);
        // Result code 1 is the same value that is handed to the adventure screen below.
        assertEquals(1, shadowOf(invite).getResultCode());
        // Polled because the stub server may still be receiving the invitations when the screen
        // finishes.
        waitFor(() -> server.app().actionInvitations().size() == 2);

        // Back on the adventure, which reloads and now counts as started: the feedback dialog is offered.
        shadowOf(details).receiveResult(open, 1, null);
        // Delivers code 1 for the original request intent. The feedback dialog showing up under
        // this tag is the sign that the adventure reloaded.
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("adventureFeedbackDialog") instanceof AdventureFeedbackDialog);
        // Exactly one adventure in the local database may be started or completed.
        assertEquals(1, new AdventureDatabaseProcessor().getStartedOrCompletedAdventures().size());

        // Opened again, the screen lists the invited addresses, read-only, and one empty field.
        ActionInviteFriendsActivity again = Robolectric.buildActivity(ActionInviteFriendsActivity.class, open).setup().get();
        LinearLayout rows = again.findViewById(R.id.user_battle_invite_list_layout);
        // Six children are expected once loading ends; only the rows at positions 3 and 4 are
        // checked below.
        waitFor(() -> rows.getChildCount() == 6);
        Set<String> shown = new HashSet<>();
        for (int row = 3; row < 5; row++) {
            // The second child of each row is its address field, and a field that is not focusable
            // means read-only.
            EditText invited = (EditText) ((ViewGroup) rows.getChildAt(row)).getChildAt(1);
            assertFalse(invited.isFocusable());
            shown.add(invited.getText().toString());
        }
        // Compared as sets, so the order of the two rows does not matter.
        assertEquals(new HashSet<>(Arrays.asList("anna@example.org", "ben@example.org")), shown);
    }
}
