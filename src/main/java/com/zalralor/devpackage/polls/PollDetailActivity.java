/*
 * Shows one poll on a detail screen. onCreate builds a per-poll preference key from the "guid"
 * extra and requests fresh poll data with this activity as the callback. onDataReady and
 * onDataError post the dataReady or error runnable to the handler. dataReady uses the first poll's
 * first question: it sets up sharing, sizes the collapsing header to fit the question text with a
 * blurred header image behind it, and puts a single PollDetailFragment in the view pager. For an
 * unanswered free-text poll, back press asks for confirmation once the fragment has reported a
 * non-empty answer through setFreeAnswerReady.
 */
package com.zalralor.devpackage.polls;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnShareClickListener;

import java.util.List;

public class PollDetailActivity extends BaseSocialActivity {
    public static final String TAG = PollDetailActivity.class.getName();

    /**
     * Set only when results are not yet available and the question type is "free"; onBackPressed
     * also requires freeAnswerReady before it shows the confirmation dialog.
     */
    private boolean confirmLeaving;
    /**
     * Written by PollDetailFragment's text watcher: true while the typed free answer is non-empty.
     */
    private boolean freeAnswerReady;
    /**
     * Read in dataReady to decide whether results are shown; PollDetailFragment sets this
     * preference to true after a submit returns result code 200.
     */
    private String pollTakenKey;

