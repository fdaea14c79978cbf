/*
 * Full-screen photo gallery that loads a list of photos from one of four sources and lets the user
 * swipe through them, share, favorite, like and comment on each. The launch extras set the
 * initiator, and the initiator picks the service URL, the comment type, the controller name and
 * the caption field. getPhotos sends a request with this activity as the callback, and onDataReady
 * posts photosReady to the handler. photosReady fills the adapter and selects the photo whose id
 * matches guid; if that photo is not in the list, it fetches that one photo instead. Each
 * selection updates the toolbar counter, caption, share values and action panel. Tapping a photo
 * toggles the controls with fade animations, and the slideshow advances every four seconds,
 * wrapping back to the start.
 */
package com.zalralor.devpackage.photos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.events.EventPhotosModel;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.events.AnimationAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.FontIcon;
import com.zalralor.views.MoroGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets data callbacks through onDataReady and onDataError, and gets like, favorite and
 * comment-post results from the action listeners it passes itself to.
 */
public class PhotosGalleryActivity extends BaseSocialActivity implements OnUserActionLiked, OnUserActionFavorite, OnUserActionCommentPost {
    public static final String TAG = PhotosGalleryActivity.class.getName();
    /**
     * Image view of the selected page; the share button reads its drawable to attach a bitmap.
     */
    private ImageView currentImageView;

    /**
     * Starts as the id from the extras and is rewritten on each selection: K_ID for event photos,
     * K_GUID otherwise. The like and favorite listeners are pointed at it.
     */
    private String guid;
    private String controller;
    /**
     * Sent to the comment screens as comment_type; processExtras sets it from the initiator.
     */
    private String commentType = "photos";
    private String initiator;
    private String showId;
    private int sortingType;

    private View toolbar;
    private TextView titleView;
    private TextView captionView;
    private MoroGallery gallery;

    private ActionButton actionShare;
    private ActionButton actionFavorite;
    private ActionButton actionLike;
    private ActionButton actionComment;

    private ActionPanel actionsPanel;
    private RelativeLayout progress;

    private List<DataRow> photos = new ArrayList<>();
    /**
     * Null when the loaded list has no row matching guid, which triggers the detail fetch.
     */
    private Integer selectedIdx;
    private PhotosGalleryAdapter galleryAdapter;
    private PhotosHelper helper = new PhotosHelper();
    private boolean isSlideShowPlaying = false;
    private boolean areControlsVisible = true;
    /**
     * Set when a later selection arrives, so the one-second auto-hide scheduled after loading does
     * not run.
     */
    private boolean cancelFade = false;
    /**
     * Stops repeated selection events for the same page from redoing the update work. Position 0
     * is always handled, so the first selection at index 0 still runs.
     */
    protected int lastPosition = 0;
    private OnPhotoCommentClickListener commentClickListener;
    private OnFavoriteClickListener favoriteClickListener;
    private OnLikeClickListener likeClickListener;
    private String captionKey;

    @Override
    public String getController() {
        return controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photos_gallery);
        GATrackingHelper.trackScreen(GAScreen.PHOTOS_FULL_SCREEN_GALLERY);

        int bgColor = getResources().getColor(R.color.black);
        findViewById(R.id.container).setBackgroundColor(bgColor);
        initToolbar();

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        gallery = (MoroGallery) findViewById(R.id.gallery);
        gallery.setOnItemSelectedListener(new OnPhotoItemSelectedListener());
        galleryAdapter = new PhotosGalleryAdapter(this, helper);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemClickListener(new OnPhotoItemClickListener());

        captionView = (TextView) findViewById(R.id.image_caption);
        captionView.setBackgroundColor(bgColor);
        captionView.setAlpha(0.8f);

