/*
 * Shows a bottom-anchored dialog with an image, a title, a body text and up to three buttons, all
 * set from resource ids. newInstance serializes a CustomFragmentDialogValues into the arguments,
 * and onCreateView reads it back before filling the views. Each button press reports a fixed
 * result code: 1223 for positive, 1224 for negative and 1225 for neutral. The code goes to the
 * hosting BaseSlidingActivity with request code 1 when the activity's intent flags the dialog as
 * called in an activity. Otherwise it goes to the target fragment with its target request code.
 */
package com.ralnetra.android.maptox.widgets;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;

/**
 * Dialog fragment showing an image, a title, a text and up to three buttons
 *
 *
 */
public class CustomFragmentDialog extends DialogFragment {

	private ImageView mImageView;
	private TextView mTitleTextView;
	private TextView mTextTextView;
	private TextView mPositiveTextView;
	private TextView mNegativeTextView;
	private TextView mNeutralTextView;
	private LinearLayout mPositiveLayout;
	private LinearLayout mNegativeLayout;
	private LinearLayout mNeutralLayout;
	private CustomFragmentDialogValues mCustomFragmentDialogValues;

	/**
	 * The values object travels as a Serializable argument under "custom_dialog_values", the same
	 * key onCreateView reads it back with.
	 */
	public static CustomFragmentDialog newInstance(CustomFragmentDialogValues customFragmentDialogValues) {
	    CustomFragmentDialog frag = new CustomFragmentDialog();
	    Bundle args = new Bundle();
	    args.putSerializable("custom_dialog_values", customFragmentDialogValues);
	    frag.setArguments(args);
	    return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Change styles
		setStyle(DialogFragment.STYLE_NO_FRAME,
				R.style.CustomFragmentDialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View mView = inflater.inflate(R.layout.custom_dialog_fargment_layout,
				container, false);
		
		// The values must be read before setData runs, because setData uses them on every check.
		mCustomFragmentDialogValues = (CustomFragmentDialogValues) getArguments().getSerializable("custom_dialog_values");

		// initControls must come before setData, since setData writes into the view fields that
		// initControls assigns.
		initControls(mView);
		setData();

		// Fills the whole screen, anchors the window to the bottom and makes its background
		// transparent, so only the inflated layout's own drawing is visible.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		Window dialopgWindow = getDialog().getWindow();
		dialopgWindow.setAttributes(lp);
		dialopgWindow.setGravity(Gravity.BOTTOM);
		dialopgWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialopgWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dialopgWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		return mView;
	}

	private void initControls(View view) {
		mImageView = (ImageView) view.findViewById(R.id.dialog_image);
		mTitleTextView = (TextView) view.findViewById(R.id.dialog_title);
		mTextTextView = (TextView) view.findViewById(R.id.dialog_text);
		mPositiveTextView = (TextView) view.findViewById(R.id.positive_text);
		mNegativeTextView = (TextView) view.findViewById(R.id.negative_text);
		mNeutralTextView = (TextView) view.findViewById(R.id.neutral_text);

		mPositiveLayout = (LinearLayout) view.findViewById(R.id.positive_layout);
		mNegativeLayout = (LinearLayout) view.findViewById(R.id.negative_layout);
		mNeutralLayout = (LinearLayout) view.findViewById(R.id.neutral_layout);
		// Read once, while the controls are being set up, from the host activity's intent; it is
		// false when the extra is absent.
		final boolean isCalledInActivity = getActivity().getIntent().getBooleanExtra("is_dialog_called_in_activity", false);
		mPositiveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof BaseSlidingActivity && isCalledInActivity){
					((BaseSlidingActivity)getActivity()).onActivityResult(1, 1223, null);
				} else {
					// This branch needs the caller to have set a target fragment before showing
					// the dialog.
					getTargetFragment().onActivityResult(getTargetRequestCode(), 1223, null);
				}
			}
		});
		
		mNegativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof BaseSlidingActivity && isCalledInActivity){
					((BaseSlidingActivity)getActivity()).onActivityResult(1, 1224, null);
				} else {
					getTargetFragment().onActivityResult(getTargetRequestCode(), 1224, null);
				}
			}
		});
		
		mNeutralLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof BaseSlidingActivity && isCalledInActivity){
					((BaseSlidingActivity)getActivity()).onActivityResult(1, 1225, null);
				} else {
					getTargetFragment().onActivityResult(getTargetRequestCode(), 1225, null);
				}
			}
		});
	}
	
	/**
	 * An id of zero or below counts as unset. The view then keeps whatever the inflated layout
	 * gives it, so a button layout is only made visible when its text id is positive.
	 */
	private void setData(){
		if (mCustomFragmentDialogValues.getImageId() > 0){
			mImageView.setImageResource(mCustomFragmentDialogValues.getImageId());
		}
		if (mCustomFragmentDialogValues.getTitleId() > 0){
			mTitleTextView.setText(mCustomFragmentDialogValues.getTitleId());
		}
		if (mCustomFragmentDialogValues.getTextId() > 0){
			mTextTextView.setText(mCustomFragmentDialogValues.getTextId());
		}
		if (mCustomFragmentDialogValues.getPositiveTextId() > 0){
			mPositiveLayout.setVisibility(View.VISIBLE);
			mPositiveTextView.setText(mCustomFragmentDialogValues.getPositiveTextId());
		}
		if (mCustomFragmentDialogValues.getNegativeTextId() > 0){
			mNegativeLayout.setVisibility(View.VISIBLE);
			mNegativeTextView.setText(mCustomFragmentDialogValues.getNegativeTextId());
		}
		if (mCustomFragmentDialogValues.getNeutralTextId() > 0){
			mNeutralLayout.setVisibility(View.VISIBLE);
			mNeutralTextView.setText(mCustomFragmentDialogValues.getNeutralTextId());
		}
	}

}
