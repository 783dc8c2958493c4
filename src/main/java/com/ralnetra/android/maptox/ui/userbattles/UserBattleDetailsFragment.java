/*
 * Shows the details of one user battle passed in the fragment arguments: its creator, its date
 * range, its description in the current locale and its first-rank prize. Views for fields that are
 * missing are hidden. When the view is created it also sends one analytics event whose label
 * depends on whether the battle is running and whether the user takes part.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.DownloadContestsManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;
import com.ralnetra.android.maptox.ui.fragment.BaseFragment;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.LanguageHelper;

/**
 * Fragment class to show details to a contest
 *
 */
public class UserBattleDetailsFragment extends BaseFragment {

	private TextView mDateTextView;
	private TextView mLocationTextView;
	private TextView mRiderTypeTextView;
	private TextView mContestDescriptionTextView;
	private TextView mCreatorTextView;
	private TextView mPrize1TextView;
	private TextView mPrize2TextView;
	private TextView mPrize3TextView;
	private TextView mPrizeOtherTextView;
	/**
	 * Read from the "user_battle" argument. When it is null the views keep what the layout
	 * declares and no event is sent.
	 */
	private Contest mSelectedContest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_battle_description_layout, container, false);

		initControls(view);

		DownloadContestsManager downloadContestsManager = new DownloadContestsManager();
		// getArguments must not be null here, and the value stored under "user_battle" must be a
		// Contest, or the cast fails.
		mSelectedContest = (Contest) getArguments().getSerializable("user_battle");

		setSelectedContest();

		// Labels: running with own participation gives "active", running without participation
		// gives "invitation", not running with participation gives "expired". Not running without
		// participation sends no event.
		if(mSelectedContest != null) {

			Participation participation = mSelectedContest.getOwnParticipation();
			boolean participating = participation != null;

			if (downloadContestsManager.isContestRunning(mSelectedContest)) {

				if(participating) {

					MixPanelManager.trackOpenUserBattleDetailsEvent(mSelectedContest.getId(), "active");

				} else {

					MixPanelManager.trackOpenUserBattleDetailsEvent(mSelectedContest.getId(), "invitation");
				}
			} else {

				if (participating) {

					MixPanelManager.trackOpenUserBattleDetailsEvent(mSelectedContest.getId(), "expired");
				}
			}
		}

		return view;
	}

	/**
	 * Initializes all views
	 * @param view
	 */
	private void initControls(View view) {

		mPrize1TextView 			= (TextView) view.findViewById(R.id.prize1Text);
		mPrize2TextView 			= (TextView) view.findViewById(R.id.prize2Text);
		mPrize3TextView 			= (TextView) view.findViewById(R.id.prize3Text);
		mPrizeOtherTextView 		= (TextView) view.findViewById(R.id.prizeOtherText);
		mContestDescriptionTextView = (TextView) view.findViewById(R.id.contestDescriptionText);
		mCreatorTextView 			= (TextView) view.findViewById(R.id.creator);
		mDateTextView 				= (TextView) view.findViewById(R.id.dateText);
		mLocationTextView 			= (TextView) view.findViewById(R.id.locationText);
		mRiderTypeTextView 			= (TextView) view.findViewById(R.id.riderTypeText);
	}

	/**
	 * Sets the presentation of the all relevant data
	 */
	private void setSelectedContest() {

		// The locale is resolved once and shared by the description and prize lookups.
		if (mSelectedContest != null) {

			String localeString = LanguageHelper.getLocaleString(getActivity());

			setCreator();
			setDuration();
			setDescription(localeString);
			setPrizes(localeString);
		}
	}

	/**
	 * Sets the duration of the contest
	 */
	private void setDuration() {

		int numberOfDays = mSelectedContest.getParticipationPeriod();

		StringBuilder timeString = new StringBuilder();
		timeString.append(numberOfDays).append(" ");

		if (numberOfDays == 1) {

			timeString.append(getResources().getString(R.string.day_tracking));
		} else {

			timeString.append(getResources().getString(R.string.days_tracking));
		}

		StringBuilder duration = new StringBuilder();
		// Start and end epochs are each formatted as day.month.year with two-digit day and month
		// and joined with " - ".
		String startDateFormatted = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", mSelectedContest.getStartsAt());
		String endDateFormatted = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", mSelectedContest.getEndsAt());
		duration.append(startDateFormatted).append(" - ").append(endDateFormatted);

		mDateTextView.setText(duration);
	}

	/**
	 * Sets the creator of the contest
	 */
	private void setCreator() {

		String creator = mSelectedContest.getCreator();
		mCreatorTextView.setText(Helper.nonNullString(creator));
	}

	/**
	 * Sets the description of the contest
	 * @param localeString
	 */
	private void setDescription(String localeString) {

		// Stays null when there are no translations or the lookup for the locale returns null; the
		// description view is then hidden.
		String contestDescriptionString = null;
		if(mSelectedContest.getDescriptionTranslations() != null) {

			contestDescriptionString = mSelectedContest.getDescriptionTranslations().getStringByLocale(localeString);
		}

		setCorrectVisibiltyAndText(contestDescriptionString, mContestDescriptionTextView);
		// Location and rider type are hidden for every user battle.
		mLocationTextView.setVisibility(View.GONE);
		mRiderTypeTextView.setVisibility(View.GONE);
	}

	/**
	 * Sets the prizes of the contest
	 * @param localeString
	 */
	private void setPrizes(String localeString) {

		// With no reward translations a fixed "no prize" text is shown instead. Only the first
		// prize view can stay visible; the other three are always hidden.
		String prize1String;
		if(mSelectedContest.getFirstRankRewardTranslations() != null) {

			prize1String = mSelectedContest.getFirstRankRewardTranslations().getStringByLocale(localeString);
		} else {

			prize1String = getResources().getString(R.string.user_battle_no_prize);
		}

		mPrize2TextView.setVisibility(View.GONE);
		mPrize3TextView.setVisibility(View.GONE);
		mPrizeOtherTextView.setVisibility(View.GONE);


		setCorrectVisibiltyAndText(prize1String, mPrize1TextView);
	}

	/**
	 * Null hides the view and any other value, including an empty string, becomes its text.
	 * Visibility is never set back to visible, so a view hidden here stays hidden.
	 */
	private void setCorrectVisibiltyAndText(String text, TextView setText) {

		if (text != null) {

			setText.setText(text);
		} else {

			setText.setVisibility(View.GONE);
		}
	}
}
