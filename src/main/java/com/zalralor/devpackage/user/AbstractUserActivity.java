/*
 * Builds the signed-in user's account screen: a themed header with a round avatar, a blurred
 * avatar backdrop, the nickname and optional points and rank boxes, above a list whose rows are
 * string-keyed maps held in listItems. onCreate wires the views and the progress dialog, but
 * profile data comes later. A subclass fetches it through getUserProfile and the
 * MoroActionCallback methods. onDataReady stores the first profile row in item and posts the
 * subclass's dataReady runnable to the handler, and failures post the error runnable, which hides
 * progress. Methods that read item, such as populateHeader and populatePoints, must run only after
 * that.
 */
package com.zalralor.devpackage.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.MoroActionCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply the data loading, the ready runnable and the status, friends and accounts
 * sections, while this class fills the header and the stats rows.
 */
public abstract class AbstractUserActivity extends BaseSocialActivity implements MoroActionCallback {

    /**
     * Map keys for the rows in listItems; each row is a HashMap that uses some subset of these
     * keys, read by the list adapter.
     */
    public static final String VIEW_KEY = "view";
    public static final String ACTION_KEY = "action";
    public static final String ICON_KEY = "icon";
    public static final String LABEL_KEY = "label";
    public static final String VALUE_KEY = "value";
    public static final String HEADER_KEY = "header";
    public static final String TINT_ICON_KEY = "tintIcon";

    /**
     * Id passed to the managed-dialog showDialog when the status bubble is tapped.
     */
    private static final int DIALOG_UPDATE_STATUS = 0;
    ListView userAccountList;

    RelativeLayout headerView;

    private View headerWrapper;
    private ImageView thumb;
    protected TextView statusTV;
    private TextView triangleTV;
    private LinearLayout scoreWrapper;

    UserAccountListAdapter listAdapter;
    ProgressDialog progressDialog;

    RelativeLayout progress;
    /**
     * Set while the instance is constructed, so it comes from the subclass's getDataReady before
     * onCreate runs.
     */
    DataReadyRunnable dataReady = getDataReady();
    DataRow item;
    String deviceId;
    String userId = "0";

    /**
     * Rows for the account list in display order; populatePoints appends to it and never clears
     * it.
     */
    ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();

    LayoutInflater mInflater;


