/*
 * Loads the battle passed in the intent, then fills the screen in a fixed order: the details
 * fragment, the click handlers, the rank or accept area, and the localized title and subtitle.
 * Accepting runs the join request on a worker thread and refetches the battle on success. The
 * outcome goes back to the UI thread through the base class handler, which redraws the stats area
 * from the refetched battle. The facts and ranking screens get the battle object through the same
 * "user_battle" extra.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetContestIdRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.ParticipateInContestRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestsIdResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.LanguageHelper;
import com.ralnetra.android.maptox.util.MelonLog;

/**
 * Shows a user battle (extra "user_battle"): title, details, the user's rank or the button to
 * accept it, and the ways to its facts and ranking. Accepting reports RESULT_OK, so the battle list
 * reloads.
 */
public class UserBattleInfoActivity extends BaseSlidingActivity {
    /**
     * The battle being shown. After a successful join it is replaced by the refetched copy, so
     * later setStatsData calls and the facts and ranking screens see the new state.
     */
    private Contest mSelectedBattle;
    private RelativeLayout mParticipateAction;
    private LinearLayout mJoinInBox;
    private LinearLayout mStatsLayout;

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.contest_info;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.user_battle_details;
    }

    @Override
    protected void initActivityContent() {
        // Read first, because every later step of this method uses it.
        mSelectedBattle = (Contest) getIntent().getSerializableExtra("user_battle");
        addDetailsFragment();
        // Must run before setStatsData, which uses the views this assigns to the fields.
        initControls();
        setStatsData();
        setDescription();
    }

    @Override
    protected void onDestroy() {
        // Cleared so that a join result arriving after destruction is dropped by the null check in
        // showParticipateResult.
        mHandler = null;
        super.onDestroy();
    }

    private void addDetailsFragment() {
        UserBattleDetailsFragment detailsFragment = new UserBattleDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("user_battle", mSelectedBattle);
        detailsFragment.setArguments(arguments);
        // The fragment gets the battle as read at start and is not created again after a join.
        showFragment(detailsFragment, "user_battle_details_tag", R.id.contest_details_placeholder);
    }

    private void initControls() {
        mJoinInBox = (LinearLayout) findViewById(R.id.joinInBox);
        mStatsLayout = (LinearLayout) findViewById(R.id.your_rank);
        mParticipateAction = (RelativeLayout) findViewById(R.id.participateAction);
        mParticipateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running check happens here, at click time. participateAction then adds the
                // guest and connection checks.
                if (!CalendarHelper.isContestRunning(mSelectedBattle)) {
                    Toast.makeText(UserBattleInfoActivity.this, R.string.adventure_join_outdated_contest_toast,
                            Toast.LENGTH_LONG).show();
                } else {
                    participateAction(mSelectedBattle.getId());
                }
            }
        });

        findViewById(R.id.details_button_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserBattleInfoActivity.this, UserBattleFactsActivity.class);
                intent.putExtra("user_battle", mSelectedBattle);
                startActivity(intent);
            }
        });
        findViewById(R.id.ranking_button_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserBattleInfoActivity.this, UserBattleRankingActivity.class);
                intent.putExtra("user_battle", mSelectedBattle);
                startActivity(intent);
            }
        });
    }

    /**
     * The user's rank and points once they take part; the accept box otherwise (and for guests).
     */
    private void setStatsData() {
        // Guests are treated as not taking part, whatever participation the battle holds.
        Participation participation = SessionManager.isTryout() ? null : mSelectedBattle.getOwnParticipation();
        if (participation == null) {
            // This branch leaves the participate action's visibility as the layout sets it; only
            // the other branch hides it.
            mJoinInBox.setVisibility(View.VISIBLE);
            mStatsLayout.setVisibility(View.GONE);
        } else {
            mJoinInBox.setVisibility(View.GONE);
            mParticipateAction.setVisibility(View.GONE);
            mStatsLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.rankNumber)).setText("" + participation.getRank());
            ((TextView) findViewById(R.id.pointsNumber)).setText("" + participation.getPoints());
            findViewById(R.id.pins_stats_layout).setVisibility(View.GONE);
        }
    }

    private void setDescription() {
        String locale = LanguageHelper.getLocaleString(this);
        ((TextView) findViewById(R.id.title)).setText(mSelectedBattle.getName(locale));
        ((TextView) findViewById(R.id.go)).setText(mSelectedBattle.getSubtitleTranslations(locale));
    }

    private void participateAction(final long battleId) {
        // Checks run guest first, then connection. Only when both pass does the progress dialog
        // appear and the request start.
        if (SessionManager.isTryout()) {
            DialogHelper.getAlert(this, getString(R.string.error), getString(R.string.try_out_contest)).show();
        } else if (!ConnectionHelper.isInternetConnectionAvailable()) {
            DialogHelper.getAlert(this, getString(R.string.error), getString(R.string.noInternetConnection)).show();
        } else {
            // Shown on the UI thread before the worker starts; showParticipateResult dismisses it.
            mProgressDialog.show();
            Thread participateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays false unless the server answers 201. Any exception, from sending or
                    // from refreshBattle, is logged and reported as a failure.
                    boolean success = false;
                    try {
                        ParticipateInContestRequest request = new ParticipateInContestRequest(battleId);
                        ServerCommunicator.getInstance().sendRequest(request);
                        if (request.getHttpStatusCode() == 201) {
                            // Refetched before success is reported, so setStatsData, run later on
                            // the UI thread, finds the user's participation.
                            refreshBattle(battleId);
                            success = true;
                        }
                    } catch (Exception e) {
                        MelonLog.i("Battle", "participate failed: " + e);
                    }
                    // Runs on the worker thread; showParticipateResult moves the outcome to the UI
                    // thread.
                    showParticipateResult(success);
                }
            });
            participateThread.setName("participateInBattleThread");
            participateThread.start();
        }
    }

    private void refreshBattle(long battleId) {
        GetContestIdRequest request = new GetContestIdRequest(battleId);
        try {
            ServerCommunicator.getInstance().sendRequest(request);
        } catch (CommunicationException e) {
            e.printStackTrace();
        }
        // Read even after a CommunicationException. A null response or contest keeps the battle
        // unchanged, and the caller still counts the join as a success.
        GetContestsIdResponse response = request.getServerResponse();
        if (response != null && response.getContest() != null) {
            mSelectedBattle = response.getContest();
        }
    }

    private void showParticipateResult(final boolean success) {
        // Copied once, so the null check and the post use the same reference even if onDestroy
        // clears the field in between.
        final Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the dialogs and view updates while the activity is finishing.
                    if (!isFinishing()) {
                        mProgressDialog.dismiss();
                        if (success) {
                            // Set only on success; a failed attempt leaves the result as it was.
                            setResult(RESULT_OK);
                            // Redraws from the refetched battle, switching the accept box to rank
                            // and points.
                            setStatsData();
                            Toast.makeText(UserBattleInfoActivity.this, R.string.joined_contest, Toast.LENGTH_SHORT).show();
                        } else {
                            DialogHelper.getAlert(UserBattleInfoActivity.this, getString(R.string.error),
                                    getString(R.string.user_battle_couldnt_accept)).show();
                        }
                    }
                }
            });
        }
    }
}
