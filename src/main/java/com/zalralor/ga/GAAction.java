package com.zalralor.ga;

/**
 * Actions reported to analytics; each constant carries the text sent as the event action.
 */
public enum GAAction {
    /**
     * Constants are kept in alphabetical order.
     */
    ACTIVITY_SELECT_ITEM("Activity select item"),
    ATTENDEES_SEARCH("Attendees search"),
    BUY_ALBUM("Buy album"),
    BUY_BOOK("Buy book"),
    BUY_DISCOGRAPHY_ALBUM("Buy discography album"),
    BUY_FIND_A_TABLE("Buy find a table"),
    BUY_TICKETS("Buy tickets"),
    BUY_TRACK("Buy track"),
    BUY_VIDEO("Buy video"),
    CATEGORY_SELECTED("Category selected"),
    COMMENT("Comment"),
    EVENT_CANCEL("Event cancel"),
    EVENT_I_AM_GOING("Event i am going"),
    EVENT_UPLOAD_PHOTO("Event upload photo"),
    FACEBOOK_LOGIN("Facebook login"),
    FACEBOOK_LOGOUT("Facebook logout"),
    FAVORITES_SELECT_ITEM("Favorites select item"),
    FAVORITE_ADD("Favorite add"),
    FAVORITE_REMOVE("Favorite remove"),
    FEATURES_SELECT_ITEM("Features select item"),
    FLAG_COMMENT("Flag comment"),
    FOURSQUARE_LOGIN("Foursquare login"),
    FOURSQUARE_LOGOUT("Foursquare logout"),
    HOME_SWIPE_IMAGE("Home swipe image"),
    HOME_SWIPE_MENU("Home swipe menu"),
    LIKE("Like"),
    LINKS_SELECT_ITEM("Links select item"),
    MAILING_LIST_SUBSCRIBE("Mailing list subscribe"),
    PHOTOCARDS_CANCEL_SAVE("Photocards cancel save"),
    PHOTOCARDS_CANCEL_TAKE_PHOTO("Photocards cancel take photo"),
    PHOTOCARDS_SAVE("Photocards save"),
    PHOTOCARDS_TAKE_PHOTO("Photocards take photo"),
    PHOTOS_FULL_SCREEN_GALLERY_SLIDE_SHOW("Photos full screen gallery slide show"),
    PLAY_TRACK("Play track"),
    PLAY_VIDEO("Play video"),
    POST_COMMENT("Post comment"),
    PROFILE_BLOCK("Profile block"),
    PROFILE_FOLLOW("Profile follow"),
    PROFILE_SEND_MESSAGE("Profile send message"),
    PROFILE_UNBLOCK("Profile unblock"),
    PROFILE_UNFOLLOW("Profile unfollow"),
    SHARE("Share"),
    SUBMIT_POLL("Submit poll"),
    TWITTER_LOGIN("Twitter login"),
    TWITTER_LOGOUT("Twitter logout"),
    UNLOCK_EMAIL("Unlock email"),
    UNLOCK_SHARE("Unlock share"),
    UPDATE_STATUS("Update status");

    /**
     * The exact text reported as the event action. Changing it changes what analytics receives,
     * even though the constant keeps its name.
     */
    private final String key;

    private GAAction(final String key) {
        this.key = key;
    }

    /**
     * Sentence case, with spaces, as it is reported.
     */
    public String getKey() {
        return this.key;
    }
}
