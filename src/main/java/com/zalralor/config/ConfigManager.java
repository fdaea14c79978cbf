package com.zalralor.config;

import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.manageapps.app_95125.R;

/**
 * Singleton over the config saved as "dynamic_config" by {@link ConfigHelper}: its values, tabs and
 * flags, the activity for each tab controller, and the URL of every service.
 *
 * <p>A service URL is the base URL, the path its {@code *_url} resource holds, then the app id,
 * the device id and the call's arguments as query parameters, e.g.
 * {@code <baseUrl><news_page_url>?app_id=1&device_id=d&page=1&category_id=0}. Content feeds use
 * {@link ConfigConsts.Urls#baseUrl}; the user's own data and every post use
 * {@link ConfigConsts.Urls#baseSSLUrl}.</p>
 */
public class ConfigManager {

	public static final String TAG = ConfigManager.class.getName();

	/**
	 * The file the config is read from. It must match the name the config is saved under.
	 */
	private static final String CONFIG_FILE = "dynamic_config";
	/**
	 * Prefix of the class names below. Class.forName resolves them at run time, so a moved or
	 * renamed activity must be changed here too, and nothing checks this at compile time.
	 */
	private static final String PACKAGE = "com.zalralor.devpackage.";

	/** Tab controller to the activity that shows it; categories controllers are handled apart. */
	private static final Map<String, String> ACTIVITIES = new HashMap<String, String>();
	static {
		ACTIVITIES.put( "NewsViewController", PACKAGE + "news.NewsActivity" );
		ACTIVITIES.put( "NewsDetailViewController", PACKAGE + "news.NewsDetailActivity" );
		ACTIVITIES.put( "TwitterDetailViewController", PACKAGE + "news.TwitterDetailActivity" );
		ACTIVITIES.put( "MusicViewController", PACKAGE + "music.MusicActivity" );
		ACTIVITIES.put( "MusicDetailViewController", PACKAGE + "music.MusicDetailActivity" );
		ACTIVITIES.put( "DiscViewController", PACKAGE + "music.DiscographyCoverflowActivity" );
		ACTIVITIES.put( "DiscDetailViewController", PACKAGE + "music.DiscographyDetailActivity" );
		ACTIVITIES.put( "TourBusViewController", PACKAGE + "events.EventsListActivity" );
		ACTIVITIES.put( "SessionsViewController", PACKAGE + "events.EventsSessionsListActivity" );
		ACTIVITIES.put( "TourBusDetailViewController", PACKAGE + "events.EventDetailActivity" );
		ACTIVITIES.put( "SessionsDetailViewController", PACKAGE + "events.EventDetailActivity" );
		ACTIVITIES.put( "PhotosViewController", PACKAGE + "photos.PhotosActivity" );
		ACTIVITIES.put( "PhotoViewController", PACKAGE + "photos.PhotosGalleryActivity" );
		ACTIVITIES.put( "FanwallPhotoViewController", PACKAGE + "photos.PhotosGalleryActivity" );
		ACTIVITIES.put( "ShowPhotoViewController", PACKAGE + "photos.PhotosGalleryActivity" );
		ACTIVITIES.put( "MRPhotocardPhotoViewController", PACKAGE + "photos.PhotosGalleryActivity" );
		ACTIVITIES.put( "MRPhotocardsViewController", PACKAGE + "photos.PhotocardsActivity" );
		ACTIVITIES.put( "VideosViewController", PACKAGE + "videos.VideoListActivity" );
		ACTIVITIES.put( "VideoDetailViewController", PACKAGE + "videos.VideoDetailActivity" );
		ACTIVITIES.put( "ItemsViewController", PACKAGE + "items.DirectoryCoverflowActivity" );
		ACTIVITIES.put( "DirectoryViewController", PACKAGE + "items.DirectoryCoverflowActivity" );
		ACTIVITIES.put( "SpeakersViewController", PACKAGE + "items.DirectoryCoverflowActivity" );
		ACTIVITIES.put( "ItemDetailViewController", PACKAGE + "items.ItemsDetailActivity" );
		ACTIVITIES.put( "DirectoryDetailViewController", PACKAGE + "items.ItemsDetailActivity" );
		ACTIVITIES.put( "SpeakersDetailViewController", PACKAGE + "items.ItemsDetailActivity" );
		ACTIVITIES.put( "LocationsViewController", PACKAGE + "locations.LocationsListActivity" );
		ACTIVITIES.put( "LocationsDetailViewController", PACKAGE + "locations.LocationsDetailActivity" );
		ACTIVITIES.put( "InteractiveMapViewController", PACKAGE + "interactivemap.InteractiveMapActivity" );
		ACTIVITIES.put( "FanWallViewController", PACKAGE + "fanwall.FanWallActivity" );
		ACTIVITIES.put( "CommentsViewController", PACKAGE + "comments.CommentsActivity" );
		ACTIVITIES.put( "CommentsRepliesViewController", PACKAGE + "comments.CommentsRepliesActivity" );
		ACTIVITIES.put( "FeedbackViewController", PACKAGE + "mailinglist.MailingListActivity" );
		ACTIVITIES.put( "StoreViewController", PACKAGE + "StoreActivity" );
		ACTIVITIES.put( "BioViewController", PACKAGE + "TextActivity" );
		ACTIVITIES.put( "AboutViewController", PACKAGE + "CopyrightActivity" );
		ACTIVITIES.put( "FavoritesViewController", PACKAGE + "FavoritesActivity" );
		ACTIVITIES.put( "ProfileViewController", PACKAGE + "LinksActivity" );
		ACTIVITIES.put( "InAppPurchaseViewController", PACKAGE + "InAppPurchaseListActivity" );
		ACTIVITIES.put( "AccountViewController", PACKAGE + "user.UserAccountActivity" );
		ACTIVITIES.put( "UserProfileViewController", PACKAGE + "user.UserProfileActivity" );
		ACTIVITIES.put( "MessagesViewController", PACKAGE + "user.MessagesListActivity" );
		ACTIVITIES.put( "MessageRepliesViewController", PACKAGE + "user.MessagesRepliesActivity" );
		ACTIVITIES.put( "TopUsersViewController", PACKAGE + "topusers.TopUsersActivity" );
		ACTIVITIES.put( "RecentActivityViewController", PACKAGE + "recentactivity.RecentActivitiesListActivity" );
		ACTIVITIES.put( "AttendeesViewController", PACKAGE + "attendees.AttendeesActivity" );
		ACTIVITIES.put( "MenusViewController", PACKAGE + "menus.MenusActivity" );
		ACTIVITIES.put( "MenusSectionViewController", PACKAGE + "menus.MenusDetailActivity" );
		ACTIVITIES.put( "MenusDetailViewController", PACKAGE + "menus.MenusItemDetailActivity" );
		ACTIVITIES.put( "MRPollListViewController", PACKAGE + "polls.PollsListActivity" );
		ACTIVITIES.put( "MRPollDetailViewController", PACKAGE + "polls.PollDetailActivity" );
		ACTIVITIES.put( "FeaturesViewController", PACKAGE + "features.FeaturesActivity" );
		ACTIVITIES.put( "FeaturesDetailViewController", PACKAGE + "features.FeaturesDetailActivity" );
		ACTIVITIES.put( "RosterPlayersViewController", PACKAGE + "roster.StaffListActivity" );
		ACTIVITIES.put( "StatisticsViewController", PACKAGE + "statistics.StatisticsActivity" );
		ACTIVITIES.put( "StandingsViewController", PACKAGE + "standings.StandingsActivity" );
		ACTIVITIES.put( "SportsRosterViewController", PACKAGE + "sports.RosterCoverflowActivity" );
		ACTIVITIES.put( "SportsScheduleViewController", PACKAGE + "sports.SportsScheduleActivity" );
		ACTIVITIES.put( "SportsStandingsViewController", PACKAGE + "sports.SportsStandingsActivity" );
		ACTIVITIES.put( "SportsGameDetailViewController", PACKAGE + "sports.SportsGameDetailActivity" );
		ACTIVITIES.put( "SportsAthleteDetailViewController", PACKAGE + "sports.SportsAthleteDetailActivity" );
		// Unlike the others, this entry is a full class name outside PACKAGE.
		ACTIVITIES.put( "ShowController", "com.CyroDor.CyroDor" );
	}

