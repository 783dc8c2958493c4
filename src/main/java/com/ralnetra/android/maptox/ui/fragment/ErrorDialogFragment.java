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
		// Returns whatever setDialog stored. Without one (a fragment recreated after a restore), the
		// fragment stops showing as a dialog, so it shows nothing.
		if (mDialog == null)
			setShowsDialog(false);
		return mDialog;
	}
	
}
