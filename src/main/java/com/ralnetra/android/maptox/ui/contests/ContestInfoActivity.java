/*
 * Shows one contest: a header with its localized title, subtitle, title image and logo, a
 * ContestDetailsFragment, and either a join box or the user's rank and points, plus buttons that
 * open the facts and ranking screens with the same Contest. Joining runs as a chain. The click
 * handler checks that the contest is running and tracks the event, and participateAction checks
 * for a tryout session and a connection. A worker thread then posts the participation request and,
 * on HTTP 201, refetches the contest into mSelectedContest.
 * showParticipateInContestResponseMessage reports the result on mHandler. onDestroy clears
 * mHandler so that late results and download callbacks are dropped.
 */
package com.ralnetra.android.maptox.ui.contests;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetContestIdRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.ParticipateInContestRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestsIdResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.contests.fragments.ContestDetailsFragment;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.LanguageHelper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.ViewSize;

import java.lang.ref.WeakReference;

public class ContestInfoActivity extends BaseSlidingActivity implements IDownloadedImageUpdater {
    private LinearLayout mDetailsLayout;
    private LinearLayout mRankingLayout;
    private RelativeLayout mParticipateAction;
    /**
     * Starts as the intent extra and is replaced by the server copy after a successful join, so
     * later reads see the new participation.
     */
    private Contest mSelectedContest;
    private ImageView mTopImageView;
    private ImageView mTopContestIconImageView;
    private LinearLayout mJoinInBox;
    private LinearLayout mStatsLayout;
    private TextView mTitleTextView;
    private TextView mSubtitelTextView;

    /**
     * -1 marks a size that has not been measured yet; the real values arrive in the ViewSize
     * callbacks set up in calculateImageSizes.
     */
    private int mBigImageWidth = -1;
    private int mBigImageHeight = -1;

