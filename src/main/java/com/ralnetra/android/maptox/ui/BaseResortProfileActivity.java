/*
 * Shows the profile of a resort or region: a header with name, description and premium images, a
 * ListView fed by a MergeAdapter, a map that slides in over the list, and a local-store button.
 * Intent extras are read in onCreate, and initActivityContent then builds everything in a fixed
 * order. The list rows, in order, are a spacer, contests and quests (premium only), child areas
 * (regions, added by the subclass), a ranking section and a paged live feed. Feed entries, ranks,
 * quests and images load on worker threads and are applied through mHandler posts that check
 * isFinishing. While resumed, a local broadcast receiver refreshes local stores and contests.
 */
package com.ralnetra.android.maptox.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.AreaContestAdapter;
import com.ralnetra.android.maptox.adapters.ContestRankingListAdapter;
import com.ralnetra.android.maptox.adapters.ResortProfileLivefeedListAdapter;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.database.ResortsDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadRankingOnPostExecutor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.RankingManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.models.BrandedInfo;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.FeedEntry;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Rank;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetFeedEntriesRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetFeedEntriesResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.ui.contests.ContestInfoActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.ui.localstores.LocalStoreListActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.QuestInfoActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.resorts.ResortListActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.util.AnimationHelper;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.MelonLog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BaseResortProfileActivity extends BaseSlidingActivity implements INavigationActivity,
		IDownloadedImageUpdater {


	/**
	 * Initial zoom passed to addMapFragment for the centred map.
	 */
	private final static float ZOOM_LEVEL = 15.0f;
	
	/**
	 * Passed as the duration argument to both map slide animations.
	 */
	private static final int ANIMATION_SPEED = 800;

	/**
	 * Page size of the live feed: mOffset starts at this value and grows by it on each page step.
	 */
	private static final int LIVEFEED_ITEMS_PER_PAGE = 5;
	/**
	 * Rows taken from the top of the sorted ranking before the current user's own row is appended.
	 */
	private final static int MAX_COUNT_TOP_RANK = 3;

	/**
	 * Parent area id from the "parent_resort_id" extra; getTrackingAreaId compares it with
	 * mCurrentResortId, and child intents pass it on unchanged.
	 */
	protected int mResortAreaId;

	protected int mCurrentResortId;
	protected int mCurrentAreaId;
	/**
	 * Number of visible child areas, used only in the footer-position sum of
	 * setOnClickForShowMoreLivefeed.
	 */
	private int mChildResortsCount;
	/**
	 * Id chosen by getResortFromDB for the branded-info lookup, the local-store check and the
	 * analytics events.
	 */
	private int mAreaId;

	protected boolean mIsPremium;
	protected boolean mIsRegion;
	protected boolean mIsVisible;

	/**
	 * Values written into intents for further profiles; title and child-area clicks change these
	 * without touching mShowTitleNavigation and mShowNavigationDrawer.
	 */
	protected boolean mShowTitleNavigationForIntent;
	protected boolean mShowNavigationDrawerForIntent;

	protected boolean mShowTitleNavigation;
	protected boolean mShowNavigationDrawer;

	protected boolean mHasLocalStores;

	protected List<Quest> mQuests;

	protected ResortsDatabaseProcessor mResortProcessor;
	protected BrandedInfo mResort;
	protected ListView mLiveFeedListview;
	private ResortProfileLivefeedListAdapter mInfoAdapter;

	protected List<AreaLocalizedStrings> mChildResorts;
	protected List<Contest> mContests;
	/**
	 * Full feed as returned by the server; it is replaced from the worker thread in
	 * getFeedEntries.
	 */
	private List<FeedEntry> mLiveFeedListItems;
	/**
	 * The slice of mLiveFeedListItems currently shown; mInfoAdapter holds this same list, so it is
	 * cleared and refilled in place.
	 */
	private List<FeedEntry> mLiveFeedPageItems;

	private String mResortName;
	protected MergeAdapter mMergeAdapter;
	/**
	 * Size of the slice the next updateListItems call shows.
	 */
	private int mOffset;

	private View mFooterView;
	private View mResortHeaderView;
	private View mLiveFeedHeaderView;
	private View mRankingHeaderView;

	private MenuItem mShowMapMenuItem;
	private ContestRankingListAdapter<Rank> mContestRankingListAdapter;
	/**
	 * Counts every view added through addViewToMergAdapter (spacer, both section headers and any
	 * the subclass adds), so footer clicks can be located by position.
	 */
	protected int mAddedViewsCount;
	private RelativeLayout mResortProfileListView;
	private TextView mResortDescriptionTextView;
	private TextView mResortNameTextVeiw;
	private ImageView mResortImageView;
	private ImageView mResortLogoView;
	private int mHeight;
	private int mWidth;
	private int mLogoHeight;
	private int mLogoWidth;
	private String mLogoUrl;
	private ImageView mResortIconView;
	private int mIconWidth;
	private int mIconHeight;
	private String mIconUrl;
	private String mImageUrl;
	private RelativeLayout mLocalStore;
	private List<Rank> mRanks;
	private ProgressBar mSpinningProgressBar;
	/**
	 * Registered in onResume and unregistered in onPause, so these refreshes only run while the
	 * activity is in the foreground.
	 */
	private final BroadcastReceiver onNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()) {
				Bundle extras = intent.getExtras();
				// A local-store refresh reloads the branded info first, because
				// initLocalStoreButton decides visibility from mHasLocalStores.
				if (extras.containsKey("event_local_stores_resfresh")) {
					getResortFromDB();
					initLocalStoreButton();
				}
				if (extras.containsKey("event_contest_refresh")) {
					mMergeAdapter.notifyDataSetChanged();
					showContest();
				}
			}
		}
	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 1522 is the settings screen started by openSettings; its result is passed on and this
		// profile closes.
		if (requestCode == 1522) {
			setResult(resultCode);
			finish();
		} else {
			// 1524 is the contest info screen; an OK result downloads the contests again.
			if (requestCode == 1524 && resultCode == Activity.RESULT_OK) {
				downloadContest();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// sets the fields
		mCurrentResortId = getIntent().getIntExtra("resort_id", 0);
		mResortAreaId = getIntent().getIntExtra("parent_resort_id", 0);
		mCurrentAreaId = getIntent().getIntExtra("current_tracking_resort_id", 0);
		mIsPremium = getIntent().getBooleanExtra("is_premium", false);
		mIsRegion = getIntent().getBooleanExtra("is_region", false);
		mIsVisible = getIntent().getBooleanExtra("is_visible", false);
		mShowTitleNavigation = getIntent().getBooleanExtra("show_title_navigation", false);
		mShowNavigationDrawer = getIntent().getBooleanExtra("show_navigation_drawer", false);
		// The intent copies start equal to what this activity was opened with.
		mShowTitleNavigationForIntent = mShowTitleNavigation;
		mShowNavigationDrawerForIntent = mShowNavigationDrawer;


		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerLocalReceiver(onNotice);
	}

	@Override
	protected void onPause() {
		unregisterLocalReceiver(onNotice);
		super.onPause();
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.resort_profile_layout;
	}

	@Override
	protected boolean showNavigationDrawer() {
		return mShowNavigationDrawer;
	}

	@Override
	protected void initActivityContent() {
		initFields();
		initUrls();
		initControl();
		initListviewHeaders();
		initListviewFooter();
		setListAdapter();
		initMap();
		initLocalStoreButton();
		MixPanelManager.trackOpenAreaDetailsEvent(mAreaId, mResortName);
	}
	
	@Override
	protected int getBehindContentViewId(){
		return R.layout.drawer;
	}
	
	@Override
	protected int getBehindContentId(){
		return R.id.drawer_layout;
	}
	
	@Override
	protected boolean showMapButton(){
		return true;
	}

	@Override
	public void openTracker() {
		finish();
		overridePendingExitTransition();
	}

	@Override
	public void openResorts(final Intent intent, final int requestCode) {
		// Only toggles the sliding menu; the intent and request code are ignored.
		toggleMenu();
	}

	@Override
	public void openContests() {
		final Intent intent = new Intent(this, ContestOverviewActivity.class);
		startActivityForResult(intent, 1523);
		finish();
	}

	@Override
	public void openUserProfile() {
		final Intent intent = new Intent(this, UserProfileActivity.class);
		startActivityForResult(intent, 1518);
		finish();
	}

	@Override
	public void openQuest() {
		final Intent intent = new Intent(this, QuestOverviewActivity.class);
		startActivityForResult(intent, 1525);
		finish();
	}

	@Override
	public void openSettings() {
		final Intent intent = new Intent(this, SettingsActivity.class);
		startActivityForResult(intent, 1522);
	}

	@Override
	public void updateDownloadedImage(final String url) {
		// Download callbacks may arrive off the UI thread, so the refresh is posted; the URL is
		// not checked, and all three images are reloaded from cache.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					setResortIconPremiumImage();
					setResortImagePremiumImage();
					setResortLogoPremiumImage();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept so the map toggle can swap its icon between the map and close drawables.
		mShowMapMenuItem = menu.findItem(R.id.action_map);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		if (item.getItemId() == R.id.action_map) {
			if (mIsMapExpanded) {
				hideMapWithAnimation();
			} else {
				showMapWithAnimation();
			}
			processed = true;
		} else {
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	private void initListTitlesHeadersView() {
		LayoutInflater inflater = getLayoutInflater();
		// Both section headers come from the same layout; only the ranking copy gets a new title.
		mLiveFeedHeaderView = inflater.inflate(R.layout.resort_livefeed_header, null);
		mRankingHeaderView = inflater.inflate(R.layout.resort_livefeed_header, null);
		((TextView) mRankingHeaderView.findViewById(R.id.livefeed_header_title)).setText(R.string.altime_ranking);
	}

	private void initLivefeed() {
		mLiveFeedListItems = new ArrayList<FeedEntry>();
		mLiveFeedPageItems = new ArrayList<FeedEntry>();
		mInfoAdapter = new ResortProfileLivefeedListAdapter(this, mLiveFeedPageItems);
		// The first page shows LIVEFEED_ITEMS_PER_PAGE entries.
		mOffset = LIVEFEED_ITEMS_PER_PAGE;
		mLiveFeedListview.setClickable(true);
		mLiveFeedListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
				// The position includes list headers, so the item is read from the ListView's own
				// adapter; both handlers run on every click and each ignores rows that are not its
				// own.
				final Object clickedObject = mLiveFeedListview.getAdapter().getItem(position);
				setOnClickForChildAreas(adapterView, position, clickedObject);
				setOnClickForShowMoreLivefeed(position);
			}
		});
	}

	/**
	 * Row order is fixed here. Optional child areas come first, then the ranking header (hidden
	 * until ranks arrive) with its adapter, then the live-feed header with the feed adapter.
	 */
	private void addAdapters() {
		mRanks = new ArrayList<Rank>();
		mContestRankingListAdapter = new ContestRankingListAdapter<Rank>(this, mRanks);
		initListTitlesHeadersView();
		if (mIsRegion) {
			initChildAreas();
		}
		mRankingHeaderView.setVisibility(View.GONE);
		addViewToMergAdapter(mRankingHeaderView);
		mMergeAdapter.addAdapter(mContestRankingListAdapter);
		initLivefeed();
		addViewToMergAdapter(mLiveFeedHeaderView);
		mLiveFeedHeaderView.setEnabled(true);
		mMergeAdapter.addAdapter(mInfoAdapter);
		mLiveFeedListview.setAdapter(mMergeAdapter);
		// Ranks and the feed are both requested for the tracking area rather than the displayed
		// one.
		int trackingAreaId = getTrackingAreaId();
		getRanks(trackingAreaId);
		getFeedEntries(trackingAreaId);
	}

	private void removeListviewFooter() {
		mFooterView.setVisibility(View.GONE);
		mLiveFeedListview.removeFooterView(mFooterView);
	}

	/**
	 * Shows the first mOffset entries sorted, or every entry when fewer are left. The footer is
	 * removed once every entry is shown.
	 */
	private void updateListItems() {
		// Example with 12 entries: the first refresh shows 5 and sets mOffset to 10; "show more"
		// shows 10 with mOffset at 15; the next shows all 12, sizes match and the footer is
		// removed.
		if (mLiveFeedPageItems.size() < mLiveFeedListItems.size()) {
			mLiveFeedPageItems.clear();
			mLiveFeedPageItems.addAll(mLiveFeedListItems.subList(0, Math.min(mOffset, mLiveFeedListItems.size())));
			mOffset += LIVEFEED_ITEMS_PER_PAGE;
			// Only the slice is sorted, so which entries appear follows the server's order, while
			// their display order follows FeedEntry's natural ordering.
			Collections.sort(mLiveFeedPageItems);
			mMergeAdapter.notifyDataSetChanged();
			if (mLiveFeedListItems.size() == mLiveFeedPageItems.size()) {
				removeListviewFooter();
			}
		} else {
			removeListviewFooter();
		}
	}

	private void getFeedEntries(final int trackingAreaId) {
		Runnable getFeedEntriesRunnable = new Runnable() {
			public void run() {
				GetFeedEntriesRequest req = new GetFeedEntriesRequest(trackingAreaId);
				ServerCommunicator sc = ServerCommunicator.getInstance();
				try {
					sc.sendRequest(req);
					GetFeedEntriesResponse response = req.getServerResponse();
					// A non-200 status is only logged; the page keeps whatever it held.
					if (req.getHttpStatusCode() != 200) {
						MelonLog.i("BaseResortProfileActivity", "responce is ErrorResponse " + req.getHttpStatusCode());
					} else {
						mLiveFeedListItems = response.getFeedEntries();
						if (mLiveFeedListItems != null && mLiveFeedListItems.size() > 0) {
							// If the whole feed fits in the first page, every entry is shown and
							// the footer is removed at once; otherwise the first mOffset entries
							// are shown.
							if (mOffset >= mLiveFeedListItems.size()) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (!isFinishing()) {
											mLiveFeedPageItems.clear();
											mLiveFeedPageItems.addAll(mLiveFeedListItems);
											removeListviewFooter();
										}
									}
								});
							} else {

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (!isFinishing()) {
											mLiveFeedPageItems.clear();
											mLiveFeedPageItems.addAll(mLiveFeedListItems.subList(0, mOffset));
										}
									}
								});
							}
						}
					}
				} catch (CommunicationException e) {
					MelonLog.i("BaseResortProfileActivity", "CommunicationException " + e.toString());
				}
				// Runs after success, failure and exceptions alike; its post is queued behind the
				// page-filling post above, so it sees the filled page.
				refreshFeedEntries(mLiveFeedPageItems);
			}
		};
		// The spinner is hidden again only when refreshFeedEntries gets a non-empty page.
		mSpinningProgressBar.setVisibility(View.VISIBLE);
		Thread getFeedEntriesThread = new Thread(getFeedEntriesRunnable);
		getFeedEntriesThread.setName("getFeedEntriesThread");
		getFeedEntriesThread.start();
	}

	private void refreshFeedEntries(final List<FeedEntry> feedEntries) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					mInfoAdapter.setEmptyItemsVisible(true);
					// With no page items, the footer goes; the feed header is hidden only when the
					// full list is empty as well.
					if (feedEntries != null && !feedEntries.isEmpty()) {
						clearListIfRefresh();
						updateListItems();
						mSpinningProgressBar.setVisibility(View.INVISIBLE);
						mMergeAdapter.notifyDataSetChanged();
					} else {
						removeListviewFooter();
						if (mLiveFeedListItems == null || mLiveFeedListItems.isEmpty()) {
							setNoFeedUI();
						}
					}
				}
			}
		});
	}

	private void setNoFeedUI() {
		mLiveFeedHeaderView.setVisibility(View.GONE);
	}

	private void clearListIfRefresh() {
		// Only when mOffset is zero: the page is emptied and the footer is shown again before
		// updateListItems refills it.
		if (mOffset == 0) {
			mLiveFeedPageItems.clear();
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	private void getRanks(int trackingAreaId) {
		// RankingManager runs as its own thread; its callback goes to updateRanks, which posts the
		// UI changes.
		RankingManager rankingManager = new RankingManager(trackingAreaId, new IDownloadRankingOnPostExecutor() {
			@Override
			public void onRankingDownload(List<Rank> ranks) {
				updateRanks(ranks);
			}
		});
		rankingManager.setName("rankingManager");
		rankingManager.start();
	}

	/**
	 * Example: current id 7 equals parent id 7, box 7 has area_box_should_track 0 and the tracking
	 * box for 7 has id 9, so ranks and feed use 9. In any other case the current id is used.
	 */
	private int getTrackingAreaId() {
		int trackingAreaId = mCurrentResortId;
		AreasDatabaseProcessor areasDatabaseProcessor = new AreasDatabaseProcessor();
		AreaBox areaBox = areasDatabaseProcessor.getAreaBoxById(mCurrentResortId);
		if (areaBox != null && mCurrentResortId == mResortAreaId) {
			boolean isTracking = areaBox.getInt("area_box_should_track") > 0 ? true : false;
			if (!isTracking) {
				areaBox = areasDatabaseProcessor.getTrackingAreaBox(mResortAreaId);
				if (areaBox != null) {
					trackingAreaId = areaBox.getInt("area_box_id");
				}
			}
		}
		return trackingAreaId;
	}

	/**
	 * Filtering runs on the calling thread; only the list swap and header visibility are posted to
	 * the UI thread.
	 */
	private void updateRanks(List<Rank> ranks) {
		if (ranks == null || ranks.isEmpty()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						mRankingHeaderView.setVisibility(View.GONE);
						mMergeAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			final List<Rank> filterredRanks = filterRanks(ranks);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						mRanks.clear();
						mRanks.addAll(filterredRanks);
						mRankingHeaderView.setVisibility(View.VISIBLE);
						mMergeAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Sorts the caller's list in place and fills any rank of zero or less with its 1-based
	 * position. At most three top rows are taken, with the current user counted once. When the
	 * user is not among them, a gap row and the user's own row are appended.
	 */
	private List<Rank> filterRanks(List<Rank> ranks) {
		List<Rank> filterredRanks = new ArrayList<Rank>();
		Collections.sort(ranks);
		int userId = mSharedPreferences.getLastUserId();
		boolean isMeAdded = false;
		for (int i = 0; i < ranks.size(); i++) {
			Rank rank = ranks.get(i);
			if (rank.getRank() <= 0) {
				rank.setRank(i + 1);
			}
			if (filterredRanks.size() < MAX_COUNT_TOP_RANK) {
				// A second row of the current user is skipped and does not take one of the three
				// slots.
				if (rank.isIsCurrentUser() || rank.getUserId() == userId) {
					if (!isMeAdded) {
						filterredRanks.add(rank);
						isMeAdded = true;
					}
				} else {
					filterredRanks.add(rank);
				}
			}
		}
		if (!isMeAdded) {
			// This search matches only by user id, not by isIsCurrentUser.
			for (int i = 0; i < ranks.size(); i++) {
				Rank rank = ranks.get(i);
				if (rank.getUserId() == userId) {
					if (rank.getRank() <= 0) {
						rank.setRank(i + 1);
					}
					// Example: top rows ranked 1, 2, 3 and the user at rank 7 gives a gap row of 3
					// and then the user's row.
					int previousRank = filterredRanks.get(filterredRanks.size() - 1).getRank();
					addDummyParticipation(filterredRanks, rank, previousRank);
					filterredRanks.add(rank);
					break;
				}
			}
		}
		return filterredRanks;
	}

	private void addDummyParticipation(List<Rank> participationsForList, Rank participation, int previousRank) {
		// The gap counts the ranks strictly between the two rows; for 4 after 2 it is 1, and
		// neighbouring ranks get no gap row.
		int count = (participation.getRank() - previousRank) - 1;
		if (count > 0) {
			Rank dummyParticipation = new Rank();
			dummyParticipation.setIsCustomDistanceNumber(true);
			dummyParticipation.setCustomDistanceNumber(count);
			participationsForList.add(dummyParticipation);
		}
	}

	/**
	 * Writes the same extra keys onCreate reads, so the started profile rebuilds this state;
	 * chosenAreaId becomes its current tracking id.
	 */
	protected void setIntentExtras(Intent intent, int chosenAreaId, int areaId) {
		intent.putExtra("current_tracking_resort_id", chosenAreaId);
		intent.putExtra("resort_id", areaId);
		intent.putExtra("parent_resort_id", mResortAreaId);
		intent.putExtra("is_premium", mIsPremium);
		intent.putExtra("is_region", mIsRegion);
		intent.putExtra("is_visible", mIsVisible);
		intent.putExtra("show_title_navigation", mShowTitleNavigationForIntent);
		intent.putExtra("show_navigation_drawer", mShowNavigationDrawerForIntent);
	}

	/**
	 * Every view added to the merge adapter must go through here, or the show-more position sum
	 * falls out of step.
	 */
	protected void addViewToMergAdapter(View view) {
		mMergeAdapter.addView(view);
		mAddedViewsCount++;
	}

	/**
	 * Returns true for any Contest or Quest row, even a null quest, so setOnClickForChildAreas
	 * then skips child-area handling. Contests open for result 1524, which onActivityResult uses
	 * to download contests again.
	 */
	private boolean setOnClickForQuestAndContests(final AdapterView<?> adapterView, final int position) {
		boolean wasOnClickForQuestTaken = false;
		if (adapterView.getAdapter().getItem(position) instanceof Contest) {
			Contest contest = (Contest) adapterView.getAdapter().getItem(position);
			Intent intent = new Intent(this, ContestInfoActivity.class);
			intent.putExtra("contest", contest);
			startActivityForResult(intent, 1524);
			wasOnClickForQuestTaken = true;
		} else if (adapterView.getAdapter().getItem(position) instanceof Quest) {
			Intent intent;
			Quest quest = (Quest) adapterView.getAdapter().getItem(position);
			wasOnClickForQuestTaken = true;
			if(quest == null){
				return wasOnClickForQuestTaken;
			}
			
			QuestDatabaseProcessor test = new QuestDatabaseProcessor();
			// A super quest opens the quest overview and any other quest opens its info screen;
			// both get the same extras.
			boolean isSuperQuest = test.isSuperQuest(quest);
			if(isSuperQuest){
				intent = new Intent(this,QuestOverviewActivity.class);
				intent.putExtra("awarding_area_id",  mCurrentResortId);
				intent.putExtra("quest_id", quest.getInt("quest_id"));
				intent.putExtra("saved_task", true);
			}else{
				intent = new Intent(this, QuestInfoActivity.class);
				intent.putExtra("awarding_area_id", mCurrentResortId);
				intent.putExtra("quest_id", quest.getInt("quest_id"));
				intent.putExtra("saved_task", true);
			}
			startActivity(intent);
			
		}
		return wasOnClickForQuestTaken;
	}

	private void setOnClickForShowMoreLivefeed(final int position) {
		if (mLiveFeedPageItems != null && mLiveFeedPageItems.size() > 0) {
			// Matches only the footer, whose position is the count of every row before it.
			// Example: one list header, three added views, two ranks, five feed rows and no
			// contests, quests or child areas puts the footer at position 11.
			if (position == (mLiveFeedPageItems.size() + mLiveFeedListview.getHeaderViewsCount()
					+ mRanks.size() + mAddedViewsCount + mContests.size() + mQuests.size() + mChildResortsCount)) {
				MixPanelManager.trackLivefeedShowMoreEvent(mAreaId, mResortName);
				updateListItems();
			}
		}
	}

	private void setOnClickForChildAreas(AdapterView<?> adapterView, int position, Object clickedObject) {
		if (clickedObject != null) {
			boolean wasOnClickForQuestTaken = setOnClickForQuestAndContests(adapterView, position);
			// The clicked area's flags overwrite this activity's own fields, which setIntentExtras
			// then passes to the profile the subclass opens.
			if (!wasOnClickForQuestTaken && clickedObject instanceof AreaLocalizedStrings) {
				AreaLocalizedStrings resort = (AreaLocalizedStrings) clickedObject;
				int clickedChildBoxId = resort.getInt("branded_info_area_box_id");
				
				mIsRegion = resort.getInt("area_box_is_region") > 0;
				mIsVisible = resort.getInt("area_box_visible") > 0;
				// An area counts as premium only when it has a non-empty logo image string.
				mIsPremium = TextUtils.isEmpty(resort.getString("branded_info_resort_logo_image")) ? false : true;
				mShowTitleNavigationForIntent = false;
				mShowNavigationDrawerForIntent = false;
				onResortClick(clickedChildBoxId, mCurrentResortId);
			}
		}
	}

	/**
	 * Called from addAdapters only for regions, after quests and before the ranking section, so
	 * anything it adds sits between them.
	 */
	protected abstract void initChildAreas();
	
	protected abstract void onResortClick(int clickedChildBoxId, int mCurrentResortId);

	private void setListAdapter() {
		mMergeAdapter = new MergeAdapter();
		// The spacer row is the first added view and is counted in mAddedViewsCount.
		TextView tv = (TextView) getLayoutInflater().inflate(R.layout.empty_list_row, null);
		addViewToMergAdapter(tv);
		// Both lists are created even when not premium, because the show-more position sum reads
		// their sizes.
		mContests = new ArrayList<Contest>(1);
		if (mIsPremium) {
			AreaContestAdapter<Contest> areaContestAdapter = new AreaContestAdapter<Contest>(mContests, this);
			mMergeAdapter.addAdapter(areaContestAdapter);
			downloadContest();
		}
		mQuests = new ArrayList<Quest>(1);
		if (mIsPremium) {
			AreaContestAdapter<Quest> areaQuestAdapter = new AreaContestAdapter<Quest>(mQuests, this);
			mMergeAdapter.addAdapter(areaQuestAdapter);
			getQuests();
		}
		addAdapters();
		mLiveFeedListview.setAdapter(mMergeAdapter);
	}

	/**
	 * Quests are read from the database on a worker thread; the posted step replaces the list, so
	 * a null or empty result leaves it empty.
	 */
	private void getQuests() {
		Runnable updateQuestsRunnable = new Runnable() {
			public void run() {
				try {
					QuestDatabaseProcessor databaseprocessor = new QuestDatabaseProcessor();
					final List<Quest> quests = databaseprocessor.getQuestForAreaId(mCurrentResortId);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								mQuests.clear();
								if (quests != null && !quests.isEmpty()) {
									mQuests.addAll(quests);
								}
								mMergeAdapter.notifyDataSetChanged();
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		Thread updateThread = new Thread(updateQuestsRunnable);
		updateThread.setName("questsThread");
		updateThread.start();
	}

	private void downloadContest() {
		// The download is only started here; showContest fills the list when the receiver gets
		// "event_contest_refresh".
		mDownloadContestsManager.downloadContests(true);
	}

	private void showContest() {
		// Cleared first so repeated refresh broadcasts do not duplicate contests.
		mContests.clear();
		List<Contest> notExpiredcontests = mDownloadContestsManager.getNotExpiredContestsForAreaId(mCurrentResortId);
		if (notExpiredcontests == null || notExpiredcontests.isEmpty()) {
			mMergeAdapter.notifyDataSetChanged();
		} else {
			showContestUI(notExpiredcontests);
			mMergeAdapter.notifyDataSetChanged();
		}
	}

	private void showContestUI(List<Contest> localContests) {
		mContests.addAll(localContests);
	}

	private void initFields() {
		mIsMapExpanded = false;
		mResortProcessor = new ResortsDatabaseProcessor();
		// Child areas load before getResortFromDB, because hasLocalStores falls back to them.
		if (mIsRegion) {
			getVisibleChildResorts();
		}
		getResortFromDB();
	}
	
	private void getResortFromDB() {
		mAreaId = 0;
		// A visible non-region area is looked up by its tracking id from the intent, and every
		// other area by its resort id.
		if (!mIsRegion && mIsVisible) {
			mAreaId = mCurrentAreaId;
		} else {
			mAreaId = mCurrentResortId;
		}
		mResort = mResortProcessor.getBrandedInfoById(mAreaId);
		mHasLocalStores = hasLocalStores(mAreaId);
	}

	private boolean hasLocalStores(int aId) {
		int areaId = aId;
		boolean hasLocalStores = mResortProcessor.hasLocalStores(areaId);

		// For a region without its own stores, the first child that has stores is enough.
		if (!hasLocalStores && mIsRegion && mChildResorts != null && !mChildResorts.isEmpty()) {
			for (Iterator<AreaLocalizedStrings> iterator = mChildResorts.iterator(); iterator.hasNext();) {
				areaId = iterator.next().getInt("area_box_id");
				if (mResortProcessor.hasLocalStores(areaId)) {
					hasLocalStores = true;
					break;
				}
			}
		}
		return hasLocalStores;
	}

	private void initLocalStoreButton() {
		mLocalStore = (RelativeLayout) findViewById(R.id.localstore_button_layout);
		if (mHasLocalStores) {
			mLocalStore.setVisibility(View.VISIBLE);
		} else {
			mLocalStore.setVisibility(View.GONE);
		}
		// Runs at start and on every local-store broadcast; each call replaces the listener.
		mLocalStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLocalStores();
				MixPanelManager.trackOpenLocalShopsEvent(mAreaId, mResortName);
			}
		});
	}

	private void openLocalStores() {
		Intent intent = new Intent(this, LocalStoreListActivity.class);
		intent.putExtra("resort_id", mCurrentResortId);
		intent.putExtra("parent_resort_id", mResortAreaId);
		startActivity(intent);
	}
	
	private void getVisibleChildResorts() {
		mChildResorts = mResortProcessor.getVisibleChildAreasForRegion(mCurrentResortId);
		// A null result and an empty one both give a count of zero.
		if (mChildResorts == null || mChildResorts.isEmpty()) {
			mChildResortsCount = 0;
		} else {
			mChildResortsCount = mChildResorts.size();
		}
	}

	private void initControl() {
		mResortProfileListView = (RelativeLayout) findViewById(R.id.resort_profile_listview_layout);
		mLiveFeedListview = (ListView) findViewById(R.id.resort_profile_listview);
		mLiveFeedListview.setFooterDividersEnabled(false);
		mLiveFeedListview.setHeaderDividersEnabled(false);
		mLiveFeedListview.setDrawingCacheBackgroundColor(0);
	}

	private void initListviewHeaders() {
		LayoutInflater headerInflater = getLayoutInflater();
		mResortHeaderView = headerInflater.inflate(R.layout.resort_profile_header, null);
		// Added as non-selectable, so it never reaches the item click listener.
		mLiveFeedListview.addHeaderView(mResortHeaderView, null, false);
		mResortImageView = (ImageView) mResortHeaderView.findViewById(R.id.premium_resort_image);
		mResortLogoView = (ImageView) mResortHeaderView.findViewById(R.id.premium_resort_logo_view);
		mResortIconView = (ImageView) mResortHeaderView.findViewById(R.id.premium_resort_icon_view);
		setProfileDescription();
		// Only premium areas size and load their images; the others hide all three views.
		if (mIsPremium) {
			calculateImageSizes();
		} else {
			mResortImageView.setVisibility(View.GONE);
			mResortLogoView.setVisibility(View.GONE);
			mResortIconView.setVisibility(View.GONE);
		}
		setProfileTitleNavigation();
	}

	private void setProfileTitleNavigation() {
		setActionBarTitleDrawableBottom(R.drawable.title_btn);
		setActionBarTitleClickable(mShowTitleNavigation);
		// The title opens the resort list only when the intent allowed it; otherwise the title
		// indicator drawable is cleared.
		if (mShowTitleNavigation) {
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the next profile as reached through title navigation, without the
					// drawer.
					mShowTitleNavigationForIntent = true;
					mShowNavigationDrawerForIntent = false;
					Intent intent = new Intent(getBaseContext(), ResortListActivity.class);
					setIntentExtras(intent, mCurrentAreaId, mCurrentResortId);
					startActivityForResult(intent, 1517);
				}
			};
			setActionBarTitleOnClickListener(onClickListener);
		} else {
			setActionBarTitleDrawableBottom(0);
		}
	}

	private void initListviewFooter() {
		mFooterView = getLayoutInflater().inflate(R.layout.resort_footer, null);
		mSpinningProgressBar = (ProgressBar) mFooterView.findViewById(R.id.footer_progressbar);
		// Added as selectable, so a footer tap reaches the item listener and pages the feed.
		mLiveFeedListview.addFooterView(mFooterView, null, true);
	}

	private void setProfileDescription() {
		if (mResort != null) {
			mResortName = mResort.getString("area_localized_strings_name");
			String resortRegion = mResort.getString("area_localized_strings_region");
			String resortCountry = mResort.getString("area_localized_strings_country");
			mResortNameTextVeiw = (TextView) findViewById(R.id.resort_name);
			mResortDescriptionTextView = (TextView) findViewById(R.id.resort_description);
			if (!TextUtils.isEmpty(mResortName)) {
				mResortNameTextVeiw.setText(mResortName);
			}
			// Both parts non-empty give "Region, Country"; a null region shows only the country
			// and a null country only the region; other combinations leave the text as it is.
			if (!TextUtils.isEmpty(resortRegion) && !TextUtils.isEmpty(resortCountry)) {
				mResortDescriptionTextView.setText(resortRegion + ", " + resortCountry);
			} else if (resortRegion == null) {
				mResortDescriptionTextView.setText(resortCountry);
			} else if (resortCountry == null) {
				mResortDescriptionTextView.setText(resortRegion);
			}
		}
	}

	private void initUrls() {
		if (mResort != null) {
			mImageUrl = mResort.getString("branded_info_title_image");
			mIconUrl = mResort.getString("branded_info_premium_image");
			mLogoUrl = mResort.getString("branded_info_resort_logo_image");
		}
	}

	private void setResortIconPremiumImage() {
		// The bundled premium drawable shows until a cached icon replaces it.
		mResortIconView.setImageResource(R.drawable.resort_premium);
		if (!TextUtils.isEmpty(mIconUrl)) {
			setPremiumImage(mResortIconView, mIconUrl, mIconWidth, mIconHeight);
		}
	}

	private void setResortImagePremiumImage() {
		setPremiumImage(mResortImageView, mImageUrl, mWidth, mHeight);
	}

	private void setResortLogoPremiumImage() {
		setPremiumImage(mResortLogoView, mLogoUrl, mLogoWidth, mLogoHeight);
	}

	private void setPremiumImage(ImageView imageView, String imageURL, int width, int height) {
		// An empty URL hides the view. Otherwise the cached file is decoded at the given size; on
		// a cache miss the view is hidden and a download starts, whose finish calls
		// updateDownloadedImage, which runs this again.
		if (TextUtils.isEmpty(imageURL)) {
			imageView.setVisibility(View.GONE);
		} else {
			String imageName = ImageUtils.getImageFileNameByDirByName(imageURL);
			Bitmap imageBitmap1 = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(imageName),
					width, height);
			if (imageBitmap1 != null) {
				imageView.setImageBitmap(imageBitmap1);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
				String cacheDir = ImageUtils.getCacheDirPath();
				// The callback goes through a WeakReference, so the download thread does not keep
				// the activity reachable.
				DownloadImageManager downloadManager = new DownloadImageManager(cacheDir, imageURL, new WeakReference<IDownloadedImageUpdater>(
						this), imageName, true);
				downloadManager.start();
			}
		}
	}

	private void calculateImageSizes() {
		// Sizes arrive asynchronously with height first; each callback stores its size and loads
		// that image, so the sizes stay zero until measured.
		com.ralnetra.android.maptox.util.ViewSize.calculateViewSizes(mResortImageView,
				new com.ralnetra.android.maptox.util.ViewSize.OnViewSize() {
					@Override
					public void onOnViewSizeMeasured(int aHeight, int aWidth) {
						mHeight = aHeight;
						mWidth = aWidth;
						setResortImagePremiumImage();
					}
				});
		com.ralnetra.android.maptox.util.ViewSize.calculateViewSizes(mResortLogoView,
				new com.ralnetra.android.maptox.util.ViewSize.OnViewSize() {
					@Override
					public void onOnViewSizeMeasured(int aHeight, int aWidth) {
						mLogoHeight = aHeight;
						mLogoWidth = aWidth;
						setResortLogoPremiumImage();
					}
				});
		com.ralnetra.android.maptox.util.ViewSize.calculateViewSizes(mResortIconView,
				new com.ralnetra.android.maptox.util.ViewSize.OnViewSize() {
					@Override
					public void onOnViewSizeMeasured(int aHeight, int aWidth) {
						mIconHeight = aHeight;
						mIconWidth = aWidth;
						setResortIconPremiumImage();
					}
				});
	}
	
	
	private void initMap() {
		
		setBellowMapView(R.id.resort_profile_listview_layout);
		setViewBellowMapVisible(true);
		// The map starts at 0, 0 when no branded info was found, and is kept hidden until the map
		// action is used.
		double latitude=0.0;
		double longitude=0.0;
		BaseMapFragment mapFragment = new BaseMapFragment();
        mapFragment.setRouteVisible(false);
        mapFragment.setMarkersVisible(false);
        mapFragment.setMapButtonsVisible(false);
        
        if(mResort!=null){
        	latitude = mResort.getDouble("area_box_center_latitude");
        	longitude = mResort.getDouble("area_box_center_longituder");
        }
        addMapFragment(mapFragment, R.id.map_placeholder, latitude, longitude, ZOOM_LEVEL, true);
        
		setMapVisible(false);
	
	}
	
	private void showMapWithAnimation() {
		
		// Slides the list down by the full display height so the map underneath shows.
		ObjectAnimator animationDown = AnimationHelper.createTranslateAnimation(mResortProfileListView, getAnimationHeight(), ANIMATION_SPEED);
		animationDown.start();
		setMapVisible(true);
		mIsMapExpanded = true;
		mShowMapMenuItem.setIcon(R.drawable.icon_close);
	}

	private void hideMapWithAnimation() {
		
		// Slides the list back from display height to 0 and hides the map.
		ObjectAnimator animationUp = AnimationHelper.createTranslateAnimation(mResortProfileListView, getAnimationHeight(), 0.0f, ANIMATION_SPEED);
		animationUp.start();
		setMapVisible(false);
		mIsMapExpanded = false;
		mShowMapMenuItem.setIcon(R.drawable.navibar_map);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open map before leaving the screen.
		if (mIsMapExpanded) {
			hideMapWithAnimation();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void openTrackerSettings() {
		Intent intent = new Intent(this, TrackerConfigurationActivity.class);
		startActivityForResult(intent, 1530);
	}
	
	@TargetApi(13)
	private int getAnimationHeight() {
		int deviceHeight = 0;
		// Display.getSize exists only from API 13, so older devices use the deprecated getHeight.
		if (Build.VERSION.SDK_INT < 13) {
			deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
		} else {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			deviceHeight = size.y;
		}
		return deviceHeight;
	}
}
