/*
 * A dialog that offers two sort orders, date and A to Z, and publishes the chosen index as an
 * EventResult on an injected RxJava Subject. The subject is injected in onCreate, before
 * onCreateDialog builds the dialog, so it is set before any item can be picked. The button only
 * closes the dialog.
 */
package com.zalralor.devpackage.events;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;

import javax.inject.Inject;

import rx.subjects.Subject;

public class SortTypeAlertDialog extends DialogFragment
        implements DialogInterface.OnClickListener {

    @Inject
    Subject<EventResult, EventResult> mSubject;

    public static SortTypeAlertDialog newInstance() {
        return new SortTypeAlertDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getActivity().getApplication()).getComponent().inject(this);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cancel label sits on the positive button, and its listener is this class's empty
        // onClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.cancel, this)
                .setTitle(R.string.sort_title)
                .setItems(new CharSequence[] {getString(R.string.sort_type_date), getString(R.string.sort_type_az)}, (dialog, which) -> {
                    // Indexes follow the item order, date then A to Z; they are the same values as
                    // EventsSimpleListFragment.sort cases 0 and 1.
                    switch (which) {
                        case 0:
                            mSubject.onNext(new EventResult(0));
                            break;

                        case 1:
                            mSubject.onNext(new EventResult(1));
                            break;

                        default:
                            break;
                    }
                });

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Just close the dialog
    }
}
