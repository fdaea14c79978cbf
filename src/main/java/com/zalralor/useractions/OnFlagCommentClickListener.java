/*
 * Flags a comment after a yes/no confirmation. execute checks connectivity and an in-memory list
 * of ids this listener instance has already flagged. The dialog's yes button records the id and
 * starts a worker-thread GET to the flag URL, and a toast is then posted back through the handler.
 * The list lives only as long as the listener, so a new instance can flag the same comment again.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

import net.manageapps.app_95125.R;

public class OnFlagCommentClickListener extends MoroActionListener {

    private static final int DIALOG_CONFIRM = 1;
    public static final String TAG = OnFlagCommentClickListener.class.getName();

    private String commentId;
    private ArrayList<String> flaggedComments = new ArrayList<>();

    public OnFlagCommentClickListener(Activity activity, String commentId) {
        super(activity);
        this.commentId = commentId;
    }

    @Override
    public void execute() {
        execute(commentId);
    }

    /**
     * Takes a comment id from a list item; the id replaces the stored one only when online, while
     * the tracking event fires even when offline.
     */
    public void execute(String listCommentId) {
        GATrackingHelper.trackFlagComment();
        if (!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, 0, 215132);
        }
        else {
            commentId = listCommentId;
            if (flaggedComments.contains(commentId)) {
                MoroToast.makeText(R.string.comment_already_flagged, 0, 215132);
            }
            else {
                createDialog(DIALOG_CONFIRM).show();
            }
        }
    }

    /**
     * Returns null for any id other than DIALOG_CONFIRM. The dialog is also stored in the
     * inherited map so that dismissDialog(id) can close it later; each call replaces the earlier
     * entry.
     */
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_CONFIRM:
                dialog = new AlertDialog.Builder(activity)
                        .setMessage(R.string.flag_message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The id is recorded before the request is sent, so a second click
                                // gets the already-flagged toast even while the request is still
                                // running.
                                flaggedComments.add(commentId);
                                flagComment();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                break;
            default:
                break;
        }
        dialogs.put(id, dialog);
        return dialog;
    }

    private void flagComment() {
        ThreadFactory.newThread(new Runnable() {

            @Override
            public void run() {
                // Reads the commentId field when the thread runs, not when the thread was started.
                String url = ConfigManager.get().getFlagCommentUrl(commentId);
                HttpClient httpClient = HttpClient.get();
                httpClient.makeHttpGetRequestGetString(url);
                handler.post(commentFlagged);
            }
        }, Strings.build(TAG, "->", "flagComment()")).start();
    }

    private Runnable commentFlagged = new Runnable() {

        @Override
        public void run() {
            MoroToast.makeText(R.string.comment_flagged, 0, 215132);
        }

    };

}