	/**
	 * Built lazily by get(). It stays null until a non-empty config has been saved.
	 */
	private static ConfigManager instance;

	private final ConfigModel model;
	private final DataRow root;


	/**
	 * Runs under the lock of get().
	 */
	private ConfigManager( ConfigModel model ) {
		this.model = model;
		// This must be set before the calls below, since getValue and hasSection both read it.
		this.root = model.getFirst();
		PreferenceManager prefMan = PreferenceManager.get();
		String certType = getValue( ConfigConsts.CERT_TYPE );
		// Stored only when the config has a type, so an earlier stored value survives a config
		// without one.
		if( !Utils.isEmpty( certType ) ) prefMan.setString( PreferenceManager.PREFERENCE_CERT_TYPE, certType );
		// Rewritten on every load, true or false.
		prefMan.setBoolean( PreferenceManager.Preferences.HAS_MUSIC_SECTION, hasSection( "MusicViewController" ) );
	}


	/**
	 * The manager over the saved config, or null while none is saved.
	 */
	public static synchronized ConfigManager get() {
		// While nothing is saved, instance stays null and every call reads the file again.
		if( instance == null ) {
			Object saved = FileSystemAccessor.get().getReadFileToObject( CONFIG_FILE );
			// A saved object of another type, or an empty model, counts as no config.
			if( saved instanceof ConfigModel && ( (ConfigModel) saved ).getCount() > 0 ) {
				instance = new ConfigManager( (ConfigModel) saved );
			} else {
				L.w( TAG, "No saved configuration" );
			}
		}
		return instance;
	}//method: get


