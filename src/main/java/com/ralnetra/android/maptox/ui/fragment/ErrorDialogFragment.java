package com.ralnetra.android.maptox.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
	
	private Dialog mDialog = null;
	
	public void setDialog(Dialog dialog) {
		mDialog = dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Returns whatever setDialog stored, so setDialog must be called before the fragment is
		// shown.
		return mDialog;
	}
	
}
