/*
 * Walks a logged-in rider from the tracker menu through the battle overview, the create form and
 * the invite screen, and back to the overview. The overview's controller is kept so it can be
 * paused while the other screens run and resumed afterwards to reload its list. The create form is
 * tested in order: date checks after a screen rotation, the form's own checks in the order it
 * applies them, date ordering, and the metric choice. pickDate opens a date field and choose
 * confirms a day in the picker fragment tagged "datePicker"; choose is also called on its own
 * after the recreate, because the picker is already open then.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.util.Calendar;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * As the app joins them: a rider creates a battle (name, prize, start and end date, metric from
 * the server), the form refusing what is missing, then invites a friend by e-mail; the battle then
 * shows under the joined ones.
 */
@RunWith(RobolectricTestRunner.class)
public class UserBattleCreateBattleActivityTest {

    @After
    public void resetParse() {
        // Runs after each test and resets Parse, so tests do not share its setup.
        ParseReset.destroy();
    }

    @Test
    public void riderCreatesBattleAndInvitesFriend() throws Exception {
        RiderSession.register("dana@rider.example", "Dana");
        TrackerSlidingActivity tracker = RiderSession.open(TrackerSlidingActivity.class, RiderSession.logIn("dana@rider.example"));
        RiderSession.menu(tracker).findViewById(R.id.user_battle).performClick();
        Intent overviewIntent = shadowOf(tracker).getNextStartedActivity();
        ActivityController<UserBattleOverviewActivity> overviewScreen = Robolectric.buildActivity(UserBattleOverviewActivity.class, overviewIntent).setup();
        UserBattleOverviewActivity overview = overviewScreen.get();
        overview.findViewById(R.id.header_battle_list).performClick();
        // Pausing the overview mimics leaving it for the create screen; it is resumed at the end
        // so it reloads its list.
        overviewScreen.pause();

        ActivityController<UserBattleCreateBattleActivity> createScreen = Robolectric.buildActivity(UserBattleCreateBattleActivity.class, shadowOf(overview).getNextStartedActivity()).setup();
        // the screen turns while the end picker is open: the picker comes back and still checks the date
        createScreen.get().findViewById(R.id.user_battle_end_date).performClick();
        RiderSession.idleFor(0);
        // Recreating the activity replaces the controller's instance, so the later steps use the
        // instance returned here.
        UserBattleCreateBattleActivity create = createScreen.recreate().get();
        RiderSession.idleFor(0);
        // The restored picker is still open, so choose is called directly; picking today as the
        // end date is refused.
        choose(create, Calendar.getInstance());
        assertEquals(create.getString(R.string.user_battle_creation_wrong_date), ShadowToast.getTextOfLatestToast());
        LinearLayout metrics = create.findViewById(R.id.create_battle_metrics_layout);
        // The metric views are added to the form later, so the test waits until a view with id 2
        // exists before reading its text.
        RiderSession.idleUntil(() -> create.findViewById(2) != null);
        assertEquals("Most metres climbed wins.", ((TextView) create.findViewById(2)).getText().toString());

        // the form's own checks, first failing one first
        create.findViewById(R.id.user_battle_invite_friends_button).performClick();
        assertEquals(create.getString(R.string.user_battle_no_title_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.create_battle_title_text)).setText("Ride to the lake");
        create.findViewById(R.id.user_battle_invite_friends_button).performClick();
        assertEquals(create.getString(R.string.user_battle_no_prize_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.create_battle_prize_text)).setText("A pizza");
        create.findViewById(R.id.user_battle_invite_friends_button).performClick();
        assertEquals(create.getString(R.string.user_battle_no_end_date_toast), ShadowToast.getTextOfLatestToast());
        Calendar today = Calendar.getInstance();
        pickDate(create, R.id.user_battle_end_date, today);
        assertEquals(create.getString(R.string.user_battle_creation_wrong_date), ShadowToast.getTextOfLatestToast());
        Calendar inAWeek = Calendar.getInstance();
        inAWeek.add(Calendar.DAY_OF_MONTH, 7);
        // An end date a week ahead passes, since no toast is checked here.
        pickDate(create, R.id.user_battle_end_date, inAWeek);
        // a later start is shown and stays set when the end picker opens; an end before it is refused
        pickDate(create, R.id.user_battle_start_date, inAWeek);
        // Calendar.MONTH is zero-based, so one is added: a month index of 2 is shown as 3 in the
        // day.month.year text.
        assertEquals(inAWeek.get(Calendar.DAY_OF_MONTH) + "." + (inAWeek.get(Calendar.MONTH) + 1) + "." + inAWeek.get(Calendar.YEAR),
                ((TextView) create.findViewById(R.id.user_battle_start_date)).getText().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(create, R.id.user_battle_end_date, tomorrow);
        // Tomorrow falls before the start date chosen a week ahead, and after that pick the invite
        // button is no longer clickable.
        assertFalse(create.findViewById(R.id.user_battle_invite_friends_button).isClickable());
        Calendar dayAfter = (Calendar) inAWeek.clone();
        dayAfter.add(Calendar.DAY_OF_MONTH, 1);
        // An end date one day after the start is accepted again.
        pickDate(create, R.id.user_battle_end_date, dayAfter);

        create.findViewById(2).performClick();
        create.findViewById(R.id.user_battle_invite_friends_button).performClick();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it found. The test waits for an
        // intent with a component, because an intent without one is not the screen it checks for.
        RiderSession.idleUntil(() -> (next[0] = shadowOf(create).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(UserBattleInviteFriendsActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(create.isFinishing());

        UserBattleInviteFriendsActivity invite = RiderSession.open(UserBattleInviteFriendsActivity.class, next[0]);
        ((EditText) invite.findViewById(R.id.rank_title_1)).setText("no-address");
        invite.findViewById(R.id.user_battle_invite_friends_button).performClick();
        assertEquals(invite.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
        ((EditText) invite.findViewById(R.id.rank_title_1)).setText("finn@rider.example");
        invite.findViewById(R.id.user_battle_invite_friends_button).performClick();
        RiderSession.idleUntil(invite::isFinishing);
        assertEquals(invite.getString(R.string.user_battle_invitation_success), ShadowToast.getTextOfLatestToast());

        // back on the battles: the new battle, with its metric and prize, is among the joined ones
        overviewScreen.resume();
        ListView list = overview.findViewById(R.id.user_battle_list);
        // Waits for two rows on the overview; the new battle is the row at index 1.
        RiderSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Contest battle = (Contest) list.getAdapter().getItem(1);
        assertEquals("Ride to the lake", battle.getName("en"));
        assertEquals(1, battle.getOwnParticipation().getRank());
        assertEquals("A pizza", battle.getFirstRankRewardTranslations().getStringByLocale("en"));
        // Divides both times by 86,400,000 ms, the length of a day, so only the day counts and the
        // time of day is ignored. For example, 90,000,000 ms and 100,000,000 ms both give day 1.
        assertEquals(inAWeek.getTimeInMillis() / 86_400_000L, battle.getStartsAt() / 86_400_000L);
    }

    /** Picks the date of the field (start or end) in the form's date picker, as a rider does. */
    private static void pickDate(UserBattleCreateBattleActivity create, int field, Calendar day) throws Exception {
        // Clicking the date field opens the picker, and idling lets its fragment be added before
        // choose looks it up by tag.
        create.findViewById(field).performClick();
        RiderSession.idleFor(0);
        choose(create, day);
    }

    /** Sets the day in the open date picker and confirms it. */
    private static void choose(UserBattleCreateBattleActivity create, Calendar day) throws Exception {
        // Finds the open picker through its fragment tag, moves its date to the given day and
        // confirms it with the positive button. The idle afterwards lets the form handle the
        // chosen date and show any toast.
        DialogFragment picker = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RiderSession.idleFor(0);
    }
}
