/*
 * Abstract base activity for the pin details screen, which lists a pin's header, quest tasks and a
 * reward and location footer in one expandable list. Setup runs in a fixed order from
 * initActivityContent: views are inflated and bound, the user and area lookup are loaded, the list
 * adapter is attached, and only then does the subclass fill the views in populateData using the
 * protected setters here. Subclasses also supply the pin's sponsorship and what a tap on the
 * reward opens. The pin image comes from the cache or is downloaded in the background, and the
 * download reports back through updateDownloadedImage.
 */
package com.ralnetra.android.maptox.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.QuestTasksAdapter;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.facebook.FacebookShare;
import com.ralnetra.android.maptox.interfaces.IBasePinDetails;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.models.Task;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.ui.profile.dialogs.pin.PinShare;
import com.ralnetra.android.maptox.ui.profile.dialogs.pin.SharePinTwitterDialog;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.TextHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BasePinDetailsActivity extends BaseSlidingActivity
		implements IPostSubmit, IDownloadedImageUpdater {

	/**
	 * Id passed to the area lookup in setResortData; it is not set here, so it must hold the
	 * resort's id before that call.
	 */
	protected int mResortId;
	protected LayoutInflater mInflater;
	protected List<Task> mTasks;
	protected ExpandableListView mPinDetailsListView;
	protected View mQuestFooter, mRewardAndLocationFooterLayout;
	protected TextView mQuestDateText, mRemainingTimeText;
	protected TextView mRewardTextView, mPinWinningDetailsTextView, mQuestRemainingTimeTextView;
	protected RelativeLayout mRewardLayout, mLocationLayout;
	protected RelativeLayout mQuestPrizesFooterLayout, mQuestShowTasksLayout;
	protected LinearLayout mQuestPrizesLayout, mQuestDisclaimerLayout;
	protected TextView mPrize1TextView, mPrize2TextView, mPrize3TextView, mPrizeOtherTextView;
	protected TextView mQuestDisclaimerTitleTextView, mQuestDisclaimerTextView;
	protected ImageView mIconImageView, mRewardImageView, mQuestShowTaskImageView;
	protected ImageView mFacebookImageView, mTwitterImageView;
	protected boolean mIsGlobal;
	protected QuestTasksAdapter mQuestTasksAdapter;
	protected BaseExpandableListAdapter mExpandableListAdapter;
	protected TextView mPinNameTextView, mDescriptionTextView;
	protected View mPinDescriptionHeaderLayout;
	protected String mImageUrl;
	protected Sponsorship mPinCoupon;

    private TextView mPinResortNameTextView, mPinPointsTextView, mLevelTextView;

	/**
	 * Natural size of the pin image view, filled by measurePinImage and used as the bitmap size in
	 * setImage; both stay 0 until the header is inflated.
	 */
	private int mWidth = 0, mHeight = 0;
	/**
	 * Zoom level handed to addMapFragment for the reward location map.
	 */
	private static final int ZOOM_LEVEL = 15;
	private AreasDatabaseProcessor mAreaProcessor;

	/**
	 * User whose last id is stored in preferences, loaded in initFields and passed to every
	 * PinShare built for sharing.
	 */
	private User mUser;

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.pin_details_listview_layout;
	}

	/**
	 * The order matters: populateData runs last, so subclasses can rely on every view, the area
	 * processor, the user and the adapter being ready.
	 */
	@Override
	protected void initActivityContent() {
		this.initControls();
		this.initFields();
		this.setListAdapter();
		this.populateData();

	}

	/**
	 * Fills the inflated views with the pin's data; called once, after the list adapter has been
	 * set.
	 */
	protected abstract void populateData();

	/**
	 * The imagePath argument is ignored: setImage is simply run again, so it should now find the
	 * downloaded file through the cache. The work is posted to mHandler instead of running on the
	 * downloader's thread, and it is skipped once the activity is finishing.
	 */
	@Override
	public void updateDownloadedImage(String imagePath) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					setImage();
				}
			}
		});
	}

	/**
	 * Subclasses that override this must still call it, because the header and footer fields it
	 * binds are used by setListAdapter and all the setters.
	 */
	protected void initControls() {

		this.mPinDetailsListView = (ExpandableListView) findViewById(
				R.id.pin_details_listview);
		this.mPinDetailsListView.setGroupIndicator(null);
		this.mPinDetailsListView.setFooterDividersEnabled(false);
		this.mPinDetailsListView.setHeaderDividersEnabled(false);
		this.mPinDetailsListView.setDrawingCacheBackgroundColor(0);
		// Set before the header and footer are built, since both inflate through mInflater.
		this.mInflater = getLayoutInflater();

		// Inflated and bound here but not added to the list; it is kept for subclasses.
		this.mQuestFooter = this.mInflater
				.inflate(R.layout.quest_details_footer, null);
		this.mQuestDateText = (TextView) this.mQuestFooter
				.findViewById(R.id.dateText);
		this.mRemainingTimeText = (TextView) this.mQuestFooter
				.findViewById(R.id.timeText);
		this.mQuestDateText = (TextView) this.mQuestFooter
				.findViewById(R.id.dateText);

		initPinDescriptionHeader();
		initRewardAndLocationFooter();
	}

	/**
	 * Runs after initControls and before populateData, so the setters that share or look up areas
	 * find mAreaProcessor and mUser set.
	 */
	private void initFields() {
		mAreaProcessor = new AreasDatabaseProcessor();
		mUser = mProfileDatabaseProcessor
				.getUserById(mSharedPreferences.getLastUserId());
	}

	@Override
	public void onPostSubmit(boolean isSuccess, long copmletedPinId) {

	}

	/**
	 * Tries the cached bitmap for mImageUrl at the measured view size first; if none is found, a
	 * DownloadImageManager is started for that URL. It calls back into updateDownloadedImage,
	 * which runs this method again. Nothing happens while mImageUrl is null.
	 */
	protected void setImage() {
		if (mImageUrl != null) {
			Bitmap imageBitmap = ImageUtils.getBitamapByURL(mImageUrl, mWidth,
					mHeight);

			if (imageBitmap != null) {
				mIconImageView.setImageBitmap(imageBitmap);
			} else {
				new DownloadImageManager(ImageUtils.getCacheDirPath(), mImageUrl,
						new WeakReference<IDownloadedImageUpdater>(BasePinDetailsActivity.this))
						.start();

			}
		}
	}

	/**
	 * A coupon id above zero turns the reward section on: it shows the map placeholder, reads the
	 * subclass's sponsorship, and shows a map of the awarding spot if one is stored for the pin.
	 * With no coupon, the reward image, reward layout and map placeholder are all hidden.
	 */
	protected void setRewardData(final IBasePinDetails pin) {
		if (pin.getCouponId()>0) {
			findViewById(R.id.map_placeholder).setVisibility(View.VISIBLE);
			mPinCoupon = this.getAssociatedSponsorship();

			MelonLog.i("sponsorship", "getSponsorshipByPinId "
					+ (mPinCoupon == null));
			PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
			int pinId = pin.getId();
			Awarding awarding = pinDatabaseProcessor
					.getAwardingByPinId(pinId);
			if (awarding != null) {

				double latitude = awarding.getLatitude();
				double longitude = awarding.getLongitude();

				BaseMapFragment baseMapFragment = new BaseMapFragment();
				// showMarker takes longitude before latitude, while addMapFragment below takes
				// latitude first.
				baseMapFragment.showMarker(true, longitude, latitude);
				baseMapFragment.setRouteVisible(false);
				baseMapFragment.setMarkersVisible(false);
				baseMapFragment.setMapButtonsVisible(false);
				addMapFragment(baseMapFragment, R.id.map_placeholder, latitude,
						longitude, ZOOM_LEVEL, true);

			}
			// The reward text is only replaced when a sponsorship was found; the click handlers
			// and the visible image are set either way.
			if (mPinCoupon != null) {
				mRewardTextView.setText(mPinCoupon
						.getString("sponsorships_description_name"));

				mRewardImageView.setVisibility(View.VISIBLE);

			}
			mRewardImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BasePinDetailsActivity.this.openCouponDetails();
				}

			});
			mRewardLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BasePinDetailsActivity.this.openCouponDetails();
				}
			});
			mRewardImageView.setVisibility(View.VISIBLE);

		} else {
			mRewardImageView.setVisibility(View.GONE);
			mRewardLayout.setVisibility(View.GONE);

			findViewById(R.id.map_placeholder).setVisibility(View.GONE);
		}
	}

	protected abstract void openCouponDetails();

	protected abstract Sponsorship getAssociatedSponsorship();

	/**
	 * Does nothing if no area matches mResortId; otherwise it shows the area's localized name and
	 * turns on both share icons in their not yet shared state, status 0.
	 */
	protected void setResortData(final IBasePinDetails pin) {
		AreaBox areaBox = mAreaProcessor.getResortById(mResortId);
		if (areaBox != null) {
			mPinResortNameTextView.setText(areaBox
					.getString("area_localized_strings_name"));
			setFacebookIcon(pin, areaBox, 0);
			setTwitterIcon(pin, areaBox, 0);

		}
	}

	/**
	 * Status 0 shows the active send icon with no padding and opens the share flow on tap; any
	 * other status shows the posted icon on a boxed background with 10 and 5 pixel padding and
	 * removes the click handler, so a posted pin cannot be shared again from here.
	 */
	public void setFacebookIcon(final IBasePinDetails pin, final AreaBox areaBox,
			int status) {
		mFacebookImageView.setVisibility(View.VISIBLE);
		if (status == 0) {
			mFacebookImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_facebook_send));
			mFacebookImageView.setPadding(0, 0, 0, 0);
			mFacebookImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showFacebookShareDialog(pin, areaBox);
					// The share event is tracked on every tap, even when the share flow stops at
					// the no-connection alert.
					MixPanelManager.trackSharePinEvent(pin.getId(), "fb");
				}
			});
		} else {
			mFacebookImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_facebook_posted));
			mFacebookImageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_box));

			mFacebookImageView.setPadding(10, 5, 10, 5);
			mFacebookImageView.setOnClickListener(null);
		}
	}

	/**
	 * With a connection, the post's image prefix, title, description and id come from a PinShare
	 * built for the current user, pin and area; without one, only an error alert is shown.
	 */
	public void showFacebookShareDialog(final IBasePinDetails pin,
			final AreaBox areaBox) {
		if (ConnectionHelper.isInternetConnectionAvailable()) {
			PinShare pinShare = new PinShare(this, mUser, pin,
					areaBox);
			FacebookShare.setData(this, pinShare.getPostImagePrefix(),
					pinShare.getPostTitle(), pinShare.getPostDescription(),
					pinShare.getPostId(), this);
		} else {
			DialogHelper.getAlert(
					this,
					this.getResources().getString(R.string.error),
					this.getResources()
							.getString(R.string.noInternetConnection)).show();
		}
	}

	/**
	 * Same two states as setFacebookIcon: status 0 means shareable with a tap handler, any other
	 * status shows the posted icon with no handler.
	 */
	public void setTwitterIcon(final IBasePinDetails pin, final AreaBox areaBox,
			int status) {
		mTwitterImageView.setVisibility(View.VISIBLE);
		if (status == 0) {
			mTwitterImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_twitter));
			mTwitterImageView.setPadding(0, 0, 0, 0);
			mTwitterImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showTwitterShareDialog(pin, areaBox);
					MixPanelManager.trackSharePinEvent(pin.getId(),
							"twitter");
				}
			});
		} else {
			mTwitterImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_twitter_posted));
			mTwitterImageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_box));

			mTwitterImageView.setPadding(10, 5, 10, 5);
			mTwitterImageView.setOnClickListener(null);
		}
	}

	/**
	 * Needs a connection; otherwise it shows the same no-connection alert as the other share flow.
	 */
	private void showTwitterShareDialog(final IBasePinDetails pin,
			final AreaBox areaBox) {
		if (ConnectionHelper.isInternetConnectionAvailable()) {
			PinShare pinShare = new PinShare(this, mUser, pin,
					areaBox);
			SharePinTwitterDialog<BasePinDetailsActivity> twitterDialog = new SharePinTwitterDialog<BasePinDetailsActivity>(
					this, pinShare, this);
			twitterDialog.show();
		} else {
			DialogHelper.getAlert(
					this,
					this.getResources().getString(R.string.error),
					this.getResources()
							.getString(R.string.noInternetConnection)).show();
		}
	}

	/**
	 * For example, user level 3 and pin level 5 show "3/5". When both are 0 the view is hidden,
	 * but the text is still set to "0/0".
	 */
	protected void setLevel(int userLevel, int pinLevel) {
		if (userLevel == 0 && pinLevel == 0) {
			mLevelTextView.setVisibility(View.GONE);

		}
		mLevelTextView.setText(userLevel + "/" + pinLevel);
	}

	protected void setPoints(int points) {
		mPinPointsTextView.setText(String.valueOf(points));

	}

	/**
	 * Shows the whole number of days left followed by the localized unit, for example "4 " plus
	 * the remaining days string.
	 */
	protected void setRemainingTime(long endDate) {
		int remainingTime = this.getQuestRemainingTime(endDate);

		mQuestRemainingTimeTextView.setVisibility(View.VISIBLE);
		mQuestRemainingTimeTextView.setText((String.valueOf(remainingTime) + " " + this
				.getString(R.string.quest_remaining_days)));

	}

	/**
	 * Counts days from the current system time to endDate, both in milliseconds.
	 */
	protected int getQuestRemainingTime(long endDate) {
		long currentTime = System.currentTimeMillis();
		int remaingTime = CalendarHelper.getRemainingTimeInDays(currentTime,
				endDate);
		return remaingTime;
	}

	/**
	 * The text always starts with the formatted date; the altitude is appended only when it is
	 * above 0, so 1200 gives the date, "| ", the formatted 1200, a space and the short meter unit,
	 * while 0 or a negative altitude gives the date alone.
	 */
	protected void setPinWinningDetails(long timeInMillis,
										double altitude) {
		StringBuilder dataStringBuilder = new StringBuilder(
				TextHelper.getFormattedSeparatorDate(timeInMillis));
		if (altitude > 0) {
			dataStringBuilder
					.append("| ")
					.append(TextHelper.getFormattedDouble(altitude))
					.append(" ")
					.append(this.getString(R.string.shortUnitMeter));
		}
		String data = dataStringBuilder.toString();
		mPinWinningDetailsTextView.setText(data);
	}

	/**
	 * Measures the image with no size limit so mWidth and mHeight hold its natural size. The view
	 * is not attached yet when this runs, so these measured values are what setImage uses as the
	 * bitmap size.
	 */
	private void measurePinImage() {
		this.mIconImageView.measure(
				android.view.View.MeasureSpec
						.makeMeasureSpec(
								android.view.View.MeasureSpec.UNSPECIFIED,
								android.view.View.MeasureSpec.UNSPECIFIED),
				android.view.View.MeasureSpec
						.makeMeasureSpec(
								android.view.View.MeasureSpec.UNSPECIFIED,
								android.view.View.MeasureSpec.UNSPECIFIED));
		mHeight = this.mIconImageView.getMeasuredHeight();
		mWidth = this.mIconImageView.getMeasuredWidth();

	}

	/**
	 * Set tasks listview and Listview header for show/hide task
	 */
	protected void setListAdapter() {

		// The header and footer are added before setAdapter, as older ListView versions do not
		// accept header or footer views once an adapter is set.
		this.mPinDetailsListView
				.addHeaderView(this.mPinDescriptionHeaderLayout);
		this.mPinDetailsListView.addFooterView(this.mRewardAndLocationFooterLayout);

		this.mTasks = new ArrayList<Task>();
		// The adapter gets a single group named "title", whose children are the mTasks list.
		List<String> groupListTitle = new ArrayList<String>();
		HashMap<String, List<Task>> hashMapTask = new HashMap<String, List<Task>>();
		groupListTitle.add("title");

		hashMapTask.put(groupListTitle.get(0), mTasks);
		this.mQuestTasksAdapter = new QuestTasksAdapter(this, groupListTitle,
				hashMapTask);
		this.mPinDetailsListView.setAdapter(mQuestTasksAdapter);
	}

	/**
	 * Binds every header view into fields, then measures the pin image, so it must run before any
	 * call to setImage.
	 */
	private void initPinDescriptionHeader() {
		this.mPinDescriptionHeaderLayout = this.mInflater.inflate(
				R.layout.pin_details_header, null);
		this.mIconImageView = (ImageView) mPinDescriptionHeaderLayout
				.findViewById(R.id.pin_image);
		this.mRewardImageView = (ImageView) mPinDescriptionHeaderLayout
				.findViewById(R.id.pin_reward_image);
		this.mPinNameTextView = (TextView) mPinDescriptionHeaderLayout
				.findViewById(R.id.pin_name);
		this.mPinPointsTextView = (TextView) mPinDescriptionHeaderLayout
				.findViewById(R.id.pin_points);
		this.mLevelTextView = (TextView) mPinDescriptionHeaderLayout
				.findViewById(R.id.pin_level);
		this.mDescriptionTextView = (TextView) mPinDescriptionHeaderLayout
				.findViewById(R.id.pin_description);
		this.mFacebookImageView = (ImageView) mPinDescriptionHeaderLayout
				.findViewById(R.id.share_facebook);
		this.mTwitterImageView = (ImageView) mPinDescriptionHeaderLayout
				.findViewById(R.id.share_twitter);
		this.mQuestShowTasksLayout = (RelativeLayout) mPinDescriptionHeaderLayout
				.findViewById(R.id.quest_tasks_show_layout);
		this.mQuestShowTaskImageView = (ImageView) mPinDescriptionHeaderLayout
				.findViewById(R.id.quest_tasks_show_arrow);
		this.mQuestRemainingTimeTextView = (TextView) mPinDescriptionHeaderLayout
				.findViewById(R.id.quest_time_remaining);
		this.measurePinImage();
	}

	/**
	 * Binds the reward, location and quest prize views in the footer; the map placeholder used by
	 * setRewardData is found through the activity's own content instead.
	 */
	private void initRewardAndLocationFooter() {
		this.mRewardAndLocationFooterLayout = this.mInflater.inflate(R.layout.pin_reward_location_footer,
                null);

		this.mRewardLayout = (RelativeLayout) mRewardAndLocationFooterLayout
				.findViewById(R.id.reward_layout);
		this.mLocationLayout = (RelativeLayout) mRewardAndLocationFooterLayout
				.findViewById(R.id.location_layout);
		this.mRewardTextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.your_reward);
		this.mPinResortNameTextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.pin_resort_name);
		this.mPinWinningDetailsTextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.pin_winning_details);
		this.mQuestPrizesFooterLayout = (RelativeLayout) mRewardAndLocationFooterLayout
				.findViewById(R.id.quest_special_footer_layout);
		this.mQuestPrizesLayout = (LinearLayout) mRewardAndLocationFooterLayout
				.findViewById(R.id.quest_special_prizes_layout);
		this.mQuestDisclaimerLayout = (LinearLayout) mRewardAndLocationFooterLayout
				.findViewById(R.id.quest_special_disclaimer_layout);
		this.mPrize1TextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.prize1Text);
		this.mPrize2TextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.prize2Text);
		this.mPrize3TextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.prize3Text);
		this.mPrizeOtherTextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.prizeOtherText);
		this.mQuestDisclaimerTitleTextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.contest_facts_notice_header_text);
		this.mQuestDisclaimerTextView = (TextView) mRewardAndLocationFooterLayout
				.findViewById(R.id.contest_facts_notice_description_text);
	}

}