	/** Forgets the loaded config, so the next get() reads the saved one again. */
	public static synchronized void nullify() {
		// The next get() also writes the cert-type and music preferences again.
		instance = null;
	}


	/**
	 * The section controller whose categories a categories tab lists ("" for other tabs), with
	 * the names CategoriesActivity uses.
	 */
	public static String getSectionForCategory( String tabController ) {
		// Null, empty and non-categories tabs all give "", never null.
		if( Utils.isEmpty( tabController ) || !tabController.endsWith( "CategoriesViewController" ) ) return "";
		// These two categories tabs do not match their section by name, so they are mapped by
		// hand.
		if( "ShowsCategoriesViewController".equals( tabController ) ) return "TourBusViewController";
		if( "PhotocardsCategoriesViewController".equals( tabController ) ) return "MRPhotocardsViewController";
		// For example, "NewsCategoriesViewController" gives "NewsViewController".
		return tabController.replace( "Categories", "" );
	}//method: get section for category


	/**
	 * The activity for a controller; every categories controller opens CategoriesActivity. Null
	 * for a controller no screen shows.
	 */
	public Class getActivityClassByController( String controller ) {
		if( Utils.isEmpty( controller ) ) return null;
		// The suffix test comes first, so categories controllers need no entry in ACTIVITIES.
		String className = controller.endsWith( "CategoriesViewController" )
				? PACKAGE + "categories.CategoriesActivity" : ACTIVITIES.get( controller );
		if( className == null ) return null;
		try {
			return Class.forName( className );
		} catch( ClassNotFoundException e ) {
			L.e( TAG, "No activity class " + className, e );
			return null;
		}
	}//method: get activity class by controller


	// ---- identity

	public String getAppId() {
		ConfigHelper helper = ConfigHelper.get();
		// Without a ConfigHelper, the app id built into the resources is used. The device id is
		// then "".
		return helper == null ? App.get().getString( R.string.app_id ) : helper.getAppId();
	}

	public String getDeviceId() {
		ConfigHelper helper = ConfigHelper.get();
		return helper == null ? "" : helper.getDeviceId();
	}

	public String getAppName() {
		return getValue( ConfigConsts.APP_NAME );
	}

	/** The config's certificate type, else the one the app was built with. */
	private String getCertType() {
		String certType = getValue( ConfigConsts.CERT_TYPE );
		// A type in the config wins over the built-in one.
		return Utils.isEmpty( certType ) ? App.get().getString( R.string.cert_type ) : certType;
	}

