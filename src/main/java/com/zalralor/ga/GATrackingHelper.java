/*
 * Sends Google Analytics hits for screen views and user actions through the tracker obtained from
 * App.getTracker(). A screen view sets the tracker's screen name to a GAScreen key and then sends
 * a ScreenViewBuilder hit. Every action method builds an EventBuilder hit whose category is the
 * app id from ConfigManager and whose action is a GAAction key; some also add a label taken from a
 * GAScreen key or a caller string. Two lookups turn a view-controller class name into a GAScreen,
 * and trackCategorySelected and trackCategoryScreen pass the category lookup's result straight
 * into their hits. The class declares no fields of its own; all behaviour is in static methods.
 */
package com.zalralor.ga;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;

public class GATrackingHelper {

    /**
     * Private so the class cannot be instantiated; only static members are declared, so no
     * instance is needed.
     */
    private GATrackingHelper() {
        // empty
    }

    /**
     * GA. All app screens
     */
    public static void trackScreen(final GAScreen screen) {
        // The tracker is fetched on each call rather than cached in a field, so each hit goes
        // through whatever tracker App returns at that moment.
        final Tracker tracker = App.getTracker();
        // setScreenName stores the name on the tracker itself. It must come before send to name
        // this screen view, and it stays set for later hits from the same tracker, including the
        // events sent by the methods below.
        tracker.setScreenName(screen.getKey());
        // Example: trackScreen(GAScreen.HOME) sends one screen-view hit named "Home screen". A
        // null screen throws NullPointerException at getKey() before anything is sent.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * GA. Buy action
     */
    public static void trackBuyEvent(final GAAction buyAction) {
        final Tracker tracker = App.getTracker();
        // Every event in this class uses the configured app id as its category. The action here
        // comes from the caller's GAAction and no label is set. A null buyAction throws
        // NullPointerException at getKey() and no hit is sent.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(buyAction.getKey())
                .build());
    }