    /**
     * Posted from onDataError; shows a retry toast and changes no screen state.
     */
    protected StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            MoroToast.makeText(R.string.error_try_again, 0);
        }
    };

    /**
     * Runs through the handler after onDataReady stores the loaded model on it. Only the first
     * question is used; if the poll has no questions, none of the setup below runs.
     */
    private final DataReadyRunnable dataReady = new DataReadyRunnable() {

        @Override
        public void execute() {
            PollsModel polls = (PollsModel) data;
            DataRow poll = polls.getFirst();

            List<DataRow> questions = poll.getChildren(R.string.K_QUESTIONS);
            if(questions.size() > 0) {
                DataRow question = questions.get(0);

                // Created only once, so a second delivery of data reuses it; the analytics screen
                // depends on whether the question type is "free".
                if(shareClickListener == null) {
                    shareClickListener = new OnShareClickListener(PollDetailActivity.this, guid, "poll", "free".equals(question
                            .getValue(R.string.K_TYPE)) ? GAScreen.FREE_RESPONSE_POLL_SCREEN : GAScreen.MULTIPLE_CHOICE_POLL_SCREEN);
                }
                // The fragment passes "pollResult" when it relaunches this screen after a submit;
                // when the extra is absent the share text falls back to "".
                String pollResultMessage = extras.getString("pollResult", "");
                shareClickListener.setShareValues(title, pollResultMessage, getHeaderUrl(poll), null);

                // The header URL is null when the poll has no header image or no URL set; see
                // getHeaderUrl.
                setCollapsingLayout(getHeaderUrl(poll), question.getValue(R.string.K_BODY));

                String thankYouPoints = String.format(getString(R.string.polling_thank_you_points), poll.getValue(R.string.K_COMPLETE_POINTS),
                        poll.getValue(R.string.K_SHARE_POINTS));
                // Either condition is enough: K_PAST "1" shows results even if this device never
                // answered, and K_PAST "0" with the stored flag true also shows results.
                boolean areResultsAvailable = "1".equals(poll.getValue(R.string.K_PAST)) || prefMan.getBoolean(pollTakenKey, false);

                // Sharing is offered only in results mode, and only when the configuration enables
                // it.
                if(areResultsAvailable) {
                    if(confMan.isSharingFeatureEnabled()) {
                        addTextButtonToToolBar(R.string.share, true).setOnClickListener(shareClickListener);
                    }
                }

                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                setupViewPager(viewPager, areResultsAvailable, question, thankYouPoints);
                initialized = true;

                // Unanswered free-text polls are the only case that can lose typed input, so only
                // they arm the leave confirmation.
                if(!areResultsAvailable && "free".equals(question.getValue(R.string.K_TYPE))) {
                    confirmLeaving = true;
                }
            }
        }
    };

    @TargetApi ( 11 )
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_action_panel_details_screen);

        // The guid must be read before the key is built and before getPoll, which builds the
        // service URL from it.
        guid = extras.getString("guid");
        pollTakenKey = Strings.build("poll", "_", guid);

        initAppBar(false);
        // true selects the getFreshData path instead of getData.
        getPoll(true);
    }

    @Override
    protected void onDestroy() {
        // Disables both runnables before the activity is torn down, because a data callback may
        // already have posted one of them.
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public String getController() {
        return null;
    }

    /**
     * Stores the URL in the inherited serviceUrl field and passes this activity as the receiver
     * for onDataReady and onDataError.
     */
    private void getPoll(boolean fresh) {
        serviceUrl = confMan.getPollsDetailUrl(guid);
        if(fresh) {
            DataAccess.newInstance().getFreshData(serviceUrl, AppSections.POLL_DETAIL, this);
        } else {
            DataAccess.newInstance().getData(serviceUrl, AppSections.POLL_DETAIL, this);
        }
    }

    @Override
    public void onDataReady(Object data) {
        dataReady.setData(data);
        handler.post(dataReady);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    /**
     * Turns the title view into a full-height question label, hides the description and thumbnail,
     * and then waits for layout so the header can be sized to the measured text.
     */
    private void setCollapsingLayout(final String imageUrl, String question) {
        titleTV.setTextSize(25);
        titleTV.setMaxLines(Integer.MAX_VALUE);
        titleTV.setText(question);
        setToolbarValue(question);
        descriptionTV.setVisibility(View.GONE);
        thumbnailIV.setVisibility(View.GONE);
        ViewTreeObserver vto = titleTV.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed first so the resize and image load happen only once, not on every later
                // layout pass.
                titleTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // For example, a 300px title and a 56px toolbar give 396px; if the app bar was
                // 250px high, the offset is 146px and the item data layout grows by the same
                // amount.
                final int imageHeight = titleTV.getHeight() + 40 + toolbar.getHeight();
                int requiredOffset = imageHeight - appBarLayout.getLayoutParams().height;
                appBarLayout.getLayoutParams().height = imageHeight;
                itemDataLayout.getLayoutParams().height += requiredOffset;
                appBarLayout.requestLayout();

                // The image is center-cropped and loaded with both memory and disk caching turned
                // off; the custom transformation below produces the blurred bitmap.
                Glide.with(PollDetailActivity.this).load(imageUrl).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .bitmapTransform(new BitmapTransformation(PollDetailActivity.this) {
                            @Override
                            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                // Gives the share listener the unblurred bitmap before blurring.
                                // The listener is never null here, because dataReady assigns it
                                // before it calls this method.
                                shareClickListener.setShareBitmap(toTransform);
                                return GraphicsHelper.blur(PollDetailActivity.this, toTransform, 5, Utils.getDeviceWidth(), imageHeight, 0, 0);
                            }

                            @Override
                            public String getId() {
                                return imageUrl;
                            }
                        }).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Drawable alpha runs from 0 to 255, so 80 leaves the blurred image faint
                        // behind the title.
                        resource.setAlpha(80);
                        appBarLayout.setBackground(resource);
                    }
                });
            }
        });

    }

    /**
     * Holds a single fragment whose tab has an empty title; the tab strip is then hidden, so the
     * pager shows just that page.
     */
    private void setupViewPager(ViewPager viewPager, boolean areResultsAvailable, DataRow question, String thankYouPoints) {
        viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(PollDetailFragment.newInstance(areResultsAvailable, question, thankYouPoints, guid), "");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        View tabTextView = ViewBuilder.setUpTabView("", null, context);
        tabTextView.setSelected(true);
        tabLayout.getTabAt(0).setCustomView(tabTextView);
        tabLayout.setPadding(0, 0, 0, 0);
        hideTabLayout();
    }

    /**
     * Follows header image, then urls, then the one-x value, and returns null if either child row
     * is missing.
     */
    private String getHeaderUrl(DataRow row) {
        String headerImageUrl = null;

        DataRow headerImageRow = row.getChild(R.string.K_HEADER_IMAGE);
        if(headerImageRow != null) {
            DataRow urlsRow = headerImageRow.getChild(R.string.K_URLS);
            if(urlsRow != null) {
                headerImageUrl = urlsRow.getValue(R.string.K_ONE_X);
            }
        }
        return headerImageUrl;
    }

    /**
     * Used by PollDetailFragment to mark this poll as taken after a successful submit.
     */
    public String getPollTakenKey() {
        return pollTakenKey;
    }

    @Override
    public void onBackPressed() {
        // All three must hold: for example, an unanswered free poll whose answer field is empty
        // leaves normally without the dialog.
        if(confirmLeaving && !isFinishing() && freeAnswerReady) {
            new ConfirmPollLeavingDialog().show(getSupportFragmentManager(), ConfirmPollLeavingDialog.class.getSimpleName());
        } else {
            super.onBackPressed();
        }
    }

    public void setFreeAnswerReady(boolean readiness) {
        freeAnswerReady = readiness;
    }

    /**
     * "Yes" finishes the host activity and discards the typed answer; "No" only closes the dialog.
     */
    public static class ConfirmPollLeavingDialog extends DialogFragment {
        /**
         * @see DialogFragment#onCreateDialog(Bundle)
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity()).setMessage(R.string.changes_wont_be_saved)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            getActivity().finish();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
        }
    }

}