	/** A core ("Pro") app. */
	public boolean isCore() {
		// Compared without regard to case, so "Core" and "CORE" both count.
		return "core".equalsIgnoreCase( getCertType() );
	}

	public boolean isWhiteLabel() {
		return "whitelabel".equalsIgnoreCase( getCertType() );
	}


	// ---- values

	/** The root value under the key; "" when absent, never null. */
	public String getValue( int keyRes ) {
		return root.getValue( keyRes );
	}

	public String getValue( int keyRes, String defaultValue ) {
		String value = getValue( keyRes );
		return Utils.isEmpty( value ) ? defaultValue : value;
	}

	/** The root value as a number; -1 when absent or not a number. */
	public int getInt( int keyRes ) {
		return root.getInt( keyRes );
	}

	/** The child dict under the key, or null. */
	public DataRow getData( int childKeyRes ) {
		return root.getChild( childKeyRes );
	}

	public List<DataRow> getTabData() {
		return root.getChildren( ConfigConsts.DataRows.TABS );
	}

	/** Whether a tab shows the controller, directly or through its categories tab. */
	public boolean hasSection( String controller ) {
		// A categories tab counts for the section it lists. A tab
		// "PhotocardsCategoriesViewController" makes hasSection("MRPhotocardsViewController")
		// true.
		for( DataRow tab : getTabData() ) {
			String tabController = tab.getValue( ConfigConsts.TAB_CONTROLLER );
			if( tabController.equals( controller ) || getSectionForCategory( tabController ).equals( controller ) ) return true;
		}
		return false;
	}//method: has section


	// ---- flags and keys

	private boolean isOn( int keyRes ) {
		return Utils.isTrue( getValue( keyRes ) );
	}

	public boolean isActivityFeedEnabled() {
		return isOn( R.string.K_ACTIVITY_FEED_ENABLED );
	}

	public boolean isCommentFeatureEnabled() {
		return isOn( R.string.K_COMMENTS_ENABLED );
	}

	public boolean isScaleHomeButtonEnabled() {
		return isOn( R.string.K_SCALE_HOME_BUTTONS );
	}

	public boolean isSearchFeatureEnabled() {
		return isOn( R.string.K_SEARCH_ENABLED );
	}

	public boolean isSharingFeatureEnabled() {
		return isOn( R.string.K_SHARING_ENABLED );
	}

	public boolean isSignal360Enabled() {
		return isOn( R.string.K_SIGNAL360_ENABLED );
	}

	public boolean isSmartwhereEnabled() {
		return isOn( R.string.K_SMARTWHERE_ENABLED );
	}

	public boolean isTalnoDorEnabled() {
		return isOn( R.string.K_TALNODOR_ENABLED );
	}

	/** The config's "kSocialEnabled". */
	public boolean isSocialEnabled() {
		return Utils.isTrue( model.getSocialEnabled() );
	}

	public boolean isFoursquareEnabled() {
		return model.isFoursquareEnabled();
	}

	/** The social services one shares through and logs in with, capitalised ("Facebook"). */
	public List<String> getShareServices() {
		List<String> services = new ArrayList<String>();
		for( String service : model.getSocialServices() ) {
			// Lower-cased before capitalising, so "FACEBOOK" and "facebook" give the same name.
			// Foursquare is left out, since getCheckinServices covers it.
			if( !"foursquare".equalsIgnoreCase( service ) ) services.add( Strings.capitalize( service.toLowerCase() ) );
		}
		// A new list on every call, so the caller may change it.
		return services;
	}//method: get share services

	/** The social services one checks in with, capitalised ("Foursquare"). */
	public List<String> getCheckinServices() {
		// Both lists are immutable, so callers cannot add to them.
		return isFoursquareEnabled() ? Collections.singletonList( Strings.capitalize( "foursquare" ) ) : Collections.<String>emptyList();
	}

	public String getSocialShareLink() {
		return getValue( R.string.K_SOCIAL_SHARE_LINK );
	}

	public String getTwitterKey() {
		return getValue( R.string.K_TWITTER_KEY );
	}

	public String getTwitterSecret() {
		return getValue( R.string.K_TWITTER_SECRET );
	}

	public String getSignal360ApiKey() {
		return getValue( R.string.K_SIGNAL360_API_KEY );
	}

