/*
 * Base screen for item detail pages. It themes a collapsing app bar with header texts and an
 * image, builds an action panel of share, favorite, like and comment buttons, and restyles the
 * toolbar as the bar collapses. Click listeners are created lazily in initListeners and handed to
 * the buttons by initGeneralButtons, so init() must run before initAppBar if the buttons are to
 * get listeners. Like and favorite results come back through onLikedSuccess and the favorite
 * callback, which update the buttons. Activity results are routed to Twitter, the age gate, or the
 * result bus.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import net.manageapps.app_95125.R;

import java.util.ArrayList;

public abstract class BaseDetailMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>>
        extends BaseMvpActivity<V, P>
        implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Alpha out of 255 applied to the blurred header drawable, about 31% opaque.
     */
    public static final int ALPHA = 80;
    /**
     * Alpha for the collapsing toolbar's themed background; 153 of 255 is 60% opacity.
     */
    public static final int BG_ALPHA = 153;
    /**
     * Radius passed to GraphicsHelper.blur for the header image.
     */
    public static final int BLUR_RADIUS = 5;

    /**
     * Filled by the view binder; it must be bound before initAppBar, whose collapsing effects read
     * it.
     */
    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;
    protected AppBarLayout appBarLayout;

    protected RelativeLayout itemDataLayout;
    protected ImageView thumbnailIV;
    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;
    /**
     * Assigned in initConfigManager. onStart reads it to restore the favorite state, so
     * initConfigManager must have run by then.
     */
    protected PreferenceManager prefMan;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected String title;
    protected String itemId;
    protected String imageUrl;

    protected ActionPanel actionPanel;
    protected ActionButton actionShare;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionComment;

    protected String commentType;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;
    protected CollapsingToolbarLayout collapsingToolBar;
    protected LinearLayout frameLayout;

    protected View buyButton;

    protected ConfigManager confMan;

    /**
     * Opens the photo screen with the current imageUrl and title and an empty id; attached only
     * when the layout has a thumbnail view.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(App.get(), PhotoViewActivity.class);
            intent.putExtra("thumbnail", imageUrl);
            intent.putExtra("id", "");
            intent.putExtra("title", title);
            startActivity(intent);
        }
    };
    /**
     * Shared with the offset listener so the title fade-in starts once per collapse rather than on
     * every offset event.
     */
    private boolean isToolbarTextAppearing;

    /**
     * Empty hook for subclasses to load their item.
     */
    protected void getDetail() {

    }

    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
        // Retries the lookup once when the first call returned null.
        if (confMan == null) {
            confMan = ConfigManager.get();
        }
    }

    /**
     * The tabs, appbar and collapsing_toolbar views are used without null checks and must exist in
     * the layout; the thumbnail and text views are optional.
     */
    protected void initAppBar(boolean permanentTitle) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        int color = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        // Keeps the theme color's RGB but forces alpha 153, so 0xFF336699 becomes 0x99336699.
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null) {
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);
        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }

    protected void init() {
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initListeners();
        // The key joins the literal prefix, controller and guid, e.g. favortie_news_42 for
        // controller news and guid 42.
        String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());

        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(favKey));
        }
        // The like listener holds this activity as its OnUserActionLiked callback, whose
        // onLikedSuccess updates the like button.
        likeClickListener.getLikesCount();
    }

    /**
     * Does not call super, so the presenter forwarding in BaseMvpActivity is not reached from here
     * for any request code.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TwitterHelper.REQUEST_CODE:
                // Twitter callback
                TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
                break;
            case RequestCodes.AGE_GATE:
                // share only once the age gate has been passed
                if ("passed".equals(prefMan.getString("age_gate")) && (resultCode == 7)) {
                    shareClickListener.execute();
                }
                break;
            // Other results are queued on the ActivityResultBus so hosted fragments can receive
            // them.
            default:
                ActivityResultBus.getInstance().postQueue(
                        new ActivityResultEvent(requestCode, resultCode, data));
        }
    }

    /**
     * Refreshes the comments tab after a post, finding its fragment by the upper-cased localized
     * comments title. With no pager, no TabPagerAdapter or no such tab, nothing happens.
     */
    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null) {
            if (viewPager.getAdapter() instanceof TabPagerAdapter) {
                Fragment f = ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
                if (f != null && f instanceof CommentsListFragment) {
                    ((CommentsListFragment) f).getComments(true, false);
                }
            }
        }
    }

    /**
     * The action panel is optional. Without it, no buttons are created and the action buttons stay
     * null, which onStart, onLikedSuccess and updateCommentsCount check for.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Buttons go in a fixed order: share if sharing is enabled, then favorite and like, then
     * comment if comments are enabled. With sharing off and comments on, the panel shows favorite,
     * like, comment.
     */
    protected void setUpActionPanel() {
        initConfigManager();
        ArrayList<ActionButton> buttons = new ArrayList<>();

        if (confMan.isSharingFeatureEnabled()) {
            buttons.add(actionShare);
        }
        buttons.add(actionFavorite);
        buttons.add(actionLike);

        if (confMan.isCommentFeatureEnabled()) {
            buttons.add(actionComment);
        }

        actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[buttons.size()]));
    }

    /**
     * Each button takes whatever listener object exists at call time, so initListeners must have
     * run first for share, favorite and like to respond.
     */
    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(
                ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(
                ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(
                ActionButton.Type.LIKE, likeClickListener);

        // Tracks the comment event, then switches to the comments tab and opens the keyboard in
        // its fragment.
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                        ViewPager viewPager = getViewPager();
                        if (viewPager != null && viewPager.getAdapter() != null) {
                            if (viewPager.getAdapter() instanceof TabPagerAdapter) {
                                int position = ((TabPagerAdapter) viewPager.getAdapter()).getPositionByTitle(getString(R.string.comments).toUpperCase());
                                // -1 means no tab has the comments title, and the click then only
                                // records the tracking event.
                                if (position != -1) {
                                    // Marks only the target tab's custom view as selected. Every
                                    // tab needs a custom view, as it is used without a null check.
                                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                        tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                                    }
                                    tabLayout.getTabAt(position).select();
                                    viewPager.setCurrentItem(position);
                                    Fragment f = ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
                                    if (f != null && f instanceof CommentsListFragment) {
                                        ((CommentsListFragment) f).showKeyboard();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The bar starts transparent with panel-colored icons, and the title is hidden unless
     * permanent. Scroll offsets then switch the toolbar to the themed bar look once fully
     * collapsed, and back on the first offset after leaving that state.
     */
    private void initCollapsingEffects(boolean permanentTitle) {

        // With both scrims removed, the collapsing layout adds no tint of its own while
        // collapsing.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0.0f);
        }
        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records that the collapsed look is applied, so the expanded look is restored
            // only on the first event after leaving collapse.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // share of the collapsible part still visible, scaled to 0..255
                Float fraction = ((float) (appBarHeight - toolBarHeight + verticalOffset)) / (float) (appBarHeight - toolBarHeight);
                fraction = fraction * 255;
                // Example: app bar 600, toolbar 150 and offset -225 give (450-225)/450 = 0.5,
                // which scales to 127.5, rounds to 128, and leaves backdrop alpha 127.
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(fraction));
                fadingBackdrop.setVisibility(View.GONE);
                scrollRange = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 when expanded down to minus the total scroll range,
                // so the sum is zero only when fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // Stops the 500 ms fade-in from restarting on repeated collapsed offset
                        // events.
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1.0f).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0.0f).setDuration(250);
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * Creates each listener only while it is null, so repeated onStart calls reuse the same
     * instances.
     */
    private void initListeners() {
        if (shareClickListener == null) {
            GAScreen gaScreen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), gaScreen);
        }

        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(),
                    getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    // Reads actionFavorite when the callback fires, not when the listener is
                    // built.
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }

        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(),
                    getController(), this);
        }
    }

    /**
     * Shows the count on the like button and hides the counter at zero; 3 shows "3", while 0 hides
     * it.
     */
    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        if (actionLike != null) {
            actionLike.setCounterValue(likesCount + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    /**
     * Same counter rule for the comment button: the value is shown only when greater than zero.
     */
    public void updateCommentsCount(int commentsCount) {
        if (actionComment != null) {
            actionComment.setCounterValue(commentsCount + "");
            actionComment.setCounterVisible(commentsCount > 0);
        }
    }

    /**
     * Default share type passed to OnShareClickListener; subclasses may override it.
     */
    protected String getShareType() {
        return "app";
    }

    /**
     * While viewPager is null, the comment tab lookups do nothing.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Item category key used in the favorite preference key, the analytics screen lookup and the
     * listener setup.
     */
    public abstract String getController();

    /**
     * Shrinks the app bar by the tab strip height, e.g. 600 minus 144 leaves 456, then hides the
     * tabs. It replaces the app bar's layout params with fresh ones, and both heights must be
     * fixed pixel values for the subtraction to hold.
     */
    protected void hideTabLayout( ) {
        int tabLayoutHeight = tabLayout.getLayoutParams().height;
        int appBarInitialHeight = appBarLayout.getLayoutParams().height;
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,  appBarInitialHeight - tabLayoutHeight));
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient( ) {
        // Requires a gradient_layout view in the layout.
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Waits for a layout pass so the app bar has its size, then loads the image with Glide, blurs
     * it, and sets it faded as the app bar background.
     */
    protected void setBlurredHeaderImage(final String url) {
        final ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removed at once so the load runs for only the first layout pass.
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    final int appBarHeight = appBarLayout.getLayoutParams().height;

                    final int tabsHeight;
                    final int drawableHeight;
                    // With one tab or none, the tab strip is not subtracted. With 144-pixel tabs
                    // in a 600 bar, the blur gets height 456 and 144 as its last argument.
                    if (tabLayout.getTabCount() <= 1) {
                        tabsHeight = 0;
                        drawableHeight = appBarHeight;
                    } else {
                        tabsHeight = tabLayout.getLayoutParams().height;
                        drawableHeight = appBarHeight - tabsHeight;
                    }

                    Glide.with(App.get())
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    return GraphicsHelper.blur(App.get(),
                                            toTransform, BLUR_RADIUS, Utils.getDeviceWidth(),
                                            drawableHeight, 0, tabsHeight);
                                }

                                @Override
                                public String getId() {
                                    // The url identifies this transformation in Glide's cache
                                    // keys, so the same url reuses the stored blurred result.
                                    return url;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // Alpha 80 of 255 keeps the blurred image faint behind the
                                    // header content.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    public void expandAppbarLayout(boolean expand) {
        // The change is animated.
        appBarLayout.setExpanded(expand, true);
    }
    public String getCommentType() {
        return commentType;
    }

    public int getItemType() {
        // Default item type 0; subclasses may override it.
        return 0;
    }

    public String getGuid() {
        // The guid is itemId, which feeds the listeners and the favorite key.
        return itemId;
    }
}
