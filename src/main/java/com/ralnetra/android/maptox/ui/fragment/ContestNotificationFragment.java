/*
 * Shows a full-screen, non-cancelable dialog listing contest and quest notifications beneath a
 * header row. newInstance stores the user id, a copy of the item list, the locale and the host
 * flag in static fields. onCreateDialog later reads them through initControls to build the list
 * adapter, so newInstance must run before the dialog is created, and a later call replaces the
 * values for every instance. The close button and the back key both end in closeDialog, and
 * updateJoinedContest and onDestroy forward to the adapter.
 */
package com.ralnetra.android.maptox.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.ContestNotificationListAdapter;
import com.ralnetra.android.maptox.interfaces.IContestQuestNotification;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;

import java.util.ArrayList;
import java.util.List;

public class ContestNotificationFragment extends DialogFragment {
	
	private static boolean mIsCalledInActivity;
	private ImageView mCloseButton;
	private ListView mNotificationsList;
	private RelativeLayout mNotificationHeader;
	private ContestNotificationListAdapter mListAdapter;
	private static List<IContestQuestNotification> mItems;
	private static String mLocale;
	private static int mUserId;
	
	/**
	 * The values go into static fields, not the arguments Bundle, which stays empty. A null items
	 * list becomes an empty list, and a non-null one is copied, so later changes to the caller's
	 * list do not reach the adapter.
	 */
	public static ContestNotificationFragment newInstance(int userId, List<IContestQuestNotification> items, String locale, boolean isCalledInActivity) {
		mIsCalledInActivity = isCalledInActivity;
		mItems = new ArrayList<IContestQuestNotification>();
		if (items != null) {
			mItems.addAll(items);
		}
		
		mLocale = locale;
		mUserId = userId;
		ContestNotificationFragment f = new ContestNotificationFragment();
		Bundle args = new Bundle();
		
		f.setArguments(args);
		
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		// Outside taps and the framework's cancel path cannot close the dialog, which leaves
		// closing to the back-key listener and the close button.
		this.setCancelable(false);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.contest_notification_fragment, null);
		initControls(view, inflater);
		
		
		Dialog dialog = new Dialog(activity, R.style.ContestNotificationFragmentDialogTheme);
		dialog.setContentView(view);
		
		// Copies the window's current attributes and widens only width and height to MATCH_PARENT,
		// so the dialog fills the screen and keeps the theme's other settings.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    	@Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            // Consumes only the back key by returning true and routes it through
		            // closeDialog. Every other key returns false and keeps its default handling.
		            if (keyCode == KeyEvent.KEYCODE_BACK) {
		            	closeDialog();
		               return true;
		            }
		            return false;
		        }
		    });
		
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		// Relies on onCreateDialog having created the adapter through initControls, because
		// mListAdapter is only assigned there.
		mListAdapter.setAsRemovedFromUI();
		super.onDestroy();
	}
	
	public void updateJoinedContest() {
		mListAdapter.updateJoinedContest();
	}
	
	private void initControls(View view, LayoutInflater inflater) {
		mCloseButton = (ImageView) view.findViewById(R.id.close_button);
		
		mNotificationsList = (ListView) view.findViewById(R.id.notifications_listview);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		mNotificationHeader = (RelativeLayout) inflater.inflate(R.layout.contest_notification_list_header, null);
		mNotificationsList.addHeaderView(mNotificationHeader);
		
		// Reads the static values that newInstance stored.
		mListAdapter = new ContestNotificationListAdapter(mUserId, mItems, getActivity(), mLocale);
		mNotificationsList.setAdapter(mListAdapter);
		
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}
	
	/**
	 * Reports to the host only when it is a BaseSlidingActivity and isCalledInActivity was passed
	 * as true. Otherwise the dialog dismisses itself.
	 */
	private void closeDialog() {
		if (getActivity() instanceof BaseSlidingActivity && mIsCalledInActivity) {
			((BaseSlidingActivity)getActivity()).onActivityResult(2, 1226, null);
		} else {
			dismiss();
		}
	}
}