	public String getTalnoDorApiKey() {
		return getValue( R.string.K_TALNODOR_API_KEY );
	}


	// ---- URLs

	/**
	 * base + path + "?app_id=..&device_id=.." + the given name/value pairs; a pair with a null
	 * value is left out.
	 */
	private String buildUrl( String base, int pathRes, String... params ) {
		String path = App.get().getString( pathRes );
		StringBuilder sb = new StringBuilder( base );
		// Only a missing slash is added. A path that already starts with '/' is appended as it is.
		if( !path.startsWith( "/" ) ) sb.append( '/' );
		// When the path resource already carries a query, the ids are joined with '&' rather than
		// a second '?'.
		sb.append( path ).append( path.contains( "?" ) ? '&' : '?' );
		sb.append( "app_id=" ).append( encode( getAppId() ) );
		sb.append( "&device_id=" ).append( encode( getDeviceId() ) );
		// Arguments are read as name, value pairs. A name left over at the end has no value and is
		// dropped.
		for( int i = 0; i + 1 < params.length; i += 2 ) {
			// Names go in as given, while values are URL-encoded as UTF-8 (a space becomes '+'). A
			// null value drops the whole pair.
			if( params[i + 1] != null ) sb.append( '&' ).append( params[i] ).append( '=' ).append( encode( params[i + 1] ) );
		}
		return sb.toString();
	}//method: build url


	private String content( int pathRes, String... params ) {
		// Content feeds go to the plain base URL.
		return buildUrl( ConfigConsts.Urls.baseUrl, pathRes, params );
	}

	private String user( int pathRes, String... params ) {
		// The user's own data and every post go to the SSL base URL.
		return buildUrl( ConfigConsts.Urls.baseSSLUrl, pathRes, params );
	}

	private static String encode( String value ) {
		try {
			// A null value is sent as an empty parameter.
			return URLEncoder.encode( value == null ? "" : value, "UTF-8" );
		} catch( Exception e ) {
			return value;
		}
	}


	public String getBandUrl() { return content( ConfigConsts.Urls.bandUrl ); }

	public String getHomePicturesUrl() { return content( ConfigConsts.Urls.homePicturesUrl ); }

	public String getMusicAutoplayUrl() { return content( ConfigConsts.Urls.musicAutoplayUrl ); }

	public String getGeoFencingUrl() { return content( ConfigConsts.Urls.geoFencingUrl ); }

	public String getTrackingUrl( String source, String id ) { return content( ConfigConsts.Urls.trackUrl, "source", source, "id", id ); }

	public String getLocationLoggerUrl( double latitude, double longitude ) {
		// String.valueOf prints a double such as 48.85 as "48.85", but a value under 0.001 comes
		// out in E notation, for example "1.0E-4".
		return user( ConfigConsts.Urls.locationLoggerUrl, "lat", String.valueOf( latitude ), "lon", String.valueOf( longitude ) );
	}

	public String getPushServiceSaveUrl() { return user( ConfigConsts.Urls.pushServiceSaveUrl ); }

	public String getPushServiceDeleteUrl() { return user( ConfigConsts.Urls.pushServiceDeleteUrl ); }

	public String getTrackingLoggerUrl( String type, String value ) { return content( ConfigConsts.Urls.trackLoggerUrl, "type", type, "value", value ); }

	public String getApplicationImageUrl( int width, int height ) {
		return content( ConfigConsts.Urls.applicationImageUrl, "width", String.valueOf( width ), "height", String.valueOf( height ) );
	}

	public String getFlagUrl( String country ) { return content( ConfigConsts.Urls.flagsImgUrl, "country", country ); }

	public String getStoreUrl() { return content( ConfigConsts.Urls.storeUrl ); }

	public String getInAppPurchaseUrl() { return content( ConfigConsts.Urls.inAppPurchaseUrl ); }

	public String getSearchUrl( String query, String section ) { return content( ConfigConsts.Urls.searchUrl, "query", query, "section", section ); }

	public String getCategoriesUrl( String sectionController ) { return content( ConfigConsts.Urls.categoriesUrl, "controller", sectionController ); }

