/*
 * Builds the rows of a notification list in which each item is either a Quest or a Contest, and
 * wires the row's view and join buttons. getView stores the row's holder in mHolder, and every
 * set... helper writes into that holder. Joining a contest runs on a worker thread. It posts a
 * participate request, and on HTTP 201 it fetches the contest by id, starts a contest download,
 * swaps the returned contest into mItems on the main thread through mHandler, and shows a toast.
 * Opening a contest records it and its position so that updateJoinedContest can later refresh that
 * same row. A user id of zero or below sends join clicks to the splash screen after tracking is
 * stopped.
 */
package com.ralnetra.android.maptox.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IContestQuestNotification;
import com.ralnetra.android.maptox.manager.DownloadContestsManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetContestIdRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.ParticipateInContestRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestsIdResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.ui.SplashScreenActivity;
import com.ralnetra.android.maptox.ui.contests.ContestInfoActivity;
import com.ralnetra.android.maptox.ui.quests.QuestInfoActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import java.util.List;

public class ContestNotificationListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Holder of the row most recently bound in getView. The helpers write only to this holder, so
	 * they are correct only while getView is binding that row.
	 */
	private ViewHolder mHolder;
	/**
	 * Set together with mCurrentlyViewedContest by openContest and read by updateJoinedContest.
	 */
	private int mCurrentlyViewedContestPosition;
	/**
	 * Null until a contest is opened, and cleared when a quest is opened. setAsRemovedFromUI acts
	 * only while this is non-null.
	 */
	private Contest mCurrentlyViewedContest;
	private List<IContestQuestNotification> mItems;
	/**
	 * Any value above zero counts as logged in. Zero or below makes the join button show
	 * login_to_join and lead to navigateToLogin.
	 */
	private int mUserId;
	private ProfileDatabaseProcessor mProfileDatabaseProcessor;
	private String mLocale;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter.
	 * Worker threads route all dialog and toast work through it.
	 */
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * Once set to true it is never reset. Its only effect is to skip the success toast in
	 * getContestDetails.
	 */
	private boolean mIsRemovedFromUI;

	/**
	 * The progress dialog is made once here and reused by both the join flow and the refresh flow.
	 */
	public ContestNotificationListAdapter(int userId, List<IContestQuestNotification> items, Activity activity,
			String locale) {
		mUserId = userId;
		mItems = items;
		mActivity = activity;
		mLocale = locale;
		mInflater = LayoutInflater.from(activity);
		mHandler = new Handler();
		mProfileDatabaseProcessor = new ProfileDatabaseProcessor();
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does nothing unless a contest was opened from this list. In that case it sets the flag and
	 * closes an open dialog.
	 */
	public void setAsRemovedFromUI() {
		if (mCurrentlyViewedContest != null) {
			mIsRemovedFromUI = true;
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Refreshes the last opened contest without sending a participate request. It shows the
	 * dialog, pings on a new thread, then calls sendContestDetailsRequest with the stored contest
	 * and position. If no contest is stored, getContestDetails does nothing and a full contest
	 * download is started instead.
	 */
	public void updateJoinedContest() {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		Runnable downloadContestRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					MelonLog.i("Contest", "updateJoinedContest send participate in contest");
					// The ping runs here on the worker thread. On failure the toast and dialog
					// dismissal go through mHandler.
					if (!ConnectionHelper.isInternetConnectionAvailablePing()) {
						mHandler.post(new Runnable() {
							public void run() {
								showNoInternetConnectionToast();
							}
						});
					} else {
						sendContestDetailsRequest(mCurrentlyViewedContest, mCurrentlyViewedContestPosition);
					}
				} catch (Exception ex) {
					dissmissDialog();
					showPartticipateInContestResponseMessage(false);
					ex.printStackTrace();
				}
			}
		};
		MelonLog.i("Contest", "downloadContestThread");
		Thread downloadContestThread = new Thread(downloadContestRunnable);
		downloadContestThread.setName("downloadContestThread");
		downloadContestThread.start();
	}

	/**
	 * Reuses the holder from the tag of a recycled view, or inflates a row and caches its views
	 * with setTag. A quest row hides the join button and a contest row makes it visible, so a
	 * recycled view always ends with the right visibility.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contest_notification_list_row, null);

			mHolder = new ViewHolder();

			mHolder.imageView = (ImageView) convertView.findViewById(R.id.notification_image);
			mHolder.nameText = (TextView) convertView.findViewById(R.id.contest_name);
			mHolder.instructionText = (TextView) convertView.findViewById(R.id.contest_instruction);
			mHolder.joinButton = (RelativeLayout) convertView.findViewById(R.id.join_contest_button);
			mHolder.joinButtonText = (TextView) convertView.findViewById(R.id.join_contest_button_text);
			mHolder.viewButton = (TextView) convertView.findViewById(R.id.open_contest_button);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		if (mItems != null && !mItems.isEmpty()) {
			final IContestQuestNotification currentItem = mItems.get(position);
			if (currentItem != null) {
				// Any item that is not a Quest is cast to Contest.
				if (currentItem instanceof Quest) {
					setQuestViewValues((Quest) currentItem);
				} else {
					setContestViewValues((Contest) currentItem, position);
				}
				mHolder.nameText.setText(currentItem.getName(mLocale));
				setViewButtonBehavior(currentItem, position);
			}
		}
		return convertView;

	}

	/**
	 * The listener captures the item and position at bind time, and rebinding the row replaces it.
	 * For a logged-in user the item is marked as notified before it opens.
	 */
	private void setViewButtonBehavior(final IContestQuestNotification currentItem, final int position) {
		mHolder.viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentItem != null) {
					if (mUserId > 0) {
						saveNotifiedItem(currentItem);
					}

					if (currentItem instanceof Quest) {
						// Clearing this makes setAsRemovedFromUI do nothing. It also makes
						// updateJoinedContest fall back to a full download rather than refresh a
						// contest that is no longer open.
						mCurrentlyViewedContest = null;
						openQuest((Quest) currentItem);
					} else {

						openContest((Contest) currentItem, position);
					}
				}
			}
		});
	}

	private void setContestViewValues(Contest currentItem, int position) {
		mHolder.imageView.setImageResource(R.drawable.notification_contest_icon);
		// Show join text
		setContestInstructionsAndPrizeText(currentItem);
		// Show join button
		setJoinButtonBehavior(currentItem, position);

	}

	/**
	 * The first-rank reward in mLocale is formatted into the instruction string, which is then
	 * parsed as HTML so its markup renders as styling. When the contest has no reward
	 * translations, null is passed as the format argument.
	 */
	private void setContestInstructionsAndPrizeText(IContestQuestNotification currentItem) {
		int stringResource = R.string.contest_notification_instruction;

		String stringText = mActivity.getResources().getString(
				stringResource,
				currentItem.getFirstRankRewardTranslations() != null ? currentItem.getFirstRankRewardTranslations()
						.getStringByLocale(mLocale) : null);
		Spanned coloredString = Html.fromHtml(stringText);

		mHolder.instructionText.setText(coloredString);
	}

	/**
	 * contestId is read once at bind time. On click, the event is tracked with isLocal true only
	 * when the contest has a non-empty list of area ids. A logged-out user is sent to login rather
	 * than joining.
	 */
	private void setJoinButtonBehavior(final Contest currentItem, final int position) {
		setJoinButtonText(currentItem);
		mHolder.joinButton.setVisibility(View.VISIBLE);
		// Send Join request
		final int contestId = currentItem.getId();
		mHolder.joinButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean isLocal = currentItem.getAreaIds() != null && !currentItem.getAreaIds().isEmpty();
				MixPanelManager.trackJoinContestEvent(contestId, isLocal);

				if (mUserId > 0) {
					saveNotifiedItem(currentItem);

					joinContest(currentItem, position);
				} else {
					MelonLog.i("melon", "navigateToLogin");

					navigateToLogin();
				}
			}
		});

	}

	/**
	 * Three states are possible. Logged out gives an enabled login_to_join. Logged in with no own
	 * participation gives an enabled join. Logged in with a participation gives a disabled grey
	 * "joined" button with a check icon.
	 */
	private void setJoinButtonText(Contest currentItem) {
		if (mUserId > 0) {
			if (currentItem.getOwnParticipation() == null) {
				setContesAsNotJoinded(R.string.join);
			} else {
				setContesAsJoinded();
			}
		} else {
			setContesAsNotJoinded(R.string.login_to_join);
		}
	}

	private void setQuestViewValues(Quest currentItem) {

		mHolder.imageView.setImageResource(R.drawable.notification_quest_icon);
		mHolder.instructionText.setText(currentItem.getDescription(mLocale));
		mHolder.joinButton.setVisibility(View.GONE);

	}

	/**
	 * Connectivity is checked twice: a quick check on the main thread before the dialog is shown,
	 * then a ping on the worker thread. Only status 201 from the participate request leads to
	 * fetching the contest details. Any other status dismisses the dialog and shows couldnt_join.
	 */
	private void joinContest(final Contest currentItem, final int position) {
		if (!ConnectionHelper.isInternetConnectionAvailable()) {
			showNoInternetConnectionToast();
		} else {
			mProgressDialog.show();
			Runnable participateInContestRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						MelonLog.i("Contest", "joinContest send participate in contest");
						if (!ConnectionHelper.isInternetConnectionAvailablePing()) {
							mHandler.post(new Runnable() {
								public void run() {
									showNoInternetConnectionToast();
								}
							});
						} else {
							ParticipateInContestRequest req = new ParticipateInContestRequest(currentItem.getId());
							ServerCommunicator sc = ServerCommunicator.getInstance();
							sc.sendRequest(req);
							req.getServerResponse();
							// 201 Created
							if (req.getHttpStatusCode() == 201) {
								sendContestDetailsRequest(currentItem, position);
							} else {
								dissmissDialog();
								showPartticipateInContestResponseMessage(false);
							}
						}
					} catch (Exception ex) {
						dissmissDialog();
						showPartticipateInContestResponseMessage(false);
						ex.printStackTrace();
					}
				}
			};
			MelonLog.i("Contest", "post participate in contest");
			Thread participateThread = new Thread(participateInContestRunnable);
			participateThread.setName("participateInContestThread");
			participateThread.start();
		}
	}

	/**
	 * Posting to the main thread lets worker threads call this. The isShowing check means repeated
	 * calls in one flow dismiss the dialog only once.
	 */
	private void dissmissDialog() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * When getContestDetails reports that no download started (null item, a failed send, or no
	 * contest in the response), a full download starts here. In the normal path, each call
	 * therefore starts downloadContests(false) through one branch or the other.
	 */
	private void sendContestDetailsRequest(IContestQuestNotification currentItem, int position) {
		boolean isAllContestDownloadStarted = getContestDetails(currentItem, position);
		if (!isAllContestDownloadStarted) {

			new DownloadContestsManager().downloadContests(false);
		}
	}

	/**
	 * Runs on the calling worker thread. A CommunicationException from sending is only printed,
	 * and the response is read anyway. The method returns true once a download has started,
	 * whether or not the row update that follows succeeds. The success toast is shown for any
	 * non-null item unless the adapter was marked as removed from the UI.
	 */
	private boolean getContestDetails(IContestQuestNotification currentItem, int position) {

		boolean isDownloadStarted = false;

		if (currentItem != null) {
			ServerCommunicator sc = ServerCommunicator.getInstance();

			GetContestIdRequest request = new GetContestIdRequest(currentItem.getId());
			try {
				sc.sendRequest(request);
			} catch (CommunicationException e) {
				e.printStackTrace();
			}
			GetContestsIdResponse response = request.getServerResponse();

			if (response != null && response.getContest() != null) {
				DownloadContestsManager downloadContestsManager = new DownloadContestsManager();
				downloadContestsManager.downloadContests(false);

				isDownloadStarted = true;
				try {

					Contest joinedContest = response.getContest();
					if (joinedContest == null) {
						dissmissDialog();
						return isDownloadStarted;
					}
					dissmissDialog();
					updateContestItemAfterJoin(currentItem, position, joinedContest);
				} catch (Exception e) {
					dissmissDialog();
					e.printStackTrace();

				}

			} else {
				dissmissDialog();
			}
			if (!mIsRemovedFromUI) {
				showPartticipateInContestResponseMessage(true);
			}
		}
		return isDownloadStarted;
	}

	/**
	 * Checks again that the row at position still holds a Contest with the same id before
	 * replacing it. For example, a joined contest with id 7 at position 2 replaces mItems[2] only
	 * if that row still has id 7. The replacement and notifyDataSetChanged are posted to the main
	 * thread because mItems backs the adapter.
	 */
	private void updateContestItemAfterJoin(IContestQuestNotification currentItem, final int position,
			final Contest joinedContest) {
		Object contestFromItemsObject = getItem(position);

		if (contestFromItemsObject != null) {
			IContestQuestNotification contestFromItems = (IContestQuestNotification) contestFromItemsObject;
			if (contestFromItems instanceof Contest) {
				if (contestFromItems.getId() == currentItem.getId()) {
					if (mHandler != null) {
						mHandler.post(new Runnable() {
							public void run() {
								mItems.set(position, joinedContest);
								notifyDataSetChanged();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Clears any check icon left from a joined state, because rows are recycled.
	 */
	private void setContesAsNotJoinded(int textResource) {
		mHolder.joinButtonText.setText(textResource);
		mHolder.joinButtonText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mHolder.joinButton.setBackgroundResource(R.drawable.btn_blue);
		mHolder.joinButton.setClickable(true);
		mHolder.joinButton.setEnabled(true);
	}

	/**
	 * Disabling the button keeps a joined contest from being joined again from this row.
	 */
	private void setContesAsJoinded() {
		mHolder.joinButtonText.setText(R.string.joined);
		mHolder.joinButtonText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_checked, 0, 0, 0);
		mHolder.joinButton.setBackgroundResource(R.drawable.btn_grey_big);
		mHolder.joinButton.setClickable(false);
		mHolder.joinButton.setEnabled(false);
	}

	/**
	 * Callers run on worker threads, so the toast is posted to the main thread.
	 */
	private void showPartticipateInContestResponseMessage(final boolean isSuccess) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					if (isSuccess) {
						showToast(R.string.joined_contest);
					} else {
						showToast(R.string.couldnt_join);
					}
				}
			});
		}
	}

	private void showToast(int textResource) {
		Toast toast = Toast.makeText(mActivity, textResource, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * dissmissDialog posts again from inside this runnable, so the dialog closes one message after
	 * the toast is queued.
	 */
	private void showNoInternetConnectionToast() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					dissmissDialog();
					showToast(R.string.no_internet);
				}
			});
		}
	}

	/**
	 * The order is to stop the tracking service, reset the tracker timer status to 0, start
	 * deleting running trackers on a background thread, then start the splash screen and finish
	 * the host activity with result code 5678.
	 */
	private void navigateToLogin() {
		stopTrackerAndDiscard();
		finishNotifications();
	}

	private void stopTrackerAndDiscard() {
		// Stop TrackingService
		Intent intent = new Intent(mActivity, TrackingService.class);

		mActivity.stopService(intent);

		// set tracker timer status to 0
		SessionManager.setTrackerTimerStatus(0);

		Runnable deleteRunnable = new Runnable() {
			public void run() {
				// delete all running trackers
				TrackerDatabaseProcessor trackerDb = new TrackerDatabaseProcessor();
				trackerDb.deleteRunningTrackers(false);
			}
		};

		Thread deleteThread = new Thread(deleteRunnable);
		deleteThread.start();

	}

	private void finishNotifications() {
		Intent intent = new Intent(mActivity, SplashScreenActivity.class);

		mActivity.startActivity(intent);
		mActivity.setResult(5678);
		mActivity.finish();
	}

	private void openQuest(Quest quest) {
		if (quest != null) {
			Intent intent = new Intent(mActivity, QuestInfoActivity.class);
			intent.putExtra("quest_id", quest.getId());
			// quest is not a saved task
			intent.putExtra("saved_task", false);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Stores the contest and position for updateJoinedContest and setAsRemovedFromUI. The contest
	 * is passed as the "contest" extra, and the activity is started for a result with request code
	 * 1524.
	 */
	private void openContest(Contest contest, int position) {
		if (contest != null) {
			mCurrentlyViewedContest = contest;
			mCurrentlyViewedContestPosition = position;
			Intent intent = new Intent(mActivity, ContestInfoActivity.class);
			intent.putExtra("contest", contest);
			mActivity.startActivityForResult(intent, 1524);
		}
	}

	/**
	 * The database write runs on its own thread, so a click never blocks on it. Any item that is
	 * not a Quest is saved as a contest.
	 */
	private void saveNotifiedItem(final IContestQuestNotification currentItem) {
		if (currentItem != null) {
			Runnable saveNotifyItemRunnable = new Runnable() {
				@Override
				public void run() {
					if (currentItem instanceof Quest) {
						saveNotifiedQuest((Quest) currentItem);
					} else {
						saveNotifiedContest((Contest) currentItem);
					}
				}
			};
			Thread saveNotifiedItemThread = new Thread(saveNotifyItemRunnable);
			saveNotifiedItemThread.start();
		}
	}

	private void saveNotifiedQuest(Quest currentItem) {
		mProfileDatabaseProcessor.saveNotifiedQuest(currentItem.getId(), mUserId);
	}

	private void saveNotifiedContest(Contest currentItem) {
		mProfileDatabaseProcessor.saveNotifiedContest(currentItem.getId(), mUserId);
	}

	/**
	 * Caches the row's child views. It is stored as the row's tag, so findViewById runs only when
	 * a row is inflated.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView nameText;
		TextView instructionText;
		RelativeLayout joinButton;
		TextView joinButtonText;
		TextView viewButton;

	}

}
