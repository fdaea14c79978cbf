/*
 * Shows a one-time disclaimer dialog at startup when the app's resources enable it and the user
 * has not yet accepted it, and records the answer in preferences. Accepting or skipping sends
 * message 3 to Main's startup handler, while rejecting sends message 2.
 */
package com.zalralor.devpackage.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

class DataDisclaimerTask extends StartupTaskAbstract {

    final static String TAG = DataDisclaimerTask.class.getName();

    private PreferenceManager prefMan = PreferenceManager.get();
    private FragmentActivity activity;

    DataDisclaimerTask(FragmentActivity activity, Handler target) {
        super(target);
        this.activity = activity;
    }

    @Override
    public void execute() {
        boolean showDisclaimer = Utils.isTrue(App.get().getString(R.string.use_disclaimer));
        // The non-short-circuit & reads the preference even when the resource flag is false. The
        // dialog appears only when the flag is true and hasAcceptedDisclaimer is false, so after
        // one acceptance it never shows again.
        if( !(showDisclaimer & !prefMan.getBoolean("hasAcceptedDisclaimer")) ){
            L.i(TAG, "No disclaimer used");
            Message msg = Message.obtain(Main.getStartupHandler(), 3);
            msg.sendToTarget();
            return;
        }

        DialogFragment dialog = new DisclaimerDialog();
        // Not cancelable, so the user must choose one of the two buttons, and each button sends a
        // startup message.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "disclaimer");

    }

    /**
     * Static and built from getActivity(), so the dialog keeps no reference to the enclosing task.
     */
    public static class DisclaimerDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.icon)
                    .setMessage(R.string.application_disclaimer_text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            L.i(TAG, "User accepted dislcaimer");
                            PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", true);
                            Message msg = Message.obtain(Main.getStartupHandler(), 3);
                            msg.sendToTarget();
                            return;
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            L.w(TAG, "User rejected dislcaimer. Aborting.");
                            // Stores false explicitly so the disclaimer is shown again on the next
                            // launch.
                            PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", false);
                            dismiss();
                            Message msg = Message.obtain(Main.getStartupHandler(), 2);
                            msg.sendToTarget();
                        }
                    })
                    .create();
        }
    }
}