	/** A category's item feed in one of the sections offline mode downloads; "" for others. */
	public String getCategorizedSectionUrl( String categoryId, String sectionController ) {
		// News gives only its first page. Tours and sessions share one feed. Locations are fetched
		// without a position, so no lat or lon pair is sent.
		switch( sectionController ) {
			case "NewsViewController": return getNewsUrl( 1, categoryId );
			case "MusicViewController": return getMusicUrl( categoryId );
			case "DiscViewController": return getDiscographyUrl( categoryId );
			case "PhotosViewController": return getPhotosUrl( categoryId );
			case "VideosViewController": return getVideosUrl( categoryId );
			case "TourBusViewController":
			case "SessionsViewController": return getToursUrl( categoryId );
			case "LocationsViewController": return getLocationsUrl( null, null, categoryId );
			case "FeaturesViewController": return getFeaturesUrl( categoryId );
			case "AttendeesViewController": return getAttendeesUrl( categoryId );
			default: return "";
		}
	}//method: get categorized section url

	public String getSubmitEmailUrl() { return user( ConfigConsts.Urls.submitEmailUrl ); }

	public String getMailingListPostUrl() { return user( ConfigConsts.Urls.mailingListPostUrl ); }

	// favorites, likes, flags
	public String getFavoritesUrl( String action, String itemId ) { return user( ConfigConsts.Urls.favoritesUrl, "action", action, "guid", itemId ); }

	/**
	 * The same path as getFavoritesUrl, but without the guid pair.
	 */
	public String getFavoritesRemoveUrl( String action ) { return user( ConfigConsts.Urls.favoritesUrl, "action", action ); }

	public String getLikeUrl( String action, String itemId, String controller ) {
		return user( ConfigConsts.Urls.likesUrl, "action", action, "guid", itemId, "controller", controller );
	}

	public String getFlagCommentUrl( String commentId ) { return user( ConfigConsts.Urls.flagCommentUrl, "id", commentId ); }

	// comments
	public String getCommentsUrl( String type, String itemId, String parentId, int page ) {
		// The page is always sent, even when it is 0.
		return user( ConfigConsts.Urls.commentsUrl, "type", type, "guid", itemId, "parent_id", parentId, "page", String.valueOf( page ) );
	}

	public String getCommentsPostUrl( String type, String itemId, String parentId ) {
		return user( ConfigConsts.Urls.commentsPostUrl, "type", type, "guid", itemId, "parent_id", parentId );
	}

	public String getCommentsDeleteUrl( String commentId ) { return user( ConfigConsts.Urls.commentsDeleteUrl, "id", commentId ); }

	public String getMyCommentsUrl( int page ) { return user( ConfigConsts.Urls.myCommentsUrl, "page", String.valueOf( page ) ); }

	// messages
	public String getMessagesUrl( String parentId ) { return user( ConfigConsts.Urls.messagesGetUrl, "parent_id", parentId ); }

	public String getMessagesPostUrl( String userId, String parentId ) { return user( ConfigConsts.Urls.messagesPostUrl, "user_id", userId, "parent_id", parentId ); }

	public String getMessagesDeleteUrl( String messageId ) { return user( ConfigConsts.Urls.messagesDeletetUrl, "id", messageId ); }

	// user and friends
	public String getUserAccountUrl() { return user( ConfigConsts.Urls.userAccountUrl ); }

	public String getUserProfileUrl( String userId ) { return user( ConfigConsts.Urls.userProfileUrl, "user_id", userId ); }

	public String getSocialAccountUrl( String userId, String account ) { return user( ConfigConsts.Urls.socialAccountUrl, "user_id", userId, "account", account ); }

	public String getUserProfileUpdateUrl() { return user( ConfigConsts.Urls.userProfileUpdateUrl ); }

	public String getStatusPostUrl() { return user( ConfigConsts.Urls.statusPostUrl ); }

	public String getShareMessageUrl() { return user( ConfigConsts.Urls.shareUrl ); }

	public String getFacebookLogoutUrl() { return user( ConfigConsts.Urls.facebookLogoutUrl ); }

	public String getFriendsAddUrl( String userId ) { return user( ConfigConsts.Urls.friendsAddUrl, "user_id", userId ); }

	public String getFriendsBlockUrl( String userId ) { return user( ConfigConsts.Urls.friendsBlockUrl, "user_id", userId ); }

