/*
 * Shows one poll question and submits the user's answer. newInstance packs the arguments, onAttach
 * unpacks them, and setupContent then shows one of three views: a results list for past polls, an
 * options list for "single" or "multiple" questions, or a text field for "free" ones. The option
 * listener and the text watcher keep pollResult and the submit button state in step. submitAnswer
 * posts resultToJSON's payload on a background thread. On result code 200 it stores the taken
 * flag, sets activity result 131 and relaunches PollDetailActivity with the answer, which then
 * opens in results mode; any other result or an exception posts error, which re-enables submit.
 */
package com.zalralor.devpackage.polls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollDetailFragment extends Fragment {
    public static final String TAG = PollDetailFragment.class.getSimpleName();
    /**
     * Bundle keys shared by newInstance and onAttach.
     */
    private static final String IS_PAST_POLL_KEY = "IS_PAST_POLL_KEY";
    private static final String QUESTION_KEY = "QUESTION_KEY";
    private static final String SHARE_MESSAGE_KEY = "SHARE_MESSAGE_KEY";
    private static final String GUID_KEY = "GUID_KEY";

    private DataRow question;
    /**
     * Chooses which submit button setSubmitButtonEnabled drives, and whether resultToJSON sends
     * "response" or "answer_id".
     */
    private boolean freeQuestion;
    private String guid;
    /**
     * Assigned only in the free-question branch of setupContent.
     */
    private Button submitFreeQuestionButton;

    private RecyclerView.Adapter listAdapter;
    private boolean pastPoll;
    private String shareMessage;
    /**
     * Bound to the looper of the thread that constructs the fragment; the submit thread posts its
     * UI work through it.
     */
    protected Handler handler = new Handler();
    /**
     * Holds the chosen option's tag or the typed text; stays "" until the user picks or types
     * something.
     */
    private String pollResult = "";

    /**
     * Keeps a single option checked by unchecking the previous one. If option A also fires this
     * listener when it is unchecked, that nested call briefly sets pollResult to A's tag, but the
     * outer call for B runs its tag assignment afterwards, so B's tag wins.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        private CompoundButton prevCheckedButton = null;

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            if (isChecked) {
                view.setChecked(true);
                if (prevCheckedButton != null) {
                    prevCheckedButton.setChecked(false);
                }

                prevCheckedButton = view;
            }

            setSubmitButtonEnabled(true);

            final Object tag = view.getTag();
            if (tag != null && tag instanceof String) {
                pollResult = (String) tag;
            }
        }

    };

    /**
     * Disables submit before starting the thread, so a second tap cannot start another post while
     * the first is running.
     */
    View.OnClickListener submitAnswer = new View.OnClickListener() {
        public void onClick(View v) {
            getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            setSubmitButtonEnabled(false);
            GATrackingHelper.trackSubmitPoll(freeQuestion ? GAScreen.FREE_RESPONSE_POLL_SCREEN : GAScreen.MULTIPLE_CHOICE_POLL_SCREEN);
            ThreadFactory.newThread(new Runnable() {

                public void run() {
                    String pollUrl = ConfigManager.get().getPollsPostUrl(guid);
                    HttpClient https = HttpClient.get();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // Built on the worker thread from the current pollResult; it can be "" if the
                    // JSON could not be built.
                    final String jsonStr = resultToJSON();
                    nameValuePairs.add(new BasicNameValuePair("questions", jsonStr));
                    try {
                        // A response without result_code, or one that is not JSON, throws here and
                        // ends in the catch block, which posts error.
                        String responce = https.postRequest(pollUrl, nameValuePairs);
                        final JSONObject jsonobj = new JSONObject(responce);
                        int res = jsonobj.getInt("result_code");
                        if (200 == res) {
                            // Storing the flag makes the relaunched activity's dataReady treat
                            // results as available.
                            if (getActivity() instanceof PollDetailActivity) {
                                PreferenceManager.get().setBoolean(((PollDetailActivity) getActivity()).getPollTakenKey(), true);
                            }
                            // The original intent is handed back with result code 131 before this
                            // activity finishes.
                            getActivity().setResult(131, getActivity().getIntent());
                            // Starting the new screen and finishing this one are posted to the
                            // handler rather than done on the worker thread.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    //reloading the detail screen with poll results:
                                    Intent pollDetailActivityIntent = new Intent(App.get(), PollDetailActivity.class);
                                    pollDetailActivityIntent.putExtra("guid", guid);
                                    pollDetailActivityIntent.putExtra("pollResult", pollResult);
                                    startActivityForResult(pollDetailActivityIntent, RequestCodes.POLL);
                                    getActivity().finish();
                                }

                            });

                        } else {
                            // Any result code other than 200 counts as a failure.
                            handler.post(error);
                        }
                    } catch (Exception e) {
                        L.e(TAG, "", e);
                        handler.post(error);
                    }
                }

            }, Strings.build(TAG, "->", "submitAnswer")).start();
        }

    };

    /**
     * Re-enables submit so the user can retry after a failure.
     */
    protected StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            setSubmitButtonEnabled(true);
            MoroToast.makeText(R.string.error_try_again, 0);
        }
    };

    /**
     * The question row is stored as a Serializable, and every value is read back in onAttach.
     */
    public static PollDetailFragment newInstance(boolean pastPoll, DataRow question, String shareMessage, String guid) {
        Bundle args = new Bundle();
        args.putBoolean(IS_PAST_POLL_KEY, pastPoll);
        args.putSerializable(QUESTION_KEY, question);
        args.putString(SHARE_MESSAGE_KEY, shareMessage);
        args.putString(GUID_KEY, guid);

        PollDetailFragment fragment = new PollDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This screen is tracked on every attach; setupContent also tracks a question screen for
        // unanswered polls.
        GATrackingHelper.trackScreen(GAScreen.RESULT_POLL_SCREEN);

        question = (DataRow) getArguments().getSerializable(QUESTION_KEY);
        pastPoll = getArguments().getBoolean(IS_PAST_POLL_KEY);
        // The share message and guid default to "" if their arguments are missing.
        shareMessage = getArguments().getString(SHARE_MESSAGE_KEY, "");
        guid = getArguments().getString(GUID_KEY, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poll_detail, container, false);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setupContent(rv);

        return rootView;
    }

    private void setupContent(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        String question_type = question.getValue(R.string.K_TYPE);
        List<DataRow> answers = question.getChildren(R.string.K_ANSWERS);

        // Past polls always show results. For free questions the answer list is passed as null.
        if (pastPoll) {
            if ("free".equals(question_type)) {
                answers = null;
            }
            listAdapter = new PollsResultsListAdapter(answers, shareMessage);
            recyclerView.setAdapter(listAdapter);
        } else if ("single".equals(question_type) || "multiple".equals(question_type)) {
            freeQuestion = false;
            GATrackingHelper.trackScreen(GAScreen.MULTIPLE_CHOICE_POLL_SCREEN);
            listAdapter = new PollsOptionsListAdapter(answers, checkedChangeListener, submitAnswer);

            // The tag is the K_QUESTIONS key string, then "_", then the question id.
            String tag = Strings.build(getString(R.string.K_QUESTIONS), "_", question.getValue(R.string.K_ID));
            recyclerView.setTag(tag);
            recyclerView.setAdapter(listAdapter);
        } else if ("free".equals(question_type)) {
            freeQuestion = true;
            GATrackingHelper.trackScreen(GAScreen.FREE_RESPONSE_POLL_SCREEN);
            recyclerView.setVisibility(View.GONE);

            ((ViewGroup) recyclerView.getParent()).findViewById(R.id.free_question_layout).setVisibility(View.VISIBLE);
            submitFreeQuestionButton = (Button) ((ViewGroup) recyclerView.getParent()).findViewById(R.id.submit_button);
            ViewBuilder.buttonStyle(submitFreeQuestionButton, false);
            submitFreeQuestionButton.setText(getString(R.string.submit_response).toUpperCase());
            submitFreeQuestionButton.setOnClickListener(submitAnswer);
            // Starts disabled; the text watcher enables it once there is text.
            ViewBuilder.disableButton(submitFreeQuestionButton);

            EditText questionInput = (EditText) ((ViewGroup) recyclerView.getParent()).findViewById(R.id.free_question_layout).findViewById(
                    R.id.edit_text_answer);
            ViewBuilder.editText(questionInput, getString(R.string.answer));
            questionInput.setFocusable(true);
            questionInput.requestFocus();
            questionInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit replaces pollResult. Clearing the text disables submit and also
                    // tells the activity to skip the leave confirmation.
                    pollResult = s.toString();
                    setSubmitButtonEnabled(pollResult.length() > 0);

                    if (getActivity() instanceof PollDetailActivity) {
                        ((PollDetailActivity) getActivity()).setFreeAnswerReady(pollResult.length() > 0 ? true : false);
                    }
                }
            });

            questionInput.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Collapses the app bar when the field is touched; returning false leaves the
                    // touch to the EditText.
                    if (getActivity() instanceof BaseDetailActivity) {
                        ((BaseDetailActivity) getActivity()).expandAppbarLayout(false);
                    }
                    return false;
                }
            });

        }

    }

    /**
     * Free questions toggle this fragment's own button; choice questions delegate to the options
     * adapter. Past polls have neither, so the call does nothing.
     */
    private void setSubmitButtonEnabled(boolean isEnabled) {
        if (freeQuestion) {
            if (isEnabled) {
                ViewBuilder.enableButton(submitFreeQuestionButton);
            } else {
                ViewBuilder.disableButton(submitFreeQuestionButton);
            }
        } else if (listAdapter != null && listAdapter instanceof PollsOptionsListAdapter) {
            ((PollsOptionsListAdapter) listAdapter).setSubmitButtonEnabled(isEnabled);
        }
    }

    /**
     * For example, a free question with id "7", type "free" and typed text "Yes" gives an array
     * holding one object with response "Yes", type "free" and id "7".
     */
    private String resultToJSON() {
        try {
            JSONArray jsonArr = new JSONArray();
            String id = question.getValue(R.string.K_ID);
            String type = question.getValue(R.string.K_TYPE);
            JSONObject jsonObj = new JSONObject();

            if (freeQuestion) {
                jsonObj.put("response", pollResult);
            } else {
                jsonObj.put("answer_id", pollResult);
            }

            jsonObj.put("type", type);
            jsonObj.put("id", id);
            jsonArr.put(jsonObj);

            return jsonArr.toString();
        } catch (JSONException e) {
            L.e(TAG, "", e);
        }

        // Reached only after a JSONException; the caller still posts "" as the questions value.
        return "";
    }
}
