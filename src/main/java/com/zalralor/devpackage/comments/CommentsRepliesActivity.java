/*
 * Shows one comment as a detail header with its replies listed below. processExtras reads the
 * parent comment row, comment type, comment id, owning item id and controller from the extras.
 * Those values must be set before setupViewPager runs, because it writes them back into the extras
 * it hands to a CommentsListFragment shown as the pager's only page. When a parent row is present,
 * initUI fills the header from it, loads a circular profile image and an optional attachment
 * image, and passes the same values to the share action.
 */
package com.zalralor.devpackage.comments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnFlagCommentClickListener;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;

public class CommentsRepliesActivity extends BaseSocialActivity {

    public static final String TAG = CommentsRepliesActivity.class.getName();
    /**
     * Parent comment row from the extras. When it is null, initUI is skipped and the header stays
     * unfilled.
     */
    private DataRow mComment;
    private ImageView attachmentIV;
    /**
     * Id of the item the comment belongs to. It is forwarded to the reply list under the itemId
     * key.
     */
    private String commentsOwnerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        
        // track to analytics
        GATrackingHelper.trackScreen(GAScreen.COMMENT_REPLY_SCREEN);
        
        init();
        initAppBar(false);

        // The report icon flags the comment whose id getGuid returns, which is the commentId
        // extra.
        addFontIconToToolBar(R.string.ic_report, true).setOnClickListener(
                new OnFlagCommentClickListener(this, getGuid()));

        // Only one page exists, so the tab strip is hidden, though setupViewPager still links it
        // to the pager and gives the single tab a custom view.
        hideTabLayout();

        setupViewPager();
        if (mComment != null) {
            initUI(mComment);
        }
    }

    @Override
    protected void processExtras() {
        super.processExtras();
        // Keys must match those set by the launching code. A missing key yields null, and a
        // parentComment of another type fails the DataRow cast.
        mComment = (DataRow) extras.getSerializable("parentComment");
        commentType = extras.getString("comment_type");
        guid = extras.getString("commentId");
        commentsOwnerId = extras.getString("itemId");
    }

    @Override
    public void setUpActionPanel() {
        // Includes only the enabled features, with share before comment. With both flags off, an
        // empty array is passed.
        ArrayList<ActionButton> actions = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled()) {
            actions.add(actionShare);
        }
        if (confMan.isCommentFeatureEnabled()) {
            actions.add(actionComment);
        }
        ActionButton[] actionsAr = new ActionButton[actions.size()];
        actionPanel.setUpActionButtons(actions.toArray(actionsAr));
    }

    @Override
    public String getCommentType() {
        return commentType;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getController() {
        // Read from the extras on every call, so it is null if no controller was supplied.
        return extras.getString("controller");
    }

    @Override
    protected String getShareType() {
        return "comment";
    }

    @Override
    public void onDataReady(Object data) {

    }

    /**
     * The header is filled by initUI from the row passed in the extras, so no detail fetch or data
     * callback happens here.
     */
    @Override
    protected void getDetail() {

    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.removeAllViews();
        TabPagerAdapter mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        CommentsListFragment commentsListFragment = new CommentsListFragment();
        // These puts restore the values under the same keys processExtras read. The fragment
        // therefore receives comment_type, itemId, commentId and controller in its arguments.
        extras.putSerializable("comment_type", getCommentType());
        extras.putSerializable("itemId", commentsOwnerId);
        extras.putSerializable("commentId", getGuid());
        extras.putSerializable("controller", getController());
        commentsListFragment.setArguments(extras);
        mPagerAdapter
                .addFragment(commentsListFragment, getString(R.string.comments).toUpperCase());
        viewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt(0) depends on setupWithViewPager having made exactly one tab from the single
        // page added above.
        tabLayout.getTabAt(0)
                .setCustomView(ViewBuilder.setUpTabView(
                        getString(R.string.comments).toUpperCase(), null, context));
        tabLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Fills the detail header from a comment row and wires the attachment image to open a
     * full-screen photo view. It also hands the displayed values to the share listener and sets
     * the initialized flag last.
     */
    public void initUI(final DataRow row) {
        additionalInfoTV = (TextView) findViewById(R.id.add_info);
        attachmentIV = (ImageView) findViewById(R.id.attachment_iv);
        // The attachment view is made visible and clickable before any image is known. An empty
        // attachment URL therefore leaves a tappable, empty view.
        attachmentIV.setVisibility(View.VISIBLE);
        attachmentIV.setClickable(true);
        attachmentIV.setFocusable(true);

        // Opens PhotoViewActivity with the attachment URL, the comment body as title and an empty
        // id, tagged with the comments-replies section as initiator.
        final View.OnClickListener l = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CommentsRepliesActivity.this, PhotoViewActivity.class);
                intent.putExtra("thumbnail", UrlUtils.getDetailImageUrl(row));
                intent.putExtra("id", "");
                intent.putExtra("title", row.getValue(R.string.K_BODY));
                intent.putExtra("initiator", AppSections.COMMENTS_REPLIES);
                startActivity(intent);
            }
        };
        attachmentIV.setOnClickListener(l);

        titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
        descriptionTV.setTextColor(ThemeManager.get()
                .getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        additionalInfoTV.setTextColor(ThemeManager.get()
                .getColor(R.string.K_HEADER_SUBTITLE_COLOR));

        // The K_BODY value, the comment text held in fullName, becomes both the title and the
        // toolbar text. The nickname becomes the subtitle and the creation date the extra line.
        final String nickname = row.getValue(R.string.K_NICKNAME);
        final String fullName = row.getValue(R.string.K_BODY);
        final String activityDateString = row.getValue(R.string.K_CREATED);
        titleTV.setText(fullName);
        setToolbarValue(fullName);
        descriptionTV.setText(nickname);
        additionalInfoTV.setText(activityDateString);
        additionalInfoTV.setVisibility(View.VISIBLE);

        final String imageUrl = row.getValue(R.string.K_PROFILE_IMAGE);
        // Also stored in the field, which the local variable of the same name shadows here.
        this.imageUrl = imageUrl;

        // The profile image is loaded as a center-cropped bitmap with memory and disk caching.
        // setResource wraps it in a circular RoundedBitmapDrawable before showing it in
        // thumbnailIV.
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(thumbnailIV) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        thumbnailIV.setImageDrawable(circularBitmapDrawable);
                    }
                });

        final String attachmentImage = UrlUtils.getDetailImageUrl(row);
        // The load is skipped for a null or empty URL. The request listener lets the share action
        // pick up the loaded attachment bitmap.
        if (!TextUtils.isEmpty(attachmentImage)){
            Glide.with(this)
                    .load(attachmentImage)
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(shareClickListener.getShareImageRequestListener())
                    .into(attachmentIV);
        }

        // Called even when attachmentImage is empty, so sharing then gets the nickname and body
        // with an empty or null image URL.
        shareClickListener.setShareValues(nickname, fullName, attachmentImage, null);
        setBlurredHeaderImage(imageUrl);

        initialized = true;
    }
}