	public String getFriendsDeleteUrl( String userId ) { return user( ConfigConsts.Urls.friendsDeleteUrl, "user_id", userId ); }

	public String getFriendsUnblockUrl( String userId ) { return user( ConfigConsts.Urls.friendsUnblockUrl, "user_id", userId ); }

	public String getFriendsFollowersListUrl( String userId ) { return user( ConfigConsts.Urls.friendsFollowersListUrl, "user_id", userId ); }

	public String getFriendsFollowingListUrl( String userId ) { return user( ConfigConsts.Urls.friendsFollowingListUrl, "user_id", userId ); }

	public String getFriendsBlockedListUrl( String userId ) { return user( ConfigConsts.Urls.friendsBlockedListUrl, "user_id", userId ); }

	public String getFriendsInviteUrl( String accountType ) { return user( ConfigConsts.Urls.friendsInviteUrl, "account", accountType ); }

	public String getTopUsersUrl( String filter, int page ) { return user( ConfigConsts.Urls.topUsersUrl, "filter", filter, "page", String.valueOf( page ) ); }

	public String getRecentActivityUrl() { return user( ConfigConsts.Urls.recentActivityUrl ); }

	// social services
	public String getFoursquareLoginUrl() { return user( ConfigConsts.Urls.foursquareLoginUrl ); }

	public String getFoursquareVerifyUrl( String token ) { return user( ConfigConsts.Urls.foursquareVerifyUrl, "token", token ); }

	/**
	 * Uses the content base, though it sits among the user services.
	 */
	public String getTwitterAccountUrl( String twitterId ) { return content( ConfigConsts.Urls.twitterUrl, "id", twitterId ); }

	public String getCheckinUrl( String service, String venueId ) { return user( ConfigConsts.Urls.checkinUrl, "service", service, "venue_id", venueId ); }

	public String getCheckinLocationsUrl( String service, String limit ) { return user( ConfigConsts.Urls.checkinLocationsUrl, "service", service, "limit", limit ); }

	// sections
	public String getNewsUrl( int page, String categoryId ) { return content( ConfigConsts.Urls.newsUrl, "page", String.valueOf( page ), "category_id", categoryId ); }

	public String getNewsDetailUrl( String guid ) { return content( ConfigConsts.Urls.newsDetailUrl, "guid", guid ); }

	public String getMusicUrl( String categoryId ) { return content( ConfigConsts.Urls.musicUrl, "category_id", categoryId ); }

	public String getMusicDetailUrl( String guid ) { return content( ConfigConsts.Urls.musicDetailUrl, "guid", guid ); }

	public String getDiscographyUrl( String categoryId ) { return content( ConfigConsts.Urls.discographyUrl, "category_id", categoryId ); }

	public String getDiscographyDetailUrl( String guid ) { return content( ConfigConsts.Urls.discographyDetailUrl, "guid", guid ); }

	public String getPhotosUrl( String categoryId ) { return content( ConfigConsts.Urls.photosUrl, "category_id", categoryId ); }

	public String getPhotosDetailUrl( String guid ) { return content( ConfigConsts.Urls.photosDetailUrl, "guid", guid ); }

	public String getPhotocardsUrl( String categoryId ) { return content( ConfigConsts.Urls.photocardsUrl, "category_id", categoryId ); }

	public String getPhotocardsGalleryUrl( String categoryId ) { return content( ConfigConsts.Urls.photocardsGalleryUrl, "category_id", categoryId ); }

	/**
	 * The same path resource as the photocards feed, but on the SSL base with action=post, as
	 * every post goes.
	 */
	public String getPhotocardsPostUrl( String photocardId ) { return user( ConfigConsts.Urls.photocardsUrl, "action", "post", "id", photocardId ); }

	public String getVideosUrl( String categoryId ) { return content( ConfigConsts.Urls.videosUrl, "category_id", categoryId ); }

	public String getVideosDetailUrl( String id ) { return content( ConfigConsts.Urls.videosDetailUrl, "guid", id ); }

	public String getVideosPlayCountUrl( String guid ) { return content( ConfigConsts.Urls.videoPlaysUrl, "guid", guid ); }

