/*
 * Shows a dialog that lists, for each started or completed adventure, its title and the actions
 * completed in it, with an email row at the end. onCreate inflates the content view once,
 * onCreateView wires the button and builds the list, and onCreateDialog removes the title bar.
 * Headers, action adapters and extra rows are all joined in one MergeAdapter, so the list scrolls
 * through them as a single sequence.
 */
package com.ralnetra.android.maptox.ui.adventure.dialogs;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.AdventureFeedbackListAdapter;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.models.AdventureAction;
import com.ralnetra.android.maptox.util.Helper;

import java.util.List;

/**
 * This class displays a feedback dialog listing the completed actions of
 * started or completed adventures.
 * 
 * 
 */
public class AdventureFeedbackDialog extends DialogFragment {

	// Views
	private ListView mListView;
	/**
	 * Adventures read from the database; their order sets the order of the sections.
	 */
	private List<Adventure> mAdventures;
	private View mAdventureHeaderView;
	private View mView;
	/**
	 * Joins the header views, action adapters and extra rows into one list adapter, in the order
	 * they are added.
	 */
	private MergeAdapter mMergeAdapter;
	private TextView mAdventureHeaderTv;

	// DatabaseProcessors
	private AdventureDatabaseProcessor mDatabaseProcessor;

	// LayoutInflater
	LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated here so that onCreateView can return the same instance.
		mInflater = getActivity().getLayoutInflater();
		mView = mInflater.inflate(R.layout.adventure_feedback_dialog_layout, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(mView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view comes from onCreate, not from the inflater parameter.
		Button alrightButton = (Button) mView.findViewById(R.id.adventure_feedback_dialog_alright_btn);

		mListView = (ListView) mView.findViewById(R.id.adventure_feedback_dialog_list);
		alrightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		createList();
		return mView;
	}

	private void createList() {
		// A new processor and adapter are made on each call, so the list is rebuilt from the
		// database every time the view is created.
		mDatabaseProcessor = new AdventureDatabaseProcessor();
		mMergeAdapter = new MergeAdapter();

		mAdventures = mDatabaseProcessor.getStartedOrCompletedAdventures();
		filterAdventures();
	}

	@SuppressLint("StringFormatMatches")
	private void filterAdventures() {
		// With a null or empty result no adapter is set, so the list stays empty and the email row
		// is not shown.
		if (!Helper.isNullOrEmpty(mAdventures)) {

			// get memory class
			final int memClass = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();

			// Each adventure adds a header, then its completed actions. For example, two
			// adventures where only the second has status code 2 give six parts: header, actions,
			// header, actions, finished row, email row.
			for (Adventure adventure : mAdventures) {
				mAdventureHeaderView = mInflater.inflate(R.layout.adventure_feedback_list_adventure_header_row,
						null);
				mAdventureHeaderTv = (TextView) mAdventureHeaderView
						.findViewById(R.id.adventure_feedback_adventure_title);
				List<AdventureAction> actions = mDatabaseProcessor.getCompletedActionsForAdventureId(adventure
						.getId());
				mAdventureHeaderTv.setText(adventure.getTitle());
				mMergeAdapter.addView(mAdventureHeaderView);
				// The memory class is read once before the loop and passed to every action
				// adapter.
				mMergeAdapter.addAdapter(new AdventureFeedbackListAdapter(getActivity(), actions, memClass));
				// Status code 2 adds one extra row with the finished text and icon after the
				// adventure's actions.
				if (adventure.getStatusCode() == 2) {

					View adventureFinishedView = mInflater
							.inflate(R.layout.adventure_feedback_list_row, null);

					TextView text = (TextView) adventureFinishedView
							.findViewById(R.id.adventure_feedback_action_title);
					text.setText(
							getString(R.string.adventure_feedback_adventure_finished_text, adventure.getTitle()));
					ImageView adventureIcon = (ImageView) adventureFinishedView
							.findViewById(R.id.adventure_feedback_action_icon);
					adventureIcon.setImageResource(R.drawable.icn_adventurefinished_overlay);
					mMergeAdapter.addView(adventureFinishedView);
				}
			}
			// Added after the loop, so the email row is always last.
			View emailLayout = mInflater.inflate(R.layout.adventure_feedback_list_row_email, null);
			mMergeAdapter.addView(emailLayout);

			// The adapter is set only after all parts are added.
			mListView.setAdapter(mMergeAdapter);

		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before content is added, so this runs while the dialog
		// is being created.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

}