    private int mLogoWidth = -1;
    private int mLogoHeight = -1;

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
        return R.string.contest;
    }

    @Override
    protected void initActivityContent() {
        // The contest is read first because every later step uses it, and initControls must run
        // before setJoinVisibility and setDescription, which write into the views it looks up.
        mSelectedContest = (Contest) getIntent().getExtras().getSerializable("contest");
        addDetailsFragment();
        initControls();
        setJoinVisibility();
        setDescription();
        calculateImageSizes();
    }

    @Override
    protected void onDestroy() {
        // Callbacks from the worker thread and from downloads copy mHandler and check it for null,
        // so clearing it here makes them drop their UI work once the activity is destroyed.
        mHandler = null;
        super.onDestroy();
    }

    private void addDetailsFragment() {
        ContestDetailsFragment contestDetailsFragment = new ContestDetailsFragment();
        Bundle b = new Bundle();
        b.putSerializable("contest", mSelectedContest);
        contestDetailsFragment.setArguments(b);
        showFragment(contestDetailsFragment, "contest_details_tag", R.id.contest_details_placeholder);
    }

    private void openDetails() {
        Intent detailsIntent = new Intent(this, ContestFactsActivity.class);
        detailsIntent.putExtra("contest", mSelectedContest);
        startActivity(detailsIntent);
    }

    private void openRanking() {
        Intent detailsIntent = new Intent(this, ContestRankingActivity.class);
        detailsIntent.putExtra("contest", mSelectedContest);
        startActivity(detailsIntent);
    }

    /*
     * Set Join button or saved stats depends on is the user participant in this contest
     */
    private void setJoinVisibility() {

        // Tryout sessions always get the join box, even for a contest that has a participation;
        // other users get whatever setStatsData decides.
        if (!SessionManager.isTryout()) {
            setStatsData();
        } else {
            mJoinInBox.setVisibility(View.VISIBLE);
            mStatsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the user's rank and points if the user participates, otherwise the join box.
     */
    private void setStatsData() {
        if (mSelectedContest != null) {
            // With no own participation the join box is shown; this method also runs again after a
            // join to rebuild the box from the refreshed contest.
            Participation participation = mSelectedContest.getOwnParticipation();
            if (participation == null) {
                mJoinInBox.setVisibility(View.VISIBLE);
                mStatsLayout.setVisibility(View.GONE);
            } else {
                mJoinInBox.setVisibility(View.GONE);
                mStatsLayout.setVisibility(View.VISIBLE);
                mStatsLayout.setBackgroundResource(R.drawable.box_result_top);

                TextView rankNumber = (TextView) findViewById(R.id.rankNumber);
                // Concatenating with an empty string turns the value into a String, so it is shown
                // as text.
                rankNumber.setText("" + participation.getRank());

                TextView pointsNumber = (TextView) findViewById(R.id.pointsNumber);
                pointsNumber.setText("" + participation.getPoints());

                LinearLayout statsLayout = (LinearLayout) ContestInfoActivity.this
                        .findViewById(R.id.pins_stats_layout);
                statsLayout.setVisibility(View.GONE);
            }
        }
    }

    /*
     * Init and set controls
     */
    private void initControls() {
        mDetailsLayout = (LinearLayout) findViewById(R.id.details_button_layout);
        mRankingLayout = (LinearLayout) findViewById(R.id.ranking_button_layout);

        mTopImageView = (ImageView) findViewById(R.id.topImageView);
        mTopContestIconImageView = (ImageView) findViewById(R.id.topContestIcon);

        mTitleTextView = (TextView) findViewById(R.id.title);
        mSubtitelTextView = (TextView) findViewById(R.id.go);

        mJoinInBox = (LinearLayout) findViewById(R.id.joinInBox);
        mStatsLayout = (LinearLayout) findViewById(R.id.your_rank);

        // ---join in button ----//
        mParticipateAction = (RelativeLayout) findViewById(R.id.participateAction);
        // Read once here, so the click handler keeps using the id of the contest the screen opened
        // with, even after mSelectedContest is replaced.
        final int contestId = mSelectedContest.getId();
        mParticipateAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For a contest that CalendarHelper reports as not running, the click only shows a
                // toast; no tracking and no request follow.
                if (!CalendarHelper.isContestRunning(mSelectedContest)) {
                    Toast.makeText(
                            ContestInfoActivity.this,
                            R.string.adventure_join_outdated_contest_toast,
                            Toast.LENGTH_LONG).show();
                } else {
                    boolean isLocalContest = false;
                    // As on the facts screen, a contest with at least one area id counts as local;
                    // null or empty area ids mean it is not local.
                    if (mSelectedContest.getAreaIds() != null && !mSelectedContest.getAreaIds().isEmpty()) {
                        isLocalContest = true;
                    }
                    MixPanelManager.trackJoinContestEvent(contestId, isLocalContest);

                    participateAction(contestId);
                }
            }
        });

        // Hides the join button at start-up when the loaded contest already holds the user's
        // participation.
        setJoinInButtonVisibility();
        // ---join in button ----//

        mDetailsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDetails();
            }
        });

        //---Ranking-----//
        mRankingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRanking();
            }
        });
        //---Ranking-----//
    }

    /*
     * Set title and description
     */
    private void setDescription() {
        final String cor = LanguageHelper.getLocaleString(ContestInfoActivity.this);

        final String title = mSelectedContest.getName(cor);
        final String subtitle = mSelectedContest.getSubtitleTranslations(cor);

        mTitleTextView.setText(title);

        mSubtitelTextView.setText(subtitle);
    }

    /**
     * Participate action. Sent to server participation request.
     * 
     * @param contestId contest identifier
     */
    public void participateAction(final long contestId) {
        // Tryout is checked before connectivity; either check shows an error dialog and sends
        // nothing.
        if (SessionManager.isTryout()) {
            DialogHelper.getAlert(this,
                    getResources().getString(R.string.error),
                    getResources().getString(R.string.try_out_contest)).show();
        } else if (!ConnectionHelper.isInternetConnectionAvailable()) {
            DialogHelper.getAlert(this,
                    getResources().getString(R.string.error),
                    getResources().getString(R.string.noInternetConnection)).show();
        } else {
            // Every path of the runnable below ends in showParticipateInContestResponseMessage,
            // which dismisses this dialog if mHandler is still set.
            mProgressDialog.show();
            final Runnable participateInContestRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        MelonLog.i("Contest", "participateAction send participate in contest");

                        final ParticipateInContestRequest req = new ParticipateInContestRequest(contestId);
                        final ServerCommunicator sc = ServerCommunicator.getInstance();
                        sc.sendRequest(req);

                        req.getServerResponse();
                        // 201 Created: the participation was accepted
                        if (req.getHttpStatusCode() == 201) {
                            // The contest is fetched again so that mSelectedContest carries the
                            // new participation before rank and points are shown; any status other
                            // than 201, for example 200, counts as a failed join.
                            sendContestDetailsRequest(contestId);
                        } else {
                            showParticipateInContestResponseMessage(false);
                        }
                    } catch (Exception ex) {
                        // Any exception from building, sending or reading the request, or from the
                        // follow-up fetch, is reported as a failed join.
                        showParticipateInContestResponseMessage(false);
                        ex.printStackTrace();
                    }
                }
            };
            MelonLog.i("Contest", "post participate in contest");
            // The request runs on its own thread so it does not block the UI thread; its result
            // comes back through mHandler.
            Thread participateThread = new Thread(participateInContestRunnable);
            participateThread.setName("participateInContestThread");
            participateThread.start();
        }
    }

    /**
     * Method that send request to server for contest details and update the mSelectedContest
     * 
     * @param contestId contest identifier
     */
    private void sendContestDetailsRequest(long contestId) {
        // Runs on the participation thread. A CommunicationException is only logged, and the code
        // still goes on to read whatever response the request holds.
        ServerCommunicator sc = ServerCommunicator.getInstance();
        GetContestIdRequest request = new GetContestIdRequest(contestId);
        try {
            sc.sendRequest(request);
        } catch (CommunicationException e) {
            e.printStackTrace();
        }

        GetContestsIdResponse serverResponse = request.getServerResponse();
        // If no contest comes back, the old mSelectedContest is kept.
        if (serverResponse != null && serverResponse.getContest() != null) {
            mSelectedContest = serverResponse.getContest();
        }
        // Success is reported in every case, because the 201 already confirmed the join; only the
        // refresh of the shown data depends on this response.
        showParticipateInContestResponseMessage(true);
    }

    private void setJoinInButtonVisibility() {
        // Only an existing participation hides the button; with none, the button keeps its layout
        // visibility.
        if (mSelectedContest.getOwnParticipation() != null) {
            mParticipateAction.setVisibility(View.GONE);
        }
    }

    /**
     * Method that show user the result from his request for participation in contest: a
     * confirmation toast on success, an error dialog otherwise.
     * 
     * @param isResponseSuccess boolean is response successful so the user can joined in contest
     */
    private void showParticipateInContestResponseMessage(final boolean isResponseSuccess) {
        // mHandler is read once into a local because onDestroy may clear the field while this runs
        // on the worker thread; the local keeps the null check and the post on the same object.
        // With no handler the message is dropped.
        final Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!ContestInfoActivity.this.isFinishing()) {
                        mProgressDialog.dismiss();
                        if (isResponseSuccess) {
                            // RESULT_OK tells an activity that started this one for a result that
                            // the user joined.
                            setResult(RESULT_OK);

                            // Rebuilds the join box or the rank and points from the refreshed
                            // mSelectedContest.
                            setStatsData();

                            Toast.makeText(
                                    ContestInfoActivity.this,
                                    ContestInfoActivity.this.getResources()
                                            .getString(R.string.joined_contest),
                                    Toast.LENGTH_SHORT).show();

                            mParticipateAction.setVisibility(View.GONE);
                        } else {
                            DialogHelper.getAlert(ContestInfoActivity.this,
                                    getResources().getString(R.string.error),
                                    getResources().getString(R.string.couldnt_join)).show();
                        }
                    }
                }
            });
        }
    }

    private void setLogoImage() {
        final String url = mSelectedContest.getLogoUrl();
        // A null logo URL leaves the icon view unchanged and starts no download.
        boolean isIconReady = url == null ? false : true;
        if (isIconReady) {
            // The logo size comes from the ViewSize callback; before that callback runs, both
            // values are still -1.
            Bitmap temp = ImageUtils.getBitamapByURL(url, mLogoWidth, mLogoHeight);
            if (temp == null) {
                DownloadImageManager downloadImageManager = new DownloadImageManager(ImageUtils
                        .getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>(this));
                downloadImageManager.start();
            } else {
                mTopContestIconImageView.setImageBitmap(temp);
            }
        }
    }

    private void setTitleImage() {
        final String url = mSelectedContest.getTitleImageUrl();
        boolean hasTitleImage = url == null ? false : true;

        if (hasTitleImage) {
            Bitmap temp = ImageUtils.getBitamapByURL(url, mBigImageWidth, mBigImageHeight);
            if (temp == null) {
                DownloadImageManager downloadImageManager = new DownloadImageManager(ImageUtils
                        .getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>(this));
                downloadImageManager.start();
            } else {
                mTopImageView.setImageBitmap(temp);
            }
        }
    }

    @Override
    public void updateDownloadedImage(String path) {
        // The path is not used: both setLogoImage and setTitleImage run again, and each reloads
        // its image by URL and sets its view if a bitmap is now returned, or starts another
        // download.
        final Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!ContestInfoActivity.this.isFinishing()) {
                        setLogoImage();
                        setTitleImage();
                    }
                }
            });
        }
    }

    private void calculateImageSizes() {
        // ViewSize reports each view's size through a callback (height first, then width), and
        // only then is that view's image loaded. As a result, each image is requested at its own
        // measured size rather than the -1 defaults, and the two images load independently.
        ViewSize.calculateViewSizes(mTopImageView, new ViewSize.OnViewSize() {

            @Override
            public void onOnViewSizeMeasured(int outHeight, int outWidth) {
                mBigImageHeight = outHeight;
                mBigImageWidth = outWidth;

                setTitleImage();
            }
        });

        ViewSize.calculateViewSizes(mTopContestIconImageView, new ViewSize.OnViewSize() {

            @Override
            public void onOnViewSizeMeasured(int outHeight, int outWidth) {
                mLogoHeight = outHeight;
                mLogoWidth = outWidth;

                setLogoImage();
            }
        });
    }
}