	public String getToursUrl( String categoryId ) { return content( ConfigConsts.Urls.toursUrl, "category_id", categoryId ); }

	public String getToursDetailUrl( String guid ) { return content( ConfigConsts.Urls.toursDetailUrl, "guid", guid ); }

	public String getMyToursUrl( String ids ) { return content( ConfigConsts.Urls.myToursUrl, "ids", ids ); }

	public String getToursGoingUrl( String showId ) { return user( ConfigConsts.Urls.toursGoingUsersUrl, "show_id", showId ); }

	public String getToursGoingPostUrl( String showId ) { return user( ConfigConsts.Urls.postGoingUrl, "show_id", showId ); }

	public String getToursRemoveGoingUrl( String showId ) { return user( ConfigConsts.Urls.removeGoingUrl, "show_id", showId ); }

	public String getTourPhotosUrl( String showId ) { return content( ConfigConsts.Urls.showPhotosUrl, "show_id", showId ); }

	public String getToursGoingUploadPhotoUrl( String showId ) { return user( ConfigConsts.Urls.postShowPhotoUrl, "show_id", showId ); }

	public String getAttendeesUrl( String categoryId ) { return content( ConfigConsts.Urls.attendeesUrl, "category_id", categoryId ); }

	public String getFeaturesUrl( String categoryId ) { return content( ConfigConsts.Urls.featuresUrl, "category_id", categoryId ); }

	public String getFeaturesDetailUrl( String id ) { return content( ConfigConsts.Urls.featuresDetailUrl, "guid", id ); }

	public String getLinksUrl( String categoryId ) { return content( ConfigConsts.Urls.linksUrl, "category_id", categoryId ); }

	public String getLocationsUrl( Double latitude, Double longitude, String categoryId ) {
		// A null latitude or longitude drops that pair, leaving a feed with no position.
		return content( ConfigConsts.Urls.locationsUrl, "lat", latitude == null ? null : String.valueOf( latitude ),
				"lon", longitude == null ? null : String.valueOf( longitude ), "category_id", categoryId );
	}

	public String getLocationsDetailUrl( String id ) { return content( ConfigConsts.Urls.locationsDetailUrl, "guid", id ); }

	public String getInteractiveMapUrl( String categoryId ) { return content( ConfigConsts.Urls.interactiveMapUrl, "category_id", categoryId ); }

	public String getItemsUrl( int itemType, String categoryId ) { return content( ConfigConsts.Urls.itemsUrl, "type", String.valueOf( itemType ), "category_id", categoryId ); }

	public String getItemsDetailUrl( String guid ) { return content( ConfigConsts.Urls.itemsDetailUrl, "guid", guid ); }

	public String getBookExtrasUrl( String id ) { return content( ConfigConsts.Urls.extrasFlux, "guid", id ); }

	/**
	 * A null category drops the category_id pair.
	 */
	public String getMenusUrl( String action, String id ) { return getMenusUrl( action, id, null ); }

	public String getMenusUrl( String action, String id, String categoryId ) {
		return content( ConfigConsts.Urls.menusUrl, "action", action, "guid", id, "category_id", categoryId );
	}

	public String getRosterUrl( String categoryId ) { return content( ConfigConsts.Urls.rosterUrl, "category_id", categoryId ); }

	public String getAthleteProfileUrl( String id ) { return content( ConfigConsts.Urls.athleteDetailUrl, "guid", id ); }

	public String getSportsScheduleUrl() { return content( ConfigConsts.Urls.sportsScheduleUrl ); }

	public String getSportsStandingsUrl() { return content( ConfigConsts.Urls.sportsStandingsUrl ); }

	public String getSportsGameDetailUrl( String id ) { return content( ConfigConsts.Urls.sportsGameDetailUrl, "guid", id ); }

	public String getPollsUrl( String categoryId ) { return content( ConfigConsts.Urls.pollsUrl, "category_id", categoryId ); }

	public String getPollsDetailUrl( String guid ) { return content( ConfigConsts.Urls.pollsDetailUrl, "guid", guid ); }

	public String getPollsPostUrl( String guid ) { return user( ConfigConsts.Urls.pollsPostUrl, "guid", guid ); }

}//class: ConfigManager
