/*
 * Shows an alert dialog with an optional title, message and up to two buttons, all carried in the
 * arguments Bundle that newInstance builds. A positive or negative tap, or a cancel, publishes an
 * EventResult with the caller's result id onto an injected shared Subject, so other code can react
 * without holding the fragment. onCreate must inject the subject before any of these handlers
 * publish. A result id of -1 means nothing is published.
 */
package com.zalralor.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;

import javax.inject.Inject;

import rx.subjects.Subject;

public class MessageDialogFragment extends DialogFragment {
	
	private static final String LOG = MessageDialogFragment.class.getSimpleName();
	private static final String TITLE_KEY = "TITLE_KEY";
	private static final String MESSAGE_KEY = "MESSAGE_KEY";
	private static final String POSITIVE_BTN_NAME_KEY = "POSITIVE_BTN_NAME_KEY";
	private static final String POSITIVE_RESULT_ID_KEY = "POSITIVE_RESULT_ID_KEY";
	private static final String NEGATIVE_BTN_NAME_KEY = "NEGATIVE_BTN_NAME_KEY";
	private static final String NEGATIVE_RESULT_ID_KEY = "NEGATIVE_RESULT_ID_KEY";


	/**
	 * A null or empty text leaves that part out of the dialog; pass -1 as a result id to make a
	 * button only dismiss.
	 */
	public static MessageDialogFragment newInstance(CharSequence title, CharSequence message, 
			CharSequence positiveBtnName, int positiveResultId, CharSequence negativeBtnName, int negativeResultId) {

		MessageDialogFragment dialogFragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putCharSequence(TITLE_KEY, title);
		args.putCharSequence(MESSAGE_KEY, message);
		args.putCharSequence(POSITIVE_BTN_NAME_KEY, positiveBtnName);
		args.putInt(POSITIVE_RESULT_ID_KEY, positiveResultId);
		args.putCharSequence(NEGATIVE_BTN_NAME_KEY, negativeBtnName);
		args.putInt(NEGATIVE_RESULT_ID_KEY, negativeResultId);
		dialogFragment.setArguments(args);

		return dialogFragment;
	}

	/**
	 * Set from the application component in onCreate; every subscriber of this shared Subject
	 * receives the button results.
	 */
	@Inject
	Subject<EventResult, EventResult>mSubject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection runs on each onCreate, including re-creation, so mSubject is set before the
		// dialog is built or clicked.
		super.onCreate(savedInstanceState);

		((App) getActivity().getApplication()).getComponent().inject(this);
	}

	@Override
	public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// All texts come from the arguments rather than fields, so a re-created fragment rebuilds
		// the same dialog.
		CharSequence title = getArguments().getCharSequence(TITLE_KEY);

		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}

		CharSequence message = getArguments().getCharSequence(MESSAGE_KEY);

		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}

		CharSequence positiveBtnName = getArguments().getCharSequence(POSITIVE_BTN_NAME_KEY);

		// A button exists only when its name is non-empty; a null negativeBtnName gives a
		// one-button dialog.
		if (!TextUtils.isEmpty(positiveBtnName)) {
			builder.setPositiveButton(positiveBtnName, (dialog, which) -> {
				// The -1 default matches the no-result marker, so a missing key publishes nothing.
				int id = getArguments().getInt(POSITIVE_RESULT_ID_KEY, -1);

				if (id != -1) {
					mSubject.onNext(new EventResult(id));
				}
			});
		}

		CharSequence negativeBtnName = getArguments().getCharSequence(NEGATIVE_BTN_NAME_KEY);

		if (!TextUtils.isEmpty(negativeBtnName)) {
			builder.setNegativeButton(negativeBtnName, (dialog, which) -> {
				int id = getArguments().getInt(NEGATIVE_RESULT_ID_KEY, -1);

				if (id != -1) {
					mSubject.onNext(new EventResult(id));
				}
			});
		}

		return builder.create();
	}

	@Override
	public void onStart() {
		// After super.onStart the dialog's message TextView exists; link movement lets links in
		// the message respond to taps.
		super.onStart();

		((TextView)getDialog().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		// Back press or touching outside counts as the negative choice and publishes the negative
		// result id.
		int id = getArguments().getInt(NEGATIVE_RESULT_ID_KEY, -1);

		if (id != -1) {
			mSubject.onNext(new EventResult(id));
		}
	}
}
