/*
 * Runs a mailing-list signup screen. onCreate sets the title and toolbar. It then hands the
 * layout's content area and the K_MAILING_LIST config row to a MailingListHelper, which owns the
 * form views and their values. A tap on submit asks the helper to validate. A zero result starts a
 * SubmitTask, which shows a progress dialog, posts through helper.submit() off the main thread,
 * turns the JSON answer into one toast message and closes the screen. When the network is down at
 * creation, a toast is scheduled through the inherited handler.
 */
package com.zalralor.devpackage.mailinglist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ProgressDialogFragment;

public class MailingListActivity extends BaseActivity {

    public static final String TAG = MailingListActivity.class.getName();

    /**
     * One helper serves the whole screen: the click listener validates through it and the
     * background task submits through it. Both re-read the current form text.
     */
    private MailingListHelper helper = new MailingListHelper();
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailing_list);

        GATrackingHelper.trackScreen(GAScreen.MAILING_LIST);

        // title is inherited from BaseActivity. An empty value falls back to the mailing_list
        // string.
        title = Utils.isEmpty(title) ? getString(R.string.mailing_list) : title;

        configToolBar(title);

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        // init must run before any submit tap, because validateInput and submit read the views
        // that init stores.
        helper.init(this, confMan.getData(R.string.K_MAILING_LIST),
                (LinearLayout) findViewById(R.id.mailing_list_content));

        createSubmitButton();

        if (!Utils.isNetworkUp()) {
            showNoNetworkMessage();
        }
    }

    @Override
    protected void onDestroy() {
        // noNetwork is set when the activity is built, so it is non-null here even if the offline
        // message was never posted.
        noNetwork.setEnabled(false);
        super.onDestroy();
    }

    private void createSubmitButton() {

        Button submitBtn = (Button) findViewById(R.id.submit_button);

        ViewBuilder.buttonStyle(submitBtn, true);
        submitBtn.setText(getString(R.string.submit));

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackMailingListSubscribe();
                int result = helper.validateInput();
                // Only a result of 0 means every check passed and starts the task. Any other value
                // is a string resource id shown as a toast. For example, a blank name returns
                // R.string.error_name_required, which is toasted, and nothing is posted.
                if (result != R.string.mailing_list_copa_error_message && result == 0) {
                    new SubmitTask().execute();
                } else {
                    MoroToast.makeText(result, Toast.LENGTH_SHORT, 215132);
                }
            }
        });

        submitBtn.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
    }

    /**
     * The dialog is shown on the main thread, the post runs in the background, and the answer is
     * handled back on the main thread.
     */
    private class SubmitTask extends AsyncTask<Void, Void, String> {

        private ProgressDialogFragment progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialogFragment(getString(R.string.submitting_form));
            progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }

        @Override
        protected String doInBackground(Void... params) {
            return helper.submit();
        }

        @Override
        protected void onPostExecute(String resultJson) {

            // The dialog may already be detached. dismissAllowingStateLoss also avoids an
            // exception if the activity state was already saved.
            if (progressDialog.isAdded())
                progressDialog.dismissAllowingStateLoss();

            // This success message stays unless the answer carries coded errors or cannot be
            // parsed.
            String message = getString(R.string.feedback_submitted);

            try {

                // Gson returns null for a null answer, so the errors access below then throws and
                // lands in the catch. A bare "false" cannot map to this object and also throws.
                MailingListHelper.MailingListResponse response =
                        gson.fromJson(resultJson, MailingListHelper.MailingListResponse.class);

                if (response.errors != null && !response.errors.isEmpty()) {
                    // Each coded error overwrites message, so the last one wins, and entries with
                    // an empty code are skipped. For example, errors with codes 4001 then 4003
                    // show the 4003 text.
                    for (MailingListHelper.Result result : response.errors) {
                        if (!TextUtils.isEmpty(result.code)) {
                            switch (result.code) {
                                case "4001":
                                    message = getString(R.string.mailing_list_error_4001);
                                    break;
                                case "4002":
                                    message = getString(R.string.mailing_list_error_4002);
                                    break;
                                case "4003":
                                    message = getString(R.string.mailing_list_error_4003);
                                    break;
                                case "4004":
                                    message = getString(R.string.mailing_list_error_4004);
                                    break;
                                case "4005":
                                    message = getString(R.string.mailing_list_error_4005);
                                    break;
                                // Any code outside 4001 to 4005 shows the same message as the
                                // under-13 block.
                                default:
                                    message = getString(R.string.mailing_list_copa_error_message);
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                L.e(TAG, e.toString());
                // submit() answers "false" once the under-13 lock is set; any other unreadable
                // answer is a failed post.
                message = "false".equals(resultJson)
                        ? getString(R.string.mailing_list_copa_error_message)
                        : getString(R.string.error_try_again);
            }

            // The toast and finish happen on every path, success or error.
            MoroToast.makeText(message, Toast.LENGTH_SHORT, 215132);
            finish();
        }
    }

    /**
     * Built as a field so that onDestroy can reach it. It only shows the offline toast.
     */
    private StateCheckRunnable noNetwork = new StateCheckRunnable() {
        @Override
        public void execute() {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
        }
    };

    private void showNoNetworkMessage() {
        // The toast waits 500 ms after creation.
        handler.postDelayed(noNetwork, 500);
    }
}
