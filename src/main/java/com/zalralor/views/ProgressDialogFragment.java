/*
 * A dialog fragment that shows an indeterminate progress spinner with the text given to its
 * constructor, or R.string.loading when none was given.
 */
package com.zalralor.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.manageapps.app_95125.R;

public class ProgressDialogFragment extends DialogFragment {

	public static final String TAG = ProgressDialogFragment.class.getName();

	private String progressText;

	public ProgressDialogFragment() {
	}

	public ProgressDialogFragment(String progressText) {
		this.progressText = progressText;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(progressText == null ? getString(R.string.loading) : progressText);
		dialog.setIndeterminate(true);
		// Back press and outside touches cannot dismiss it, so the caller must dismiss the
		// fragment.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