    private ColorStateList globalStateList = ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_MAIN_COLOR);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        ViewBuilder.windowBackground(findViewById(R.id.window));
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        deviceId = confMan.getDeviceId();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configToolBar(title);
        initHeader();
        listAdapter = new UserAccountListAdapter(this, item);
        userAccountList = (ListView) findViewById(R.id.user_info_list);

        // Below KitKat the list is configured without the adapter; from KitKat on the adapter is
        // handed over here.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
            userAccountList = ViewBuilder.listViewWithoutDivider(userAccountList, null, null);
        }else {
            userAccountList = ViewBuilder.listViewWithoutDivider(userAccountList, listAdapter, null);
        }
        userAccountList.setFooterDividersEnabled(true);
        setProgessDialogOptions();
    }


    public void setProgessDialogOptions() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    abstract void getUserProfile(boolean reload);

    abstract DataReadyRunnable getDataReady();

    /**
     * Section order in the list follows the call order: friends, then accounts, then stats, then
     * extras.
     */
    void populateContent() {
        populateFriends();
        populateAccounts(false);
        populatePoints();
        populateMore();
    }

    abstract void populateStatus();
    abstract void populateFriends();
    abstract void populateAccounts(boolean redraw);

    /**
     * Turns off both runnables that may still be queued on the handler before the activity is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        dataReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }





    /**
     * Posted from onDataError so the progress indicator is hidden on the handler's thread.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            operationRunning(false);
        }
    };

    /**
     * Uses the inline progress layout until the inherited initialized flag is set, then the modal
     * dialog; the window view is disabled for as long as the operation runs.
     */
    void operationRunning(boolean running) {
        if (initialized) {
            if (running) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } else {
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.window).setEnabled(!running);
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    /**
     * Takes only the first row of the model, stores it in item for the populate methods and hands
     * it to dataReady, which is posted to the handler.
     */
    @Override
    public void onDataReady(Object data) {
        UserProfileModel dataModel = (UserProfileModel) data;
        item = dataModel.getFirst();
        dataReady.setData(item);
        handler.post(dataReady);
    }

    /**
     * Inflated without a parent, so the header has no layout params until something adds it to a
     * view.
     */
    private void initHeader(){

        headerView = (RelativeLayout) mInflater.inflate(R.layout.user_account_header, null);
        headerWrapper = headerView.findViewById(R.id.header_wrapper);
        scoreWrapper = (LinearLayout)headerView.findViewById(R.id.score_wrapper);

        thumb = (ImageView) headerView.findViewById(R.id.thumb);
        statusTV = (TextView) headerView.findViewById(R.id.status_tv);

        // The layout must give the status view a shape background, or this cast throws; its fill
        // uses the content background color.
        GradientDrawable drawable = (GradientDrawable) statusTV.getBackground();
        drawable.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        // The triangle text uses the same color as the bubble fill, so it reads as the bubble's
        // pointer.
        triangleTV = (TextView) headerView.findViewById(R.id.triangle);
        triangleTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        statusTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        statusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_UPDATE_STATUS);
            }
        });

    }



    void populateHeader(){

        // Needs item set by onDataReady; the same URL feeds both the round thumbnail and the
        // blurred backdrop.
        final String url = item.getValue(R.string.K_PROFILE_IMAGE);

        // The thumbnail is cached on disk in all forms and redrawn as a circular drawable instead
        // of the square bitmap.
        Glide.with(this).load(url).asBitmap().centerCrop().skipMemoryCache(false).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(thumb) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        thumb.setImageDrawable(circularBitmapDrawable);
            }
        });


        // The backdrop skips the disk cache; getId returns the URL so the blur transform is keyed
        // per image.
        Glide.with(this).load(url).centerCrop().crossFade().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)
                .bitmapTransform(new BitmapTransformation(this) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        // Blur radius 5 at full device width and the header wrapper's current
                        // height, so the wrapper's measured height shapes the result.
                        return GraphicsHelper.blur(AbstractUserActivity.this, toTransform, 5, Utils.getDeviceWidth(), headerWrapper.getHeight(), 0, 0);
                    }
                    @Override
                    public String getId() {
                        return url;
                    }
                }).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Alpha 80 of 255 leaves the blurred image at about 31 percent opacity
                        // behind the header text.
                        resource.setAlpha(80);
                        headerWrapper.setBackground(resource);
                    }
                });

        final TextView nickname = (TextView) headerView.findViewById(R.id.nickname);
        ViewBuilder.newsTitleText(nickname, item.getValue(R.string.K_NICKNAME));
        nickname.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
        nickname.setTextSize(23f);
        nickname.setSelected(true);

        // Cleared first so a repeat call does not stack duplicate score boxes.
        scoreWrapper.removeAllViews();
        // Points and rank appear only when the configuration has this section; both values pass
        // through Strings.formatCount.
        if (confMan.hasSection("TopUsersViewController")) {
            scoreWrapper.addView(getTwoToneView(getString(R.string.points).toLowerCase(),
                    Strings.formatCount(item.getValue(R.string.K_TOTAL_POINTS))));

            scoreWrapper.addView(getTwoToneView(getString(R.string.rank).toLowerCase(),
                    Strings.formatCount(item.getValue(R.string.K_RANK))));
        }
    }


    /**
     * Always adds the stats header and the likes row; points, comments, fan wall posts and shares
     * each depend on a config check. With no section and both features off the list gains two
     * rows, header and likes.
     */
    void populatePoints(){
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(HEADER_KEY, getString(R.string.my_stats));
        listItems.add(row);
        if (confMan.hasSection("TopUsersViewController")) {
            row = new HashMap<String, Object>();
            row.put(LABEL_KEY, getString(R.string.points));
            // The icon is stored as a string resource id, not a drawable id.
            row.put(ICON_KEY, R.string.ic_points);
            row.put(VALUE_KEY, item.getValue(R.string.K_TOTAL_POINTS));
            listItems.add(row);
        }
        if (confMan.isCommentFeatureEnabled()) {
            row = new HashMap<String, Object>();
            row.put(LABEL_KEY, getString(R.string.comments));
            row.put(ICON_KEY, R.string.ic_content_comment);
            row.put(VALUE_KEY, item.getValue(R.string.K_TOTAL_COMMENTS));
            listItems.add(row);
        }
        row = new HashMap<String, Object>();
        row.put(LABEL_KEY, getString(R.string.likes));
        row.put(ICON_KEY, R.string.ic_like_selected);
        row.put(VALUE_KEY, item.getValue(R.string.K_TOTAL_LIKES));
        listItems.add(row);

        if (confMan.isCommentFeatureEnabled()) {
            row = new HashMap<String, Object>();
            row.put(LABEL_KEY, getString(R.string.fan_wall_posts));
            row.put(ICON_KEY, R.string.ic_fanwall_posts);
            row.put(VALUE_KEY, item.getValue(R.string.K_TOTAL_FANWALL));
            listItems.add(row);
        }
        if (confMan.isSharingFeatureEnabled()) {
            row = new HashMap<String, Object>();
            row.put(LABEL_KEY, getString(R.string.shares));
            row.put(ICON_KEY, R.string.ic_share_normal);
            row.put(VALUE_KEY, item.getValue(R.string.K_TOTAL_SHARED));
            listItems.add(row);
        }
    }


    void populateMore(){
    }


    /**
     * Inflates one label and value pair; the label takes the header title color and the value ends
     * with the header subtitle color.
     */
    private RelativeLayout getTwoToneView(String labelTxt, String valueTxt){
        RelativeLayout twotoneLayout = (RelativeLayout) mInflater.inflate(R.layout.twotone_box_control, null);
        TextView label = (TextView) twotoneLayout.findViewById(R.id.label);
        label.setText(labelTxt);
        TextView value = (TextView) twotoneLayout.findViewById(R.id.value);
        value.setTextColor(globalStateList);
        value.setText(valueTxt);
        label.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
        value.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        return twotoneLayout;
    }

}
