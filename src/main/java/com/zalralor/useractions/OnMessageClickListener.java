/*
 * Lets the user compose and send a message to a user, optionally as a reply to a parent message.
 * execute first checks the network, then shows a dialog with a text field; the send button trims
 * the text and, if anything is left, postMessage shows a progress dialog and posts it on a
 * background thread. The worker stores the server reply in serverResponse and posts messagePosted
 * to the inherited handler, which closes the progress dialog and reports the outcome.
 * postMessageBody and serverResponse are shared fields: each is written before the code that reads
 * it is started or posted.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

import net.manageapps.app_95125.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnMessageClickListener extends MoroActionListener {

    public static final String TAG = OnMessageClickListener.class.getName();

    private static final int DIALOG_POST_MESSAGE = 1;
    private static final int DIALOG_POSTING = 2;

    private String userId = "0";
    private ProgressDialog progressDialog;
    private String parentMessageId = "0";
    /**
     * Set by the send button on the UI thread just before postMessage starts the worker that reads
     * it.
     */
    private String postMessageBody;
    /**
     * Written by the worker thread and read only in messagePosted, which is posted after the
     * write.
     */
    private String serverResponse;

    /**
     * Runs on the handler's thread and ends the post started by postMessage. Only the exact reply
     * "true" counts as success; any other reply, such as "false", shows the error toast instead.
     */
    private Runnable messagePosted = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            if (serverResponse.equals("true")) {
                // On success the callback is notified only if it implements
                // OnUserActionCommentPost, and it receives an empty string.
                if (callback != null && callback instanceof OnUserActionCommentPost) {
                    ((OnUserActionCommentPost) callback).onCommentPostedSuccessfully("");
                }
                MoroToast.makeText(R.string.message_sent_successfully, Toast.LENGTH_SHORT);
            } else {
                MoroToast.makeText(R.string.error_sending_message, Toast.LENGTH_SHORT);
            }
        }
    };

    public OnMessageClickListener(Activity activityContext, String inUserId,
                                  String parentId, MoroActionCallback callback) {
        super(callback, activityContext);

        this.userId = inUserId;
        this.parentMessageId = parentId;
        // The progress dialog is built once here and reused for every post this listener makes.
        initProgressDialog(activityContext);
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so it stays up until
     * messagePosted dismisses it.
     */
    public void initProgressDialog(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void setUserId(String inUserId) {
        userId = inUserId;
    }

    @Override
    public void execute() {
        if (!Utils.isNetworkUp()) {
            // Offline, a toast is shown and no dialog opens, so nothing can be posted.
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            return;
        }
        // A new dialog is built on every call, so text typed into an earlier dialog is not carried
        // over.
        createDialog(DIALOG_POST_MESSAGE).show();
    }

    /**
     * Builds the dialog for the given id; an id other than the two constants returns null. Only
     * the posting dialog is stored in the inherited dialogs map.
     */
    public Dialog createDialog(int dialogId) {
        AlertDialog messagingDialog = null;
        LayoutInflater factory = LayoutInflater.from(activity);

        switch (dialogId) {

            case DIALOG_POST_MESSAGE:
                final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
                final EditText postMessage = (EditText) postCommentView.findViewById(R.id.post_comment_text);
                Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
                clearText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postMessage.setText("");
                    }
                });
                final AlertDialog messageDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.send_message)
                        .setView(postCommentView)
                        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Because the text is trimmed, input made only of spaces has
                                // length 0 and leads to the empty-message toast instead of a post.
                                postMessageBody = postMessage.getText().toString().trim();

                                if (postMessageBody.length() > 0) {
                                    // Clearing the field is safe here because the text was already
                                    // copied into postMessageBody.
                                    postMessage.setText("");
                                    postMessage();
                                } else {
                                    MoroToast.makeText(R.string.error_msg_empty, Toast.LENGTH_SHORT);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissDialog(DIALOG_POST_MESSAGE);
                            }
                        }).create();

                // Each time the field gains focus, the soft keyboard is forced visible for this
                // dialog's window.
                postMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            messageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                messagingDialog = messageDialog;
                break;
            // An indeterminate, non-cancelable dialog, registered in dialogs under its id.
            case DIALOG_POSTING: // Posting progress
                messagingDialog = createProgressDialog(R.string.posting, false);
                dialogs.put(dialogId, messagingDialog);
                break;
            default:
                break;
        }

        return messagingDialog;
    }

    /**
     * Posts the message body in a background thread
     */
    private void postMessage() {
        // Shown before the worker starts; it is dismissed only in messagePosted.
        progressDialog.show();
        ThreadFactory.newThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // userId and parentMessageId are read on the worker thread, at the moment
                        // the thread runs.
                        String postMessageUrl = ConfigManager.get().getMessagesPostUrl(userId, parentMessageId);

                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        // The subject is always sent empty; only the body carries the message
                        // text.
                        params.add(new BasicNameValuePair("subject", ""));
                        params.add(new BasicNameValuePair("body", postMessageBody));

                        HttpClient httpClient = HttpClient.get();
                        // The blocking request runs off the UI thread; its result is passed back
                        // through the shared field.
                        serverResponse = httpClient.postRequest(postMessageUrl, params);
                        // Posting to the handler keeps the dialog and toast work off this worker
                        // thread.
                        handler.post(messagePosted);
                    }
                }
                , Strings.build(TAG, "->", "postMessage()"))
                .start();
    }

    private ProgressDialog createProgressDialog(int resMsg, boolean cancelable) {
        ProgressDialog prog = new ProgressDialog(activity);
        prog.setMessage(activity.getString(resMsg));
        prog.setIndeterminate(true);
        prog.setCancelable(cancelable);
        return prog;
    }

}
