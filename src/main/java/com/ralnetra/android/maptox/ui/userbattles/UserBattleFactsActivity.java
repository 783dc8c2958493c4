/*
 * Shows the details of one user battle. The Contest comes in as the "user_battle" intent extra and
 * is passed under the same key to an embedded details fragment. Its localized name and subtitle
 * fill the header. initActivityContent must find the views before setData writes to them.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import android.os.Bundle;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.LanguageHelper;

/**
 * Provides UI to show the details of a user battle.
 */
public class UserBattleFactsActivity extends BaseSlidingActivity {

	/**
	 * Set only in initActivityContent from the intent extra, so it is unset before that runs.
	 */
	private Contest mSelectedContest;
	private TextView mHeaderTitle;
	private TextView mHeaderSubTitle;
	private TextView mRequirementsText;
	private TextView mFactsNoticeHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.user_battle_facts_layout;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.contest_details;
	}

	@Override
	protected void initActivityContent() {
		initControls();
		// Must come before addDetailsFragment and setData, since both read the contest.
		mSelectedContest = (Contest) getIntent().getSerializableExtra("user_battle");
		addDetailsFragment();
		setData();
	}

	private void initControls() {
		mHeaderTitle = (TextView) findViewById(R.id.user_battle_facts_header_title);
		mHeaderSubTitle = (TextView) findViewById(R.id.user_battle_facts_header_subtitle);
		mRequirementsText = (TextView) findViewById(R.id.contest_facts_requirements_text);
		mFactsNoticeHeader = (TextView) findViewById(R.id.contest_facts_notice_header_text);
		// The notice header gets its text here in code, not from the layout.
		mFactsNoticeHeader.setText(R.string.user_battle_facts_notice_header);
	}

	private void addDetailsFragment() {
		final UserBattleDetailsFragment userBattleDetailsFragment = new UserBattleDetailsFragment();
		final Bundle args = new Bundle();
		args.putSerializable("user_battle", mSelectedContest);
		userBattleDetailsFragment.setArguments(args);
		showFragment(userBattleDetailsFragment, "user_battle_details_tag", R.id.user_battle_details_placeholder);
	}

	private void setData() {
		// One locale string selects both the name and the subtitle translation.
		final String localeString = LanguageHelper.getLocaleString(UserBattleFactsActivity.this);

		final String title = mSelectedContest.getName(localeString);
		mHeaderTitle.setText(title);
		final String subTitle = mSelectedContest.getSubtitleTranslations(localeString);
		mHeaderSubTitle.setText(subTitle);
		// The rules text is a fixed resource and does not depend on the selected contest.
		mRequirementsText.setText(R.string.user_battles_rules);
	}
}
