/*
 * Shows one quest's detail page from local database data. populateData reads the quest id and
 * saved-tasks flag from the intent, then populateCollectedData loads the quest, sorts its tasks,
 * fills the header and picks one of two layouts based on whether an awarding exists. A completed
 * quest shows its reward and collect details. An open quest hides those views and shows
 * instructions, a date range, remaining days and a footer. An analytics event records the view,
 * and the coupon button opens coupon details for this quest and area.
 */
package com.ralnetra.android.maptox.ui.quests;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.models.Task;
import com.ralnetra.android.maptox.ui.BasePinDetailsActivity;
import com.ralnetra.android.maptox.ui.pins.CouponDetailsActivity;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestInfoActivity extends BasePinDetailsActivity {
	// #region Members
	private QuestDatabaseProcessor mQuestDatabaseProcessor;
	/**
	 * Set from the quest_id extra; it stays 0 when the intent has no extras.
	 */
	private int mQuestId;
	private String mQuestName;
	/**
	 * Loaded on first request and then reused; a null result is looked up again on the next call.
	 */
	private Sponsorship mSponsorship;

	/**
	 * Indicates if the quest is completed
	 */
	private boolean mIsQuestCompleted;

	/**
	 * Indicates if only saved tasks should be shown
	 */
	private boolean mShowOnlySavedTasks;
	// #endregion

	// #region Properties
	@Override
	protected int getTitelBarText() {
		return R.string.scavenger_hunt;
	}
	// #endregion

	// #region override methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logged after super.onCreate, on every creation of the screen.
		MixPanelManager.trackEvent(MixPanelManager.OPEN_QUEST_VIEW_EVENT);
	}

	@Override
	protected void populateData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mQuestId = bundle.getInt("quest_id");
			mShowOnlySavedTasks = bundle.getBoolean("saved_task");
			// Given to the adapter before tasks are loaded, so the list is filtered from its first
			// fill.
			mQuestTasksAdapter.setmShowOnlySavedTasks(mShowOnlySavedTasks);
		}

		// Must exist before populateCollectedData, which does every lookup through it.
		mQuestDatabaseProcessor = new QuestDatabaseProcessor();
		populateCollectedData();
	}

	@Override
	protected void openCouponDetails() {
		Intent intent = new Intent(this, CouponDetailsActivity.class);
		intent.putExtra("awarding_quest_id", mQuestId);
		intent.putExtra("awarding_area_id", mResortId);

		startActivity(intent);
	
		// Falls back to 0 when no pin coupon is present.
		int couponId = 0;
		
		if(mPinCoupon != null)
		{
			couponId = mPinCoupon.getInt("sponsorships_id");
		}

		MixPanelManager.trackClickCouponButtonEvent(couponId, true, mQuestId, mQuestName);
	}

	@Override
	protected Sponsorship getAssociatedSponsorship() {
		return mSponsorship != null ? mSponsorship : (mSponsorship = mQuestDatabaseProcessor
				.getSponsorshipByQuestId(mQuestId));
	}

	/**
	 * Loads the quest's tasks sorted by their achievement instructions.
	 */
	private void getTasks() {
		// Clearing first keeps repeated loads from duplicating tasks in the shared list.
		mTasks.clear();
		List<Task> tasks = mQuestDatabaseProcessor.getTasksByQuestId(mQuestId);

		if (tasks != null && !tasks.isEmpty()) {

			// Case-insensitive order by instruction text, so "b…" comes after "A…".
			Collections.sort(tasks, new Comparator<Task>() {
				public int compare(Task o1, Task o2) {
					return o1.getString(
							"task_description_achievement_instructions")
							.compareToIgnoreCase(
									o2.getString("task_description_achievement_instructions"));
				}
			});

			mTasks.addAll(tasks);
		}
	}

	protected boolean populateCollectedData() {
		Quest quest = mQuestDatabaseProcessor
				.getCompletedQuestById(mQuestId);

		if (quest != null) {
			getTasks();
		} else {
			// No quest for this id means nothing is shown or logged, and false is returned.
			return false;
		}

		// #region set header
		mQuestName = quest
				.getString("quest_description_title");
		mPinNameTextView.setText(mQuestName);

		// Counted after getTasks, since it reads the freshly filled mTasks.
		int completedTasksCount = getCompletedTasksCount();
		
		// For example, 3 completed tasks out of a quest_total_tasks of 5 sets level 3 of 5.
		setLevel(completedTasksCount, quest.getInt("quest_total_tasks"));
		setPoints(quest.getInt("quest_points"));
		setRemainingTime(quest.getEndingTime());
		// #endregion

		Awarding awarding = mQuestDatabaseProcessor
				.getQuestAwarding(mQuestId);

		// #region set image
		mImageUrl = quest
				.getString("quest_icon_url");
		if (!TextUtils.isEmpty(mImageUrl)) {
			setImage();
		} else {
			mIconImageView
					.setImageResource(R.drawable.pin_scavengerhunt_fallback);
		}
		// #endregion

		mIsQuestCompleted = awarding != null;

		// INFO: still needed for collected
		if (mIsQuestCompleted) {
			// Taken from the awarding so openCouponDetails sends the area where the quest was won.
			mResortId = awarding.getAreaId();

			mDescriptionTextView.setText(quest
					.getString("quest_description_description"));

			setRewardData(quest);
			// A collect time of 0 or less means no winning details, so the text is cleared.
			if (awarding.getLong("awarding_collect_time") > 0) {
				setPinWinningDetails(
						awarding.getLong("awarding_collect_time"),
						awarding.getDouble("awarding_altitude"));
			} else {
				mPinWinningDetailsTextView.setText(null);
			}
		} else {
			// #region disable collected components
			mRewardLayout.setVisibility(View.GONE);
			mLocationLayout.setVisibility(View.GONE);
			mTwitterImageView.setVisibility(View.GONE);
			mRewardImageView.setVisibility(View.GONE);
			// #endregion

			// #region set description
			String description = quest
					.getString("quest_description_achievement_instructions");
			if (!TextUtils.isEmpty(description)) {
				mDescriptionTextView.setText(description);
			} else {
				mDescriptionTextView.setVisibility(View.GONE);
			}
			// #endregion

			mPinDetailsListView.expandGroup(0);

			// #region set start and end dates
			String start = DateHelper.convertEpochToLocalHumanDate(
					"dd.MM.yyyy", quest
							.getStartingTime());

			// Both ends use the dd.MM.yyyy pattern and are joined as "start - end".
			String end = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy",
					quest.getEndingTime());

			StringBuilder date = new StringBuilder();
			date.append(start).append(" - ").append(end);
			mQuestDateText.setText(date);
			// Whole remaining value followed by the localized days label, for example "4 days".
			mRemainingTimeText.setText(String.valueOf(getQuestRemainingTime(quest.getEndingTime()))
					+ " " + getString(R.string.quest_remaining_days));
			// #endregion

			mPinDetailsListView.addFooterView(mQuestFooter);
		}

		MixPanelManager.trackOpenQuestViewEvent(mQuestId, mQuestName, mIsQuestCompleted, 
    		completedTasksCount);
		
		return true;
	}
	
	/**
	 * Counts tasks whose completed_task_id is above 0; ids 0, 7 and 12 give 2.
	 */
	private int getCompletedTasksCount() {

        int count = 0;

        if (mTasks != null && !mTasks.isEmpty()) {

            for (Task task : mTasks) {
                if (task.getInt("completed_task_id") > 0) {
                    count++;
                }
            }
        }

        return count;
    }
}