    /**
     * GA. Attendees. Search
     */
    public static void trackAttendeesSearch() {
        final Tracker tracker = App.getTracker();
        // Same event shape as the buy event but with a fixed action. Methods like this take no
        // arguments, so the action key alone tells these events apart.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.ATTENDEES_SEARCH.getKey())
                .build());
    }

    /**
     * GA. Mailing list. Subscribe
     */
    public static void trackMailingListSubscribe() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.MAILING_LIST_SUBSCRIBE.getKey()).build());
    }

    /**
     * GA. Twitter action
     */
    public static void trackTwitterLogin() {
        final Tracker tracker = App.getTracker();
        // Login and logout are sent as two separate actions, each with no label. The Facebook and
        // Foursquare pairs below follow the same shape.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.TWITTER_LOGIN.getKey()).build());
    }

    /**
     * GA. Twitter action
     */
    public static void trackTwitterLogout() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.TWITTER_LOGOUT.getKey()).build());
    }

    /**
     * GA. Facebook action
     */
    public static void trackFacebookLogin() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FACEBOOK_LOGIN.getKey()).build());
    }

    /**
     * GA. Facebook action
     */
    public static void trackFacebookLogout() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FACEBOOK_LOGOUT.getKey()).build());
    }

    /**
     * GA. Foursquare action
     */
    public static void trackFoursquareLogin() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FOURSQUARE_LOGIN.getKey()).build());
    }

    /**
     * GA. Foursquare action
     */
    public static void trackFoursquareLogout() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FOURSQUARE_LOGOUT.getKey()).build());
    }

    /**
     * GA. Music action
     */
    public static void trackPlayTrack() {
        final Tracker tracker = App.getTracker();
        // The playback event carries only the fixed action, with no label, so the hit does not say
        // which track was played. trackPlayVideo below works the same way.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PLAY_TRACK.getKey()).build());
    }

    /**
     * GA. Video action
     */
    public static void trackPlayVideo() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PLAY_VIDEO.getKey()).build());
    }

    /**
     * GA. Comments action
     */
    public static void trackFlagComment() {
        final Tracker tracker = App.getTracker();
        // Flagging sends no label, so the screen where the comment was flagged is not recorded.
        // trackComment and trackPostComment, by contrast, take a GAScreen for their label.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FLAG_COMMENT.getKey()).build());
    }

    /**
     * GA. Events action
     */
    public static void trackEventUploadPhoto() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.EVENT_UPLOAD_PHOTO.getKey()).build());
    }

    /**
     * GA. Photo action
     */
    public static void trackSlideShow() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOS_FULL_SCREEN_GALLERY_SLIDE_SHOW.getKey()).build());
    }

    /**
     * GA. Common action
     */
    public static void trackSubmitPoll(final GAScreen gaScreen) {
        final Tracker tracker = App.getTracker();
        // The label is the key of the passed screen. For example, MULTIPLE_CHOICE_POLL_SCREEN
        // yields the label "Multiple choice poll screen", which lets one SUBMIT_POLL action be
        // split by poll screen. A null gaScreen throws NullPointerException before send.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.SUBMIT_POLL.getKey())
                .setLabel(gaScreen.getKey()).build());
    }

    /**
     * GA. Common action
     */
    public static void trackShare(final GAScreen gaScreen) {
        final Tracker tracker = App.getTracker();
        // Share, favorite add, favorite remove, post comment, comment and like all use this
        // action-plus-screen-label form, so the caller decides which screen the event is credited
        // to.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.SHARE.getKey())
                .setLabel(gaScreen.getKey()).build());
    }

    /**
     * GA. Common action
     */
    public static void trackFavoriteAdd(final GAScreen gaScreen) {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FAVORITE_ADD.getKey()).setLabel(gaScreen.getKey()).build());
    }

    /**
     * GA. Common action
     */
    public static void trackFavoriteRemove(final GAScreen gaScreen) {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FAVORITE_REMOVE.getKey()).setLabel(gaScreen.getKey()).build());
    }

    /**
     * GA. Content. Unlock share
     */
    public static void trackUnlockShare(final String contentLocalizedName) {
        final Tracker tracker = App.getTracker();
        // The label is the caller's string passed to setLabel as is, not a GAScreen key, so label
        // values follow whatever text the caller supplies. The email unlock below works the same
        // way.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.UNLOCK_SHARE.getKey()).setLabel(contentLocalizedName).build());
    }

    /**
     * GA. Content. Unlock email
     */
    public static void trackUnlockEmail(final String contentLocalizedName) {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.UNLOCK_EMAIL.getKey()).setLabel(contentLocalizedName).build());
    }

    /**
     * GA. Events. I am going
     */
    public static void trackEventIAmGoing() {
        final Tracker tracker = App.getTracker();
        // "Going" and "cancel" are separate actions rather than one action with a label, so each
        // is counted on its own.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.EVENT_I_AM_GOING.getKey()).build());
    }

    /**
     * GA. Events. Cancel
     */
    public static void trackEventCancel() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.EVENT_CANCEL.getKey()).build());
    }

    /**
     * GA. Photocards. Take photo
     */
    public static void trackPhotocardsTakePhoto() {
        final Tracker tracker = App.getTracker();
        // The four photocards actions (take photo, save, cancel take photo, cancel save) share
        // this no-label form. A cancel is reported as its own action, not as a label on take or
        // save.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOCARDS_TAKE_PHOTO.getKey()).build());
    }

    /**
     * GA. Photocards. Save
     */
    public static void trackPhotocardsSave() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.PHOTOCARDS_SAVE.getKey())
                .build());
    }

    /**
     * GA. Photocards. Cancel taken photo
     */
    public static void trackPhotocardsCancelTakePhoto() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOCARDS_CANCEL_TAKE_PHOTO.getKey()).build());
    }

    /**
     * GA. Photocards. Cancel save
     */
    public static void trackPhotocardsCancelSave() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.PHOTOCARDS_CANCEL_SAVE.getKey()).build());
    }

    /**
     * GA. Home. Swipe menu
     */
    public static void trackHomeSwipeMenu() {
        final Tracker tracker = App.getTracker();
        // The two home swipe events differ only by action key: menu swipes and image swipes each
        // have their own action.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.HOME_SWIPE_MENU.getKey())
                .build());
    }

    /**
     * GA. Home. Swipe image
     */
    public static void trackHomeSwipeImage() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.HOME_SWIPE_IMAGE.getKey())
                .build());
    }

    /**
     * GA. Profiles. Block
     */
    public static void trackProfileBlock() {
        final Tracker tracker = App.getTracker();
        // Profile block, unblock, follow, unfollow and send-message hits carry no label, so the
        // profile acted on is not part of the hit.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.PROFILE_BLOCK.getKey())
                .build());
    }

    /**
     * GA. Profiles. Unblock
     */
    public static void trackProfileUnblock() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.PROFILE_UNBLOCK.getKey())
                .build());
    }

    /**
     * GA. Profiles. Follow
     */
    public static void trackProfileFollow() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.PROFILE_FOLLOW.getKey())
                .build());
    }

    /**
     * GA. Profiles. Unfollow
     */
    public static void trackProfileUnfollow() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.PROFILE_UNFOLLOW.getKey())
                .build());
    }

    /**
     * GA. Profiles. Send message
     */
    public static void trackProfileSendMessage() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.PROFILE_SEND_MESSAGE.getKey())
                .build());
    }

    /**
     * GA. Links. Select item
     */
    public static void trackLinksSelectItem() {
        final Tracker tracker = App.getTracker();
        // The select-item events for links, activity, favorites and features each have their own
        // action key and no label.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.LINKS_SELECT_ITEM.getKey())
                .build());
    }

    /**
     * GA. Activity. Select item
     */
    public static void trackActivitySelectItem() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.ACTIVITY_SELECT_ITEM.getKey()).build());
    }

    /**
     * GA. Favorites. Select item
     */
    public static void trackFavoritesSelectItem() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FAVORITES_SELECT_ITEM.getKey()).build());
    }

    /**
     * GA. Features. Select item
     */
    public static void trackFeaturesSelectItem() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.FEATURES_SELECT_ITEM.getKey()).build());
    }

    /**
     * GA. Wall. Update status
     */
    public static void trackUpdateStatus() {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.UPDATE_STATUS.getKey()).build());
    }

    /**
     * GA. Post comment
     */
    public static void trackPostComment(final GAScreen gaScreen) {
        final Tracker tracker = App.getTracker();
        // POST_COMMENT and COMMENT are distinct action keys with the same screen-label form. Which
        // method a caller uses decides which action the hit is counted under.
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.POST_COMMENT.getKey()).setLabel(gaScreen.getKey()).build());
    }

    /**
     * GA. Comment
     */
    public static void trackComment(final GAScreen gaScreen) {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.COMMENT.getKey())
                .setLabel(gaScreen.getKey()).build());
    }

    /**
     * GA. Like
     */
    public static void trackLike(final GAScreen gaScreen) {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId()).setAction(GAAction.LIKE.getKey())
                .setLabel(gaScreen.getKey()).build());
    }

    /**
     * The label comes from getCategoryScreenByController. For example,
     * "MusicCategoriesViewController" gives the label "Music categories screen", and any unmatched
     * name gives "unknown". A null controller throws NullPointerException inside that lookup's
     * switch, before anything is sent.
     */
    public static void trackCategorySelected(final String controller) {
        final Tracker tracker = App.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(ConfigManager.get().getAppId())
                .setAction(GAAction.CATEGORY_SELECTED.getKey()).setLabel(getCategoryScreenByController(controller).getKey()).build());
    }

    /**
     * Maps a detail view-controller name to its GAScreen by exact, case-sensitive string match.
     * Null or unmatched names keep the UNKNOWN default, so every path returns a non-null screen.
     */
    public static GAScreen getDetailScreenByController(final String controller) {
        GAScreen gaScreen = GAScreen.UNKNOWN;
        // This guard is needed because a switch on a null String throws NullPointerException.
        // Unlike getCategoryScreenByController, this lookup accepts null.
        if (controller != null) {
            switch (controller) {
                case "NewsDetailViewController":
                    gaScreen = GAScreen.NEWS_DETAIL;
                    break;
                case "MusicDetailViewController":
                    gaScreen = GAScreen.TRACK_INFO;
                    break;
                // SessionsDetailViewController falls through to the next case, so it and
                // TourBusDetailViewController both give EVENT_DETAIL.
                case "SessionsDetailViewController":
                case "TourBusDetailViewController":
                    gaScreen = GAScreen.EVENT_DETAIL;
                    break;
                case "PhotoViewController":
                    gaScreen = GAScreen.PHOTOS_FULL_SCREEN_GALLERY;
                    break;
                case "VideoDetailViewController":
                    gaScreen = GAScreen.VIDEO_DETAIL;
                    break;
                case "DiscDetailViewController":
                    gaScreen = GAScreen.DISCOGRAPHY_ALBUM_DETAIL;
                    break;
                case "TwitterDetailViewController":
                    gaScreen = GAScreen.TWITTER_DETAIL;
                    break;
                case "LocationsDetailViewController":
                    gaScreen = GAScreen.LOCATION_DETAIL;
                    break;
                case "CommentsRepliesViewController":
                    gaScreen = GAScreen.COMMENT_REPLY_SCREEN;
                    break;
                case "DirectoryDetailViewController":
                    gaScreen = GAScreen.DIRECTORY_DETAIL;
                    break;
                // ItemDetailViewController maps to BOOK_DETAIL, so its hits report "Book info
                // screen"; the reported name follows the GAScreen chosen here, not the controller
                // name.
                case "ItemDetailViewController":
                    gaScreen = GAScreen.BOOK_DETAIL;
                    break;
                case "MenusDetailViewController":
                    gaScreen = GAScreen.MENU_ITEM_DETAIL;
                    break;
                // BioViewController maps to the generic TEXT screen, so its views are reported as
                // "Text screen".
                case "BioViewController":
                    gaScreen = GAScreen.TEXT;
                    break;
            }
        }
        return gaScreen;
    }

    /**
     * Sends a screen view for the category screen of the given controller. An unmatched name still
     * sends a screen view named "unknown", and a null controller throws from the lookup before any
     * hit is sent.
     */
    public static void trackCategoryScreen(final String controller) {
        final GAScreen gaScreen = getCategoryScreenByController(controller);
        if (gaScreen != null) {
            trackScreen(gaScreen);
        }
    }

    /**
     * This lookup has no null check: the switch on controller throws NullPointerException for
     * null, so callers must pass a non-null name.
     */
    public static GAScreen getCategoryScreenByController(final String controller) {
        final GAScreen screen;
        // screen is final and assigned on every branch. The default branch is what lets the
        // compiler accept the return below; without it, screen would not be definitely assigned.
        switch (controller) {

            case "NewsCategoriesViewController":
                screen = GAScreen.NEWS_CATEGORIES;
                break;

            case "MusicCategoriesViewController":
                screen = GAScreen.MUSIC_CATEGORIES;
                break;

            // SessionsCategoriesViewController falls through, so it and
            // ShowsCategoriesViewController share EVENTS_CATEGORIES.
            case "SessionsCategoriesViewController":
            case "ShowsCategoriesViewController":
                screen = GAScreen.EVENTS_CATEGORIES;
                break;

            case "PhotosCategoriesViewController":
                screen = GAScreen.PHOTOS_CATEGORIES;
                break;

            case "VideosCategoriesViewController":
                screen = GAScreen.VIDEOS_CATEGORIES;
                break;

            case "DiscCategoriesViewController":
                screen = GAScreen.DISCOGRAPHY_CATEGORIES;
                break;

            // ProfileCategoriesViewController is mapped to LINKS_CATEGORIES, so its hits are
            // reported as "Links categories screen".
            case "ProfileCategoriesViewController":
                screen = GAScreen.LINKS_CATEGORIES;
                break;

            case "AttendeesCategoriesViewController":
                screen = GAScreen.ATTENDEES_CATEGORIES;
                break;

            case "ItemsCategoriesViewController":
                screen = GAScreen.BOOKS_CATEGORIES;
                break;

            // SpeakersCategoriesViewController is mapped to PEOPLE_CATEGORIES, reported as "People
            // categories screen".
            case "SpeakersCategoriesViewController":
                screen = GAScreen.PEOPLE_CATEGORIES;
                break;

            case "DirectoryCategoriesViewController":
                screen = GAScreen.DIRECTORY_CATEGORIES;
                break;

            case "LocationsCategoriesViewController":
                screen = GAScreen.LOCATIONS_CATEGORIES;
                break;

            case "MenusCategoriesViewController":
                screen = GAScreen.MENUS_CATEGORIES;
                break;

            // Any name not listed above, matched exactly and case-sensitively, is reported as
            // "unknown".
            default:
                screen = GAScreen.UNKNOWN;
                break;
        }

        return screen;
    }


    /**
     * Fixed section-name strings, held in a static nested class so they can be referenced as
     * GATrackingHelper.Constants.MUSIC_SECTION without an instance.
     */
    public static class Constants {
        public static final String MUSIC_SECTION = "Music";
        public static final String PHOTO_SECTION = "Photo";
        public static final String VIDEO_SECTION = "Video";
    }
}