        // getCaptionKey reads initiator, so it must run after initiator is set.
        captionKey = getCaptionKey();
        // Must come before getPhotos so the like and favorite listeners exist when photosReady
        // calls updateActionsPanel.
        initActionsPanel();
        getPhotos();
    }

    @Override
    protected void onDestroy() {
        // Disables both posted result runnables before teardown so a late response does nothing.
        photosReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    protected void processExtras() {
        super.processExtras();

        guid = extras.getString("guid");
        initiator = extras.getString("initiator");
        showId = extras.getString("showId");
        sortingType = extras.getInt("sortingType", -3);

        // An explicit controller extra overrides this default.
        String controllerDefault = Utils.isEqual(initiator, AppSections.PHOTOCARDS) ? "MRPhotocardPhotoViewController" : "PhotoViewController";
        controller = extras.getString("controller", controllerDefault);

        // Maps the initiator to the comment type: fan wall to "fanwall", event photos to
        // "showphotos", photocards to "photocards", anything else to "photos".
        if (Utils.isEqual(initiator, AppSections.FAN_WALL)) {
            commentType = "fanwall";
        } else if (Utils.isEqual(initiator, "EventPhotos")) {
            commentType = "showphotos";
        } else if (Utils.isEqual(initiator, AppSections.PHOTOCARDS)) {
            commentType = "photocards";
        } else {
            commentType = "photos";
        }
    }

    /**
     * The view is made visible when the fade-in starts, and clicks and focus are restored, so the
     * fade can be seen and the control is usable again.
     */
    private Animation createFadeInAnimation(final View view) {
        Animation fadeIn = Anims.newFadeIn();
        fadeIn.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
                view.setClickable(true);
                view.setFocusable(true);
            }
        });

        return fadeIn;
    }

    /**
     * The view goes GONE only when the fade-out ends, so it takes no space or taps after it is
     * hidden.
     */
    private Animation createFadeOutAnimation(final View view) {
        Animation fadeOut = Anims.newFadeOut();

        fadeOut.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });

        return fadeOut;
    }

    private void getPhotos() {
        progress.setVisibility(View.VISIBLE);

        // serviceUrl is read later by photosReady to tell a detail response apart from a list
        // response.
        serviceUrl = "";
        if (Utils.isEqual(initiator, "EventPhotos")) {
            serviceUrl = confMan.getTourPhotosUrl(showId);
            DataAccess.newInstance().getData(serviceUrl, "EventPhotos", this);
        } else if (Utils.isEqual(initiator, AppSections.FAN_WALL)) {
            String fanwallId = confMan.getAppId();
            // The fan wall uses the category id unless that id is empty or "0", in which case it
            // uses the app id.
            if (!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
                fanwallId = categoryId;
            }

            serviceUrl = confMan.getCommentsUrl("fanwall", fanwallId, "0", sortingType);
            DataAccess.newInstance().getData(serviceUrl, AppSections.FAN_WALL, this);
        } else if (Utils.isEqual(initiator, AppSections.PHOTOCARDS)) {
            serviceUrl = confMan.getPhotocardsGalleryUrl(categoryId);
            // Photocards have their own URL but are parsed with the PHOTOS tag, like the default
            // branch.
            DataAccess.newInstance().getData(serviceUrl, AppSections.PHOTOS, this);
        } else {
            serviceUrl = confMan.getPhotosUrl(categoryId);
            DataAccess.newInstance().getData(serviceUrl, AppSections.PHOTOS, this);
        }
    }

    // fetches the single photo identified by guid when it isn't in the loaded list
    private void getPhotosDetail() {
        // Pointing serviceUrl at the detail URL lets photosReady accept this response even when
        // guid is still not found, so the detail is fetched only once.
        serviceUrl = confMan.getPhotosDetailUrl(guid);
        DataAccess.newInstance().getData(serviceUrl, AppSections.PHOTOS, this);
    }

    private void checkForUnlock() {
        // Only applies when the gallery was opened for unlocking. A hidden row ("1") with a guid
        // is unlocked and the result is set with the launching intent.
        if (Utils.isEqual(initiator, "unlock")) {
            DataRow row = photos.get(selectedIdx);
            if (!Utils.isEmpty(guid) && row.getValue(R.string.K_HIDDEN).equals("1")) {
                helper.unlockItem(row);
                setResult(130, getIntent());
            }
        }
    }

    @Override
    public void onDataReady(Object data) {
        // Any other data type leaves model null. The result is handed to the UI thread through the
        // handler rather than handled here.
        AbstractDataRowModel model = null;
        if (data instanceof EventPhotosModel) {
            model = (EventPhotosModel) data;
        } else if (data instanceof PhotosModel) {
            model = (PhotosModel) data;
        } else if (data instanceof CommentsModel) {
            model = (CommentsModel) data;
        }

        photosReady.setData(model);
        handler.post(photosReady);
    }

    private DataReadyRunnable photosReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            AbstractDataRowModel model = (AbstractDataRowModel) data;

            photos = model.getData();
            // Example: if guid matches the row at index 3, selectedIdx is 3 and the gallery jumps
            // there without animation.
            selectedIdx = model.getItemIndex(R.string.K_GUID, guid);
            if (selectedIdx != null) {
                checkForUnlock();
                galleryAdapter.setItems(photos);
                gallery.setSelection(selectedIdx, false);
            } else if (Utils.isEmpty(guid) || serviceUrl.contains(getString(R.string.photos_detail_url))) {
                selectedIdx = 0;
                galleryAdapter.setItems(photos);
            } else {// if not found and guid is not empty, need to fetch detail of that photo
                // Returns early so the progress indicator stays up until the detail response
                // arrives.
                getPhotosDetail();
                return;
            }

            progress.setVisibility(View.GONE);
            if (!Utils.isEmpty(captionView.getText().toString())) {
                showView(captionView);
            }

            // Controls hide after 1000 ms unless a selection in the meantime set cancelFade.
            cancelFade = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!cancelFade)
                        hideControls();
                }
            }, 1000);

            initialized = true;

            // Guards the lookup, because an empty list still reaches this point with selectedIdx
            // 0.
            if (!photos.isEmpty()) {
                DataRow photo = photos.get(selectedIdx);
                updateActionsPanel(photo);
            }
        }
    };

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            progress.setVisibility(View.GONE);
        }
    };

    private class OnPhotoCommentClickListener extends MoroActionListener {

        public OnPhotoCommentClickListener() {
            super(PhotosGalleryActivity.this);
        }

        @Override
        public void execute() {
            GATrackingHelper.trackComment(GAScreen.PHOTOS_FULL_SCREEN_GALLERY);
            Intent intent;
            // A fan wall photo is itself a comment, so it opens the replies screen with the
            // selected row as parent. Other types open the comment list for the current guid,
            // starting from comment id "0".
            if ("fanwall".equals(commentType)) {
                intent = new Intent(context, CommentsRepliesActivity.class);
                DataRow row = photos.get(gallery.getSelectedItemPosition());
                intent.putExtra("commentId", row.getValue(R.string.K_GUID));
                intent.putExtra("itemId", row.getValue(R.string.K_ITEM_ID));
                intent.putExtra("parentComment", row);
                intent.putExtra("comment_type", commentType);
                intent.putExtra("controller", controller);
            } else {
                intent = new Intent(context, CommentsActivity.class);
                intent.putExtra("commentId", "0");
                intent.putExtra("itemId", guid);
                intent.putExtra("comment_type", commentType);
                intent.putExtra("title", getString(R.string.comments_title));
            }

            startActivity(intent);
        }
    }

    private class OnPhotoItemSelectedListener extends OnItemSelectedAdapter {

        @Override
        public void onItemSelected(AdapterView<?> parent, View currentView, int position, long id) {
            // The first selection only registers the view with the adapter. Later selections
            // cancel the pending auto-hide.
            if (galleryAdapter.getCurrentView() == null) {
                galleryAdapter.setCurrentView(currentView);
            } else {
                cancelFade = true;
            }

            updateToolbarTitle(position, photos.size());
            // Example: moving from page 2 to page 3 runs the update, but a repeated event for page
            // 3 is skipped.
            if (lastPosition != position || lastPosition == 0) {
                galleryAdapter.setCurrentView(currentView);

                View image = currentView.findViewById(R.id.image);
                // instanceof already excludes null, so this only accepts an actual ImageView.
                if (image != null && image instanceof ImageView) {
                    currentImageView = (ImageView) image;
                }

                DataRow photo = photos.get(position);
                String title = photo.getValue(captionKey);
                // A photo without a caption is shared with the generic photo title.
                if (Utils.isEmpty(title)) {
                    title = getString(R.string.photo);
                }

                shareClickListener.setShareValues(title, null, UrlUtils.getDetailImageUrl(photo), null);

                // Event photos are identified by K_ID, all others by K_GUID, matching
                // updateActionsPanel.
                if (Utils.isEqual(initiator, "EventPhotos")) {
                    guid = photo.getValue(R.string.K_ID);
                } else {
                    guid = photo.getValue(R.string.K_GUID);
                }

                updateActionsPanel(photo);

                String caption = photo.getValue(captionKey);
                captionView.setText(caption);
                // While the controls are hidden, only the caption text changes; showControls shows
                // it later if it is not empty.
                if (areControlsVisible) {
                    if (Utils.isEmpty(caption)) {
                        captionView.setVisibility(View.GONE);
                    } else {
                        showView(captionView);
                    }
                }

                lastPosition = position;
            }
        }
    }

    private class OnPhotoItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {

        /**
         * Locked rows go to the adapter instead of toggling the controls.
         */
        private void execute(int position) {
            DataRow row = photos.get(position);
            if (!helper.isLocked(row)) {
                fadeControlsOnClick.run();
            } else {
                galleryAdapter.handleLockedItem(row);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            execute(position);
        }

        /**
         * Plain view clicks use the gallery's current selection because they carry no position.
         */
        @Override
        public void onClick(View v) {
            execute(gallery.getSelectedItemPosition());
        }
    }

    private void hideControls() {
        // The flag is set before the fades start, so a tap during the animation toggles the right
        // way.
        areControlsVisible = false;

        hideView(toolbar);
        hideView(actionsPanel);
        hideView(captionView);
    }

    private void showControls() {
        areControlsVisible = true;

        showView(toolbar);
        showView(actionsPanel);
        if (!TextUtils.isEmpty(captionView.getText())) {
            showView(captionView);
        }
    }

    private void hideView(View v) {
        // Any running fade is cancelled first, so an earlier animation cannot finish later and
        // undo this one. The view fades out only if it is currently visible.
        Animation animation = v.getAnimation();
        if (animation != null) {
            animation.cancel();
        }

        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(createFadeOutAnimation(v));
        }
    }

    private void showView(View v) {
        Animation animation = v.getAnimation();
        if (animation != null) {
            animation.cancel();
        }

        // The view fades in only if it is not already visible; the fade-in listener makes it
        // visible when the animation starts.
        if (v.getVisibility() != View.VISIBLE) {
            v.startAnimation(createFadeInAnimation(v));
        }
    }

    private Runnable fadeControlsOnClick = new Runnable() {

        @Override
        public void run() {
            if (areControlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        }
    };

    private String getCaptionKey() {
        // Fan wall rows carry their text in the body field, while other sources use caption.
        return Utils.isEqual(initiator, AppSections.FAN_WALL) ? getString(R.string.K_BODY) : getString(R.string.K_CAPTION);
    }

    private class onSlideShowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Pausing only clears the flag. A tick that is already posted still advances one page
            // and then stops re-posting.
            if (isSlideShowPlaying) {
                isSlideShowPlaying = false;
            } else {
                isSlideShowPlaying = true;
                GATrackingHelper.trackSlideShow();
                slideShow();
            }

            FontIcon btnSlideShow = (FontIcon) v.findViewById(R.id.icon_toolbar_button);
            // The toolbar button shows pause while playing and play while stopped.
            int iconId = isSlideShowPlaying ? R.string.ic_pause : R.string.ic_play;
            btnSlideShow.setText(getText(iconId));
        }
    }

    private void slideShow() {
        if (isSlideShowPlaying) {
            // Each tick re-posts itself through incrementGallery, giving one advance every 4000 ms
            // while the flag stays on.
            handler.postDelayed(incrementGallery, 4000);
        }
    }

    private void initActionsPanel() {
        commentClickListener = new OnPhotoCommentClickListener();
        // These listeners start with the guid from the extras. updateActionsPanel and the
        // selection listener move them to the current photo.
        shareClickListener = new OnShareClickListener(this, guid, "photos", GAScreen.PHOTOS_FULL_SCREEN_GALLERY);
        favoriteClickListener = new OnFavoriteClickListener(this, guid, controller, this);
        likeClickListener = new OnLikeClickListener(this, guid, controller, this);

        actionsPanel = (ActionPanel) findViewById(R.id.action_panel);

        actionShare = actionsPanel.createDefaultActionButton(ActionButton.Type.SHARE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked photo shows a plain bitmap under its lock: it is shared without its image.
                if (currentImageView != null && currentImageView.getDrawable().getCurrent() instanceof GlideBitmapDrawable) {
                    // The share image is taken from the drawable shown now.
                    shareClickListener.setShareBitmap(((GlideBitmapDrawable) currentImageView.getDrawable().getCurrent()).getBitmap());
                }

                shareClickListener.onClick(v);
            }
        });

        int whiteColor = getResources().getColor(android.R.color.white);
        actionShare.setIconColor(whiteColor);

        actionFavorite = actionsPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionFavorite.setIconColor(whiteColor);

        actionLike = actionsPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionLike.setIconColor(whiteColor);
        actionLike.setCounterColor(whiteColor);

        actionComment = actionsPanel.createDefaultActionButton(ActionButton.Type.COMMENT, commentClickListener);
        actionComment.setIconColor(whiteColor);
        actionComment.setCounterColor(whiteColor);

        // Favorite and like are always shown; share and comment depend on the configured features.
        List<ActionButton> buttons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled()) {
            buttons.add(actionShare);
        }

        buttons.add(actionFavorite);
        buttons.add(actionLike);

        if (confMan.isCommentFeatureEnabled()) {
            buttons.add(actionComment);
        }

        actionsPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));

        int actionPanelBgColor = getResources().getColor(R.color.black);
        actionsPanel.setBackgroundColor(actionPanelBgColor);
    }

    private Runnable incrementGallery = new Runnable() {

        @Override
        public void run() {
            // Wraps around: with 5 photos and page 4 selected, position 5 is not below the count,
            // so page 0 is selected.
            int currentPosition = gallery.getSelectedItemPosition() + 1;
            if (currentPosition < gallery.getCount()) {
                gallery.setSelection(currentPosition);
            } else {
                gallery.setSelection(0);
            }

            slideShow();
        }
    };

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar gets a close icon, and a play icon is added next to it as the slideshow
        // toggle.
        ViewBuilder.toolBar(toolbar, title, R.string.ic_close, this, getResources().getColor(android.R.color.white));

        View btnSlideShow = ViewBuilder.addFontIconToToolBar(toolbar, R.string.ic_play, getResources().getColor(android.R.color.white));
        btnSlideShow.setOnClickListener(new onSlideShowClickListener());

        int toolBarBgColor = getResources().getColor(R.color.black);
        toolbar.setBackgroundColor(toolBarBgColor);

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (titleView != null) {
            ViewBuilder.actionBarText(titleView, getResources().getColor(android.R.color.white));
        }
    }

    protected void updateToolbarTitle(int current, int total) {
        // Positions are zero-based, so position 0 of 12 shows "1 of 12".
        title = (current + 1) + " of " + total;
        titleView.setText(title);
    }

    /**
     * Re-targets the comment counter, the like listener and the favorite listener to the given
     * photo, and rewrites guid with the same key rule as the selection listener.
     */
    private void updateActionsPanel(DataRow photo) {
        int commentsCount;
        if (Utils.isEqual(initiator, "EventPhotos")) {
            guid = photo.getValue(R.string.K_ID);
            commentsCount = photo.getInt(R.string.K_COMMENTS);
        } else {
            guid = photo.getValue(R.string.K_GUID);
            commentsCount = photo.getInt(R.string.K_COMMENTS);
        }

        updateCommentsCount(commentsCount);

        likeClickListener.setItemId(guid);
        likeClickListener.getLikesCount();

        favoriteClickListener.setItemId(guid);
        // Favorite state is read from preferences under a key like
        // "favortie_PhotoViewController_42" for controller PhotoViewController and guid 42, with
        // the spelling as written.
        String favKey = Strings.build(new String[]{"favortie", "_", controller, "_", guid});
        actionFavorite.setSelected(prefMan.getBoolean(favKey));
    }

    @Override
    public void updateCommentsCount(int count) {
        // The buttons are created in initActionsPanel, so earlier calls are ignored; the counter
        // is hidden at zero.
        if (actionComment != null) {
            actionComment.setCounterValue(count + "");
            actionComment.setCounterVisible(count > 0);
        }
    }

    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        // Shows the new like count and state, and hides the counter when the count is zero.
        if (actionLike != null) {
            actionLike.setCounterValue(likesCount + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    @Override
    public void onFavoriteSuccess(boolean isFavorite) {
        if (actionFavorite != null) {
            actionFavorite.setSelected(isFavorite);
        }
    }

    @Override
    public void onCommentPostedSuccessfully(String message) {
        // The posted comment text is passed on to the share listener.
        shareClickListener.shareComment(message);
    }

    @Override
    protected String getShareType() {
        // Photocards report their own share type; every other initiator shares as photos.
        return Utils.isEqual(initiator, AppSections.PHOTOCARDS) ? "photocard" : "photos";
    }
}
