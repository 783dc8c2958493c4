/*
 * Fills a list with contest rows that show title, logo and rider count, plus either the user's
 * rank or accept and decline icons, and sends accept or decline requests to the server. getView
 * binds one row at a time by storing the row's contest and view holder in mContest and mHolder;
 * the set* helpers and setOnClickListeners read those fields, so they only work inside getView
 * after both are set. Logos come from the in-memory LruCache, then ImageUtils.getBitamapByURL, and
 * otherwise from a background download on a shared pool. When a download reports back,
 * updateDownloadedImage posts notifyDataSetChanged so the rows are bound again. Accept and decline
 * each run on a new thread and report through showParticipateInContestResponseMessage, which posts
 * to mHandler and updates the row remembered in mActionHolder.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetContestIdRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetUserBattleDeclineRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.ParticipateInContestRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestsIdResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.LanguageHelper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserBattleListAdapter extends BaseAdapter implements IDownloadedImageUpdater {

    private final LayoutInflater mInflater;
    private final List<Contest> mData;
    private final Context mContext;
    private final LruCache<String, Bitmap> mBitmaps;
    /**
     * Static, so every adapter instance shares these three threads and at most three logo
     * downloads run at once across all lists.
     */
    private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
    private final ExecutorService mDowmloadExecutor;
    /**
     * Bound to the Looper of the thread that builds the adapter; worker threads post every UI
     * change through it.
     */
    private final Handler mHandler;
    private final String mLocaleString;
    private final ProgressDialog mProgressDialog;
    /**
     * Contest of the row currently being bound; sendContestDetailsRequest also replaces it on the
     * handler thread, and the next getView overwrites it again.
     */
    private Contest mContest;
    /**
     * Holder of the row currently being bound; the set* helpers write into whatever it points to.
     */
    private ViewHolder mHolder;
    /**
     * Holder of the row whose accept or decline icon was tapped last, read when the server answer
     * arrives.
     */
    private ViewHolder mActionHolder;
    /**
     * Icon size in pixels, measured once; 0 means not yet measured, and setImage loads nothing
     * while either value is 0.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Creates a Handler and a ProgressDialog, so it must run on a thread with a Looper, in
     * practice the UI thread.
     */
    public UserBattleListAdapter(Context context, List<Contest> mData, int cacheSize) {
        this.mContext = context;
        this.mData = mData;
        this.mInflater = LayoutInflater.from(context);
        mDowmloadExecutor = sDownloadExecutor;
        mHandler = new Handler();
        mLocaleString = LanguageHelper.getLocaleString(mContext);
        mProgressDialog = new ProgressDialog(mContext);
        // Worked example: cacheSize 16 gives 1024 * 1024 * 16 / 8 = 2,097,152. The math is int, so
        // a cacheSize of 2048 or more overflows before the division. LruCache counts each entry by
        // its byte count through sizeOf below, so this limit counts bytes, not bitmaps.
        final int limitSize = 1024 * 1024 * cacheSize / 8;
        mBitmaps = new LruCache<String, Bitmap>(limitSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows get a holder stored in the view's tag, so findViewById runs only once per
        // inflated row, not on each recycle.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_battles_list_row, null);
            mHolder = new ViewHolder();
            mHolder.mIconImageView = (ImageView) convertView.findViewById(R.id.image);
            mHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.textTitle);
            mHolder.mPlaceTextView = (TextView) convertView.findViewById(R.id.placeNumber);
            mHolder.mRidersTextView = (TextView) convertView.findViewById(R.id.ridersNumber);
            mHolder.mFriendsTextView = (TextView) convertView.findViewById(R.id.friendsNumber);
            mHolder.mRightArrow = (ImageView) convertView.findViewById(R.id.topImageView);
            mHolder.mDeclineIcon = (ImageView) convertView.findViewById(R.id.declineImageView);
            mHolder.mAcceptIcon = (ImageView) convertView.findViewById(R.id.acceptImageView);

            convertView.setTag(mHolder);
        }else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // An UNSPECIFIED measure gives the icon's size from the layout alone; all rows share one
        // layout, so the first result is reused. If it measures 0, this repeats on every bind and
        // no logo is ever loaded.
        if(mHeight == 0 || mWidth == 0) {
            mHolder.mIconImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mHeight = mHolder.mIconImageView.getMeasuredHeight();
            mWidth = mHolder.mIconImageView.getMeasuredWidth();

        }

        // Stays 0 when there is no own participation; a rank of 0 from the server is treated the
        // same way by setPlace.
        int place = 0;
        mContest = mData.get(position);
        if(mContest.getOwnParticipation() != null)
            place = mContest.getOwnParticipation().getRank();

        int riders =  mContest.getParticipationsCount();
        setRiders(riders);
        // Always 0 here, so setFriends always hides the friends text.
        int friends = 0;
        setFriends(friends);
        // Runs before the image step, so an icon that setPlace hides is shown again if setImage
        // finds a bitmap; the fallback and default drawables leave it hidden.
        setPlace(place);
        String title = mContest.getName(mLocaleString);
        setTitle(title);
        // Must follow the assignment of mContest and mHolder above, because the listeners capture
        // both for this row.
        setOnClickListeners();


        boolean hasIcon = false;

        if(mContest.getLogoUrl() != null)
            hasIcon = true;

        // Rows without a logo URL get the built-in battle drawable and no download.
        if(hasIcon)
            setImage(mHolder.mIconImageView, mContest.getLogoUrl());
        else
            mHolder.mIconImageView.setImageResource(R.drawable.icn_battle);


        return convertView;
    }

    /**
     * Looks in the LruCache first, then asks ImageUtils for a bitmap scaled to the measured size
     * and caches it on success. Otherwise it shows the fallback drawable and submits a download; a
     * later bind retries through the same steps. Returns early on an unmeasured size, leaving any
     * image already in the view.
     */
    private void setImage(ImageView imageview, String mIconUrl) {

        if (mWidth == 0 || mHeight == 0)
            return;

        Bitmap imageBitmap = mBitmaps.get(mIconUrl);
        if (imageBitmap != null) {
            imageview.setImageBitmap(imageBitmap);
            imageview.setVisibility(View.VISIBLE);
        } else {
            imageBitmap = ImageUtils.getBitamapByURL(mIconUrl, mWidth, mHeight);
            if (imageBitmap != null) {
                imageview.setImageBitmap(imageBitmap);
                imageview.setVisibility(View.VISIBLE);
                mBitmaps.put(mIconUrl, imageBitmap);
            } else {
                imageview.setImageResource(R.drawable.fallback);
                // The adapter is passed through a WeakReference, so the queued task does not by
                // itself keep the adapter reachable.
                mDowmloadExecutor.submit(new DownloadImageManager(ImageUtils.getCacheDirPath(), mIconUrl, new WeakReference<IDownloadedImageUpdater>(this)));
            }
        }
    }

    /**
     * Per-row view cache kept in the row's tag.
     */
    class ViewHolder {
        private ImageView mIconImageView;
        private TextView mTitleTextView;
        private TextView mRidersTextView;
        private TextView mFriendsTextView;
        private TextView mPlaceTextView;
        private ImageView mRightArrow;
        private ImageView mDeclineIcon;
        private ImageView mAcceptIcon;
    }

    /**
     * A null or empty title shows the unknownResort string instead.
     */
    private void setTitle(String mTitle){
        if(!TextUtils.isEmpty(mTitle))
            mHolder.mTitleTextView.setText(mTitle);
        else
            mHolder.mTitleTextView.setText(mContext.getResources().getString(R.string.unknownResort));
    }

    /**
     * Rank 0 outside tryout mode shows the creator line with the accept and decline icons and
     * hides arrow, icon, riders and friends. In tryout mode it only hides the place text. Any
     * other rank shows the rank text, arrow and icon.
     */
    private void setPlace(int place){
        if(place == 0){
            // not participating yet: offer to join

            if(!SessionManager.isTryout()) {
                setParticipate();
                mHolder.mIconImageView.setVisibility(View.GONE);
                mHolder.mFriendsTextView.setVisibility(View.GONE);
                mHolder.mRidersTextView.setVisibility(View.GONE);
                mHolder.mPlaceTextView.setVisibility(View.VISIBLE);
                mHolder.mPlaceTextView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                mHolder.mPlaceTextView.setTextColor(mContext.getResources().getColor(R.color.session_list_header));
                mHolder.mPlaceTextView.setPadding(0,0, 5,0);
                // Example: a user_battle_creator string and creator name joined by one space.
                mHolder.mPlaceTextView.setText(mContext.getResources().getString(R.string.user_battle_creator) + " " +   mContest.getCreator());

                mHolder.mRightArrow.setVisibility(View.GONE);
                mHolder.mAcceptIcon.setVisibility(View.VISIBLE);
                mHolder.mDeclineIcon.setVisibility(View.VISIBLE);
            }else {
                mHolder.mPlaceTextView.setVisibility(View.GONE);
            }

        }else{

            // set currend place
            StringBuilder placeBuilder = new StringBuilder();
            placeBuilder.append(place).append(". ");
            placeBuilder.append(mContext.getResources().getString(R.string.place));
            mHolder.mPlaceTextView.setText(placeBuilder.toString());
            mHolder.mPlaceTextView.setVisibility(View.VISIBLE);
            mHolder.mDeclineIcon.setVisibility(View.GONE);
            mHolder.mAcceptIcon.setVisibility(View.GONE);
            mHolder.mRightArrow.setVisibility(View.VISIBLE);
            mHolder.mIconImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: 1 gives "1 " plus the rider string, 5 gives "5 " plus the riders string, and 0
     * hides the view.
     */
    private void setRiders(int riders){
        if(riders == 0)
            mHolder.mRidersTextView.setVisibility(View.GONE);
        else{
            mHolder.mRidersTextView.setVisibility(View.VISIBLE);
            StringBuilder ridersBuilder = new StringBuilder();
            ridersBuilder.append(riders).append(" ");
            if(riders == 1 )
                ridersBuilder.append(mContext.getResources().getString(R.string.rider));
            else
                ridersBuilder.append(mContext.getResources().getString(R.string.riders));

            mHolder.mRidersTextView.setText(ridersBuilder.toString());
        }
    }

    /**
     * Same rule as setRiders with the friend strings: 0 hides, 1 uses the singular, anything else
     * the plural.
     */
    private void setFriends(int friends){
        if(friends == 0){
            mHolder.mFriendsTextView.setVisibility(View.GONE);
        } else{
            mHolder.mFriendsTextView.setVisibility(View.VISIBLE);
            StringBuilder friendsBuilder = new StringBuilder();
            friendsBuilder.append(friends).append(" ");
            if(friends == 1 )
                friendsBuilder.append(mContext.getResources().getString(R.string.friend));
            else
                friendsBuilder.append(mContext.getResources().getString(R.string.friends));

            mHolder.mFriendsTextView.setText(friendsBuilder.toString());
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever the list changes.
        return position;
    }

    @Override
    public void updateDownloadedImage(final String imagePath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    private void setParticipate(){
        mHolder.mPlaceTextView.setText(mContext.getString(R.string.contest_join));
        mHolder.mPlaceTextView.setBackgroundColor(mContext.getResources().getColor(R.color.join_contest));
    }

    /**
     * Listeners are replaced on every bind, so a recycled row always acts on the contest it now
     * shows. Accept sends the contest id, decline the invitation id.
     */
    private void setOnClickListeners(){
        // bind the contest of this row, mContest changes with every getView call
        final Contest contest = mContest;
        final ViewHolder holder = mHolder;
        mHolder.mAcceptIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MelonLog.i("Battle", "Accepted");
                // Stores the tapped row so the response handler can hide its icons once the server
                // answers.
                mActionHolder = holder;

                joinUserBattle(contest.getId());

            }
        });

        mHolder.mDeclineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MelonLog.i("Battle", "Declined");
                mActionHolder = holder;
                declineUserBattle(contest.getContestInvitationId());
            }
        });
    }

    /**
     * Tryout mode and a missing connection each end with an alert and no request. Otherwise the
     * progress dialog is shown on the calling thread and the request runs on a new thread. HTTP
     * 201 leads to a details fetch and then success; any other code or any exception reports an
     * accept failure.
     */
    private void joinUserBattle(final long contestId){

        if(SessionManager.isTryout()){
            DialogHelper.getAlert(mContext, mContext.getString(R.string.error),
                    mContext.getString(R.string.try_out_contest)).show();
        }else if (!ConnectionHelper.isInternetConnectionAvailable()) {
            DialogHelper.getAlert(mContext, mContext.getString(R.string.error),
                    mContext.getString(R.string.noInternetConnection)).show();

        } else{
            mProgressDialog.show();
            Runnable participateInContestRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        ParticipateInContestRequest req = new ParticipateInContestRequest(contestId);

                        ServerCommunicator sc = ServerCommunicator.getInstance();

                        sc.sendRequest(req);

                        // The returned object is not used; only the status code checked below
                        // decides the outcome.
                        req.getServerResponse();

                        if(req.getHttpStatusCode() == 201){
                            sendContestDetailsRequest(contestId);

                        } else{
                            showParticipateInContestResponseMessage(false, false);
                        }

                    } catch (Exception ex) {
                        showParticipateInContestResponseMessage(false, false);
                        ex.printStackTrace();
                    }
                }

            };


            final Thread participateThread = new Thread(participateInContestRunnable);
            participateThread.setName("participateInContestThread");
            participateThread.start();


        }

    }


    /**
     * Same guards and threading as joinUserBattle, but success needs HTTP 200, and every outcome
     * passes isRejected true, so the messages refer to declining.
     */
    private void declineUserBattle(final int invitationId){
        if(SessionManager.isTryout()){
            DialogHelper.getAlert(mContext, mContext.getString(R.string.error),
                    mContext.getString(R.string.try_out_contest)).show();
        }else if (!ConnectionHelper.isInternetConnectionAvailable()) {
            DialogHelper.getAlert(mContext, mContext.getString(R.string.error),
                    mContext.getString(R.string.noInternetConnection)).show();

        } else{
            mProgressDialog.show();
            Runnable declineContestInvitationRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        GetUserBattleDeclineRequest req = new GetUserBattleDeclineRequest(invitationId);

                        ServerCommunicator sc = ServerCommunicator.getInstance();

                        sc.sendRequest(req);

                        req.getServerResponse();
                        MelonLog.i("Battle", String.valueOf(req.getHttpStatusCode()));
                        if(req.getHttpStatusCode() == 200){
                            showParticipateInContestResponseMessage(true, true);

                        } else{
                            showParticipateInContestResponseMessage(false, true);
                        }

                    } catch (Exception ex) {
                        showParticipateInContestResponseMessage(false, true);
                        ex.printStackTrace();
                    }
                }

            };


            final Thread participateThread = new Thread(declineContestInvitationRunnable);
            participateThread.setName("declineContestInvitationRunnable");
            participateThread.start();


        }
    }

    /**
     * Runs on the participate thread. A CommunicationException is only printed and execution
     * continues to read the response. Success is reported after the 201 whether or not contest
     * details came back.
     */
    private void sendContestDetailsRequest(long contestId) {
        ServerCommunicator sc = ServerCommunicator.getInstance();
        GetContestIdRequest request = new GetContestIdRequest(contestId);
        try {
            sc.sendRequest(request);
        } catch (CommunicationException e) {
            e.printStackTrace();
        }

        GetContestsIdResponse response = request.getServerResponse();

        if (response != null) {
            if (response.getContest() != null) {
                final Contest contest = response.getContest();
                // The new contest is assigned on the handler thread, which also reads mContest,
                // and the next getView replaces it again.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mContest = contest;
                    }
                });
            }
        }

        showParticipateInContestResponseMessage(true, false);
    }


    /**
     * Four cases: success with isRejected false shows the accept toast; success with true shows
     * the decline toast; failure shows the matching could-not-accept or could-not-decline alert.
     * Success also hides the icons in mActionHolder and calls reloadPage, which casts mContext, so
     * that path needs a UserBattleOverviewActivity context.
     */
    private void showParticipateInContestResponseMessage(final boolean isSuccess, final boolean isRejected) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A closing activity gets no dialog dismissal, toast or alert.
                    if (mContext instanceof UserBattleOverviewActivity && ((UserBattleOverviewActivity) mContext).isFinishing()) {
                        return;
                    }
                    mProgressDialog.dismiss();

                    if (isSuccess) {
                        if(!isRejected) {
                            Toast.makeText(mContext, mContext.getString(R.string.user_battle_accept_hint_text), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, mContext.getString(R.string.user_battle_decline_hint_text), Toast.LENGTH_SHORT).show();
                        }

                        mActionHolder.mAcceptIcon.setVisibility(View.GONE);
                        mActionHolder.mDeclineIcon.setVisibility(View.GONE);

                        ((UserBattleOverviewActivity) mContext).reloadPage();

                    } else {
                        if (isRejected) {
                            DialogHelper.getAlert(mContext, mContext.getString(R.string.error),
                                    mContext.getString(R.string.user_battle_couldnt_decline)).show();
                        } else {
                            DialogHelper.getAlert(mContext, mContext.getString(R.string.error),
                                    mContext.getString(R.string.user_battle_couldnt_accept)).show();
                        }
                    }
                }
            });
        }
    }

}
