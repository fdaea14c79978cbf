// Stands in for the support library's DialogFragment: a fragment that shows the Dialog from onCreateDialog while it is started.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	private Dialog mDialog;
	private boolean mCancelable = true;
	private boolean mDismissed;

	public void show(FragmentManager manager, String tag) {
		mDismissed = false;
		manager.beginTransaction().add(this, tag).commit();
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	public void dismissAllowingStateLoss() {
		dismiss();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		if (mDialog != null) {
			mDialog.setCancelable(cancelable);
		}
	}

	public boolean isCancelable() {
		return mCancelable;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!mDismissed) {
			dismiss();
		}
	}

	@Override
	LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		// Unlike the library, this always builds and shows a dialog, even for a fragment added to
		// a container; there the library embeds the view and shows no dialog.
		mDialog = onCreateDialog(savedInstanceState);
		return LayoutInflater.from(mDialog.getContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		if (view != null) {
			mDialog.setContentView(view);
		}
		mDialog.setOwnerActivity(getActivity());
		mDialog.setCancelable(mCancelable);
		mDialog.setOnCancelListener(this);
		mDialog.setOnDismissListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mDialog != null && !mDismissed) {
			mDialog.show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mDialog != null) {
			mDialog.hide();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mDialog != null) {
			mDismissed = true;
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
