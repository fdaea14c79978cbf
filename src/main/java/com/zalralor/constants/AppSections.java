package com.zalralor.constants;

/**
 * Names of the app's sections: the data type DataAccess is asked for, the initiator handed to a
 * screen, and part of the lock keys ContentManager saves. Each value is distinct, and distinct from
 * the literal types DataAccess is also given ("Items", "Comments", "EventPhotos", ...).
 */
public interface AppSections {
	/**
	 * These values are stored and matched: renaming one orphans lock keys ContentManager already
	 * saved and must be matched by the key in DataThreadNetwork's model map.
	 */
	String ATTENDEES = "Attendees";
	String CATEGORIES = "Categories";
	String COMMENTS_REPLIES = "CommentsReplies";
	String DIRECTORY_LIST = "DirectoryList";
	String DISCOGRAPHY = "Discography";
	String DISCOGRAPHY_LIST = "DiscographyList";
	String FAN_WALL = "FanWall";
	String FAVORITES = "Favorites";
	String FEATURES = "Features";
	String FEATURES_DETAIL = "FeaturesDetail";
	String FRIENDS = "Friends";
	String HOME = "Home";
	String INAPPPURCHASELIST = "InAppPurchaseList";
	String INTERACTIVE_MAP = "InteractiveMap";
	String ITEMS_DETAIL = "ItemsDetail";
	String LOCATIONS = "Locations";
	String LOCATIONS_DETAIL = "LocationsDetail";
	String MENUS = "Menus";
	String MENUS_ITEM_DETAIL = "MenusItemDetail";
	String MENUS_SECTION = "MenusSection";
	String MESSAGES = "Messages";
	String MESSAGE_REPLIES = "MessageReplies";
	String MUSIC = "Music";
	String MUSIC_DETAIL = "MusicDetail";
	String NEWS = "News";
	String NEWS_DETAIL = "NewsDetail";
	String PHOTOCARDS = "Photocards";
	String PHOTOS = "Photos";
	String POLLS = "Polls";
	String POLL_DETAIL = "PollDetail";
	String RECENT_ACTIVITY = "RecentActivity";
	String ROSTER = "Roster";
	String SEARCH_RESULTS = "SearchResults";
	String SESSIONS = "Sessions";
	String SESSIONS_DETAIL = "SessionsDetail";
	String STORE = "Store";
	String TOP_USERS = "TopUsers";
	String TOUR = "Tour";
	String TOUR_DETAIL = "TourDetail";
	String TWITTER_DETAIL = "TwitterDetail";
	String USER_ACCOUNT = "UserAccount";
	String USER_PROFILE = "UserProfile";
	String VIDEOS = "Videos";
	String VIDEOS_DETAIL = "VideosDetail";
}
