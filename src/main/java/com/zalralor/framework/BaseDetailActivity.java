/*
 * Base detail screen for one item, keyed by getController() and getGuid(), with a collapsing
 * header, a themed toolbar and a panel of share, favorite, like and comment buttons. init builds
 * the three click listeners, and initAppBar later hands them to the panel, so init has to run
 * first. initAppBar looks up the header views, colors them from the theme, installs the
 * scroll-driven toolbar fade and then builds the action panel. Like and comment-post results come
 * back through onLikedSuccess and onCommentPostedSuccessfully. Both the comment button and the
 * comment refresh find the comments tab in a TabPagerAdapter by its upper-cased title.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;

import net.manageapps.app_95125.R;

import java.util.ArrayList;

public abstract class BaseDetailActivity extends BaseActivity implements OnUserActionLiked, OnUserActionCommentPost {
    /**
     * Drawable alpha on the 0–255 scale applied to the loaded header image, so 80 leaves it about
     * 31% opaque over the app bar.
     */
    public static final int ALPHA = 80;
    /**
     * Radius passed to GraphicsHelper.blur when the blurred header variant is requested.
     */
    public static final int BLUR_RADIUS = 5;

    protected String guid;
    protected LinearLayout frameLayout;
    protected RelativeLayout itemDataLayout;
    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolBar;
    protected TabLayout tabLayout;
    protected ImageView thumbnailIV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;
    protected View buyButton;
    protected ActionPanel actionPanel;
    protected ActionButton actionShare, actionFavorite, actionLike, actionComment;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;
    protected ViewPager viewPager;

    /**
     * Shared with the offset listener; records that the title fade-in has started, so the
     * animation is launched once per collapse and not on every offset callback.
     */
    private boolean isToolbarTextAppearing;

    /**
     * Empty hook here; subclasses override it to load their item.
     */
    protected void getDetail() {

    }

    /**
     * Needs the tabs, appbar and collapsing_toolbar views, because initCollapsingEffects and the
     * header methods use them without null checks. The thumbnail, title, date and add_info views
     * are optional and are only themed when present. permanentTitle is passed through to the
     * collapse behaviour.
     */
    protected void initAppBar(final boolean permanentTitle) {
        initToolBar();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null) {
            // The listener field is set by its initializer when the activity is constructed, so it
            // is already non-null here.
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
        // Collapsing effects go before the action panel so the up button is in toolbarButtons
        // before any recoloring.
        initCollapsingEffects(permanentTitle);

        initActionPanel();
    }


    /**
     * Opens the inherited imageUrl and title in PhotoViewActivity; a tap does nothing while
     * imageUrl is null.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (imageUrl != null) {
                Intent previewIntent = new Intent(context, PhotoViewActivity.class);
                previewIntent.putExtra("thumbnail", imageUrl);
                previewIntent.putExtra("id", "");
                previewIntent.putExtra("title", title);
                startActivity(previewIntent);
            }
        }
    };

    /**
     * Reloads the comments list after a post; the message argument is not used. The refresh is
     * skipped unless the adapter has a tab whose title equals the upper-cased localized comments
     * string.
     */
    @Override
    public void onCommentPostedSuccessfully(String message) {
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
            TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
            Fragment fragment = adapter.getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (fragment != null && fragment instanceof CommentsListFragment) {
                ((CommentsListFragment) fragment).getComments(true, false);
            }
        }
    }

    /**
     * Layouts without action_panel get no buttons, so actionShare, actionFavorite, actionLike and
     * actionComment stay null; callers elsewhere null-check them for this reason.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Adding the view to toolbarButtons lets setIconsColor recolor it when the bar collapses or
     * expands. With collapsingDetailsScreen it starts in the expanded-state icon color.
     */
    protected View addFontIconToToolBar(int type, boolean collapsingDetailsScreen) {
        View view = ViewBuilder.addFontIconToToolBar(toolbar, type);
        if (collapsingDetailsScreen) {
            TextView textView = (TextView) view.findViewById(R.id.icon_toolbar_button);
            textView.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        toolbarButtons.add(view);
        return view;
    }

    /**
     * Order is share, favorite, like, comment. Favorite and like are always included, and share
     * and comment depend on the feature flags, giving two to four buttons. Example: sharing off
     * and comments on gives favorite, like, comment.
     */
    protected void setUpActionPanel() {
        ArrayList<ActionButton> actionButtons = new ArrayList<ActionButton>();
        if (confMan.isSharingFeatureEnabled()) {
            actionButtons.add(actionShare);
        }
        actionButtons.add(actionFavorite);
        actionButtons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            actionButtons.add(actionComment);
        }
        actionPanel.setUpActionButtons(actionButtons.toArray(new ActionButton[]{}));
    }

    /**
     * All four buttons are created whatever the feature flags say; only setUpActionPanel decides
     * which are shown. The listener fields must already be set by init.
     */
    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        // Tracks the tap, then jumps to the comments tab and opens the keyboard there. If no tab
        // has the comments title, position is -1 and only the tracking happens.
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                ViewPager viewPager = getViewPager();
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
                    TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                    int position = adapter.getPositionByTitle(getString(R.string.comments).toUpperCase());
                    if (position != -1) {
                        // Selection is mirrored onto each tab's custom view by hand, so every tab
                        // needs a custom view or this loop throws.
                        for (int index = 0; index < tabLayout.getTabCount(); index++) {
                            tabLayout.getTabAt(index).getCustomView().setSelected(index == position);
                        }
                        tabLayout.getTabAt(position).select();
                        viewPager.setCurrentItem(position);
                        Fragment fragment = adapter.getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if (fragment != null && fragment instanceof CommentsListFragment) {
                            ((CommentsListFragment) fragment).showKeyboard();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clearing both scrims stops the collapsing layout drawing its own overlay; the
     * fading_backdrop color fades in instead. The toolbar starts transparent and gets the themed
     * bar background only when fully collapsed.
     */
    private void initCollapsingEffects(final boolean permanentTitle) {
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);

        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        // Setting a color makes the backdrop's background a color drawable, whose alpha the offset
        // listener then changes.
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // A permanent title stays visible in the panel icon color while expanded; otherwise it is
        // hidden by alpha and faded in on collapse.
        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0f);
        }
        toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // The up button is included so it is recolored along with the other toolbar icons.
        toolbarButtons.add(toolbar.findViewById(R.id.up_button_layout));

        setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Reset from getTotalScrollRange on every callback; the initial -1 is never compared.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // Fraction of the collapsible height still showing, times 255. With app bar 600
                // and toolbar 200: offset 0 gives 255 and backdrop alpha 0; offset -200 gives
                // 127.5, rounded 128, backdrop 127; offset -400 gives 0 and the backdrop is fully
                // opaque.
                Float currentAlpha = ((float) (appBarHeight - toolBarHeight + verticalOffset) / (float) (appBarHeight - toolBarHeight)) * 255;
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(currentAlpha));
                scrollRange = appBarLayout.getTotalScrollRange();
                // The offset equals minus the total scroll range only when the bar is fully
                // collapsed.
                if (scrollRange + verticalOffset == 0) {
                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1f).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0f).setDuration(250);
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

                    toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * Only entries that are LinearLayouts with a TextView as first child are recolored; any other
     * view in toolbarButtons is skipped.
     */
    private void setIconsColor(int color) {
        for (View btnView : toolbarButtons) {
            if (btnView instanceof LinearLayout) {
                View firstChild = ((LinearLayout) btnView).getChildAt(0);
                if (firstChild != null && firstChild instanceof TextView) {
                    ((TextView) firstChild).setTextColor(color);
                }
            }
        }
    }


    /**
     * Favorite state comes from a preference key built as favortie_<controller>_<guid>, e.g.
     * controller news and guid 42 give favortie_news_42. That spelling must match wherever the
     * flag is stored. likeClickListener is used without a null check, so init must have created
     * it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String key = Strings.build("favortie", "_", getController(), "_", getGuid());
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(key));
        }
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Twitter results are handled directly; 216 re-runs the share only when the age gate has
        // passed and returned 7; a support fragment's own request (its index in the high bits)
        // goes back to that fragment; every other result goes to the bus so fragments can receive it.
        if (requestCode == TwitterHelper.REQUEST_CODE) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, intent);
        } else {
            switch (requestCode) {
                case RequestCodes.AGE_GATE:
                    if ("passed".equals(prefMan.getString("age_gate")) && resultCode == 7) {
                        shareClickListener.execute();
                    }
                    break;
                default:
                    if ((requestCode >> 16) != 0) {
                        super.onActivityResult(requestCode, resultCode, intent);
                        break;
                    }
                    ActivityResultEvent event = new ActivityResultEvent(requestCode, resultCode, intent);
                    ActivityResultBus.getInstance().postQueue(event);
                    break;
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Returns null when buy is empty, and no toolbar button is added; callers must allow for that.
     */
    public View setupBuyButton(final String buy, final int nameId, View.OnClickListener listener) {
        View buyButton = null;
        if (!Utils.isEmpty(buy)) {
            buyButton = addTextButtonToToolBar(nameId, true);
            buyButton.setOnClickListener(listener);
        }
        return buyButton;
    }

    /**
     * The buy event is tracked before the network check, so taps while offline are counted too.
     * The link opens with FLAG_ACTIVITY_NO_HISTORY, so the opened activity is not kept on the back
     * stack.
     */
    public View setupBuyButton(final String buy, final int nameId, final GAAction ga) {
        return setupBuyButton(buy, nameId, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GATrackingHelper.trackBuyEvent(ga);

                if (!Utils.isNetworkUp()) {
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buy));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the layout param heights, so both views need fixed pixel heights. Example: app bar 600
     * and tabs 48 give a new app bar height of 552 before the tabs are hidden.
     */
    protected void hideTabLayout() {
        int tabLayoutHeight = tabLayout.getLayoutParams().height;
        int appBarInitialHeight = appBarLayout.getLayoutParams().height;

        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, appBarInitialHeight - tabLayoutHeight);
        appBarLayout.setLayoutParams(params);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * gradient_layout must exist in the layout, since it is used without a null check.
     */
    protected void showGradient() {
        View gradient = findViewById(R.id.gradient_layout);
        gradient.setVisibility(View.VISIBLE);
    }

    protected void setHeaderImage(String url) {
        setStyledHeaderImage(url, false);
    }

    protected void setBlurredHeaderImage(String url) {
        setStyledHeaderImage(url, true);
    }

    /**
     * Waits for the app bar's next global layout and removes the listener at once, so the load
     * runs only once. Tab height is subtracted only when there is more than one tab: a 600 bar
     * with 48-pixel tabs gives 552 for two tabs and 600 for one. The image skips the memory cache
     * and its transformation id is the url. The result is faded to ALPHA and set as the app bar
     * background.
     */
    private void setStyledHeaderImage(final String url, final boolean blur) {
        ViewTreeObserver vto = appBarLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int appBarInitialHeight = appBarLayout.getLayoutParams().height;
                    final int tabLayoutHeight = tabLayout.getTabCount() > 1 ? tabLayout.getLayoutParams().height : 0;
                    final int drawableHeight = appBarInitialHeight - tabLayoutHeight;

                    Glide.with(context).load(url).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(context) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    if (blur) {
                                        return GraphicsHelper.blur(context, toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabLayoutHeight);
                                    } else {
                                        return toTransform;
                                    }
                                }

                                @Override
                                public String getId() {
                                    return url;
                                }
                            }).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            resource.setAlpha(ALPHA);
                            appBarLayout.setBackground(resource);
                        }
                    });
                }
            });
        }
    }

    /**
     * Animated expand or collapse of the header.
     */
    public void expandAppbarLayout(boolean expand) {
        appBarLayout.setExpanded(expand, true);
    }

    /**
     * Subclass key used in the favorite preference key, analytics screen lookup and listener
     * construction.
     */
    public abstract String getController();

    /**
     * Listeners are built after the base initialisation, because they read getGuid() and
     * getController().
     */
    @Override
    protected void init() {
        super.init();
        initListeners();
    }

    /**
     * The counter shows the raw count and is hidden at zero, e.g. 3 shows "3" and 0 hides it;
     * isLiked drives the button's selected state.
     */
    @Override
    public void onLikedSuccess(int count, boolean isLiked) {
        if(actionLike != null) {
            actionLike.setCounterValue(count + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(count > 0);
        }
    }

    /**
     * Each listener is built only while its field is null, so one assigned earlier by a subclass
     * is kept, and a second call replaces nothing.
     */
    private void initListeners() {
        if (shareClickListener == null) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }
        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }
        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    /**
     * Same counter rule as likes: the value is shown only when the count is above zero.
     */
    public void updateCommentsCount(int count) {
        if (actionComment != null) {
            actionComment.setCounterValue(count + "");
            actionComment.setCounterVisible(count > 0);
        }
    }

    /**
     * Share type passed to OnShareClickListener; subclasses may override the default.
     */
    protected String getShareType() {
        return "app";
    }

    public String getCommentType() {
        return commentType;
    }

    /**
     * Returns the inherited itemId, which keys the preferences, listeners and sharing for this
     * item.
     */
    public String getGuid() {
        return itemId;
    }

    /**
     * Default item type; subclasses may override.
     */
    public int getItemType() {
        return 0;
    }
}
