package com.zalralor.dataaccess;

import com.zalralor.constants.AppSections;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one feed: builds the model its type names from the URL (each model's constructor does
 * the GET and parses the plist), saves it to disk under the key and hands it to the listener.
 */
public class DataThreadNetwork extends Thread {
	public static final String TAG = DataThreadNetwork.class.getName();

	private static final String DEV = "com.zalralor.devpackage.";
	private static final String MODELS = "com.zalralor.models.";

	/** Data type to the model class that parses its feed. */
	private static final Map<String, String> MODEL_CLASSES = new HashMap<String, String>();
	static {
		// Several types share one model class. A type missing here fails every fetch of it with
		// IllegalArgumentException, reported through onCacheError.
		MODEL_CLASSES.put( AppSections.HOME, DEV + "home.HomeModel" );
		MODEL_CLASSES.put( AppSections.MUSIC, DEV + "music.MusicModel" );
		MODEL_CLASSES.put( AppSections.MUSIC_DETAIL, DEV + "music.MusicModel" );
		MODEL_CLASSES.put( "GeoFencing", DEV + "geofencing.GeoFencingModel" );
		MODEL_CLASSES.put( AppSections.STORE, MODELS + "StoreModel" );
		MODEL_CLASSES.put( AppSections.INAPPPURCHASELIST, MODELS + "InAppPurchaseListModel" );
		MODEL_CLASSES.put( AppSections.FAVORITES, MODELS + "FavoritesModel" );
		MODEL_CLASSES.put( AppSections.SEARCH_RESULTS, MODELS + "SearchModel" );
		MODEL_CLASSES.put( "BookBuyUrls", DEV + "items.BookBuyUrlsModel" );
		MODEL_CLASSES.put( "BookReviews", DEV + "items.BookInfoModel" );
		MODEL_CLASSES.put( "Links", MODELS + "LinksModel" );
		MODEL_CLASSES.put( AppSections.USER_ACCOUNT, DEV + "user.UserProfileModel" );
		MODEL_CLASSES.put( AppSections.USER_PROFILE, DEV + "user.UserProfileModel" );
		MODEL_CLASSES.put( AppSections.MESSAGES, DEV + "user.MessagesModel" );
		MODEL_CLASSES.put( AppSections.MESSAGE_REPLIES, DEV + "user.MessagesModel" );
		MODEL_CLASSES.put( AppSections.FRIENDS, DEV + "user.FriendsModel" );
		MODEL_CLASSES.put( AppSections.MENUS, DEV + "menus.MenusModel" );
		MODEL_CLASSES.put( AppSections.MENUS_SECTION, DEV + "menus.MenusSectionModel" );
		MODEL_CLASSES.put( AppSections.MENUS_ITEM_DETAIL, DEV + "menus.MenusItemModel" );
		MODEL_CLASSES.put( AppSections.VIDEOS, DEV + "videos.VideosModel" );
		MODEL_CLASSES.put( AppSections.VIDEOS_DETAIL, DEV + "videos.VideosModel" );
		MODEL_CLASSES.put( AppSections.LOCATIONS, DEV + "locations.LocationsModel" );
		MODEL_CLASSES.put( AppSections.LOCATIONS_DETAIL, DEV + "locations.LocationsModel" );
		MODEL_CLASSES.put( AppSections.TOP_USERS, DEV + "topusers.TopUsersModel" );
		MODEL_CLASSES.put( AppSections.RECENT_ACTIVITY, DEV + "recentactivity.RecentActivityModel" );
		MODEL_CLASSES.put( AppSections.FAN_WALL, DEV + "fanwall.CommentsModel" );
		MODEL_CLASSES.put( "Comments", DEV + "fanwall.CommentsModel" );
		MODEL_CLASSES.put( AppSections.FEATURES, DEV + "features.FeaturesModel" );
		MODEL_CLASSES.put( AppSections.FEATURES_DETAIL, DEV + "features.FeaturesModel" );
		MODEL_CLASSES.put( AppSections.CATEGORIES, DEV + "categories.CategoriesModel" );
		MODEL_CLASSES.put( "Items", DEV + "items.ItemsModel" );
		MODEL_CLASSES.put( AppSections.ITEMS_DETAIL, DEV + "items.ItemsModel" );
		MODEL_CLASSES.put( AppSections.TOUR, DEV + "events.EventModel" );
		MODEL_CLASSES.put( AppSections.SESSIONS, DEV + "events.EventModel" );
		MODEL_CLASSES.put( AppSections.TOUR_DETAIL, DEV + "events.EventDetailModel" );
		MODEL_CLASSES.put( AppSections.SESSIONS_DETAIL, DEV + "events.EventDetailModel" );
		MODEL_CLASSES.put( "TourGoingUsers", DEV + "events.EventGoingUsersModel" );
		MODEL_CLASSES.put( "EventPhotos", DEV + "events.EventPhotosModel" );
		MODEL_CLASSES.put( AppSections.ATTENDEES, DEV + "attendees.AttendeesModel" );
		MODEL_CLASSES.put( AppSections.DISCOGRAPHY, DEV + "music.DiscographyModel" );
		MODEL_CLASSES.put( "DiscographyDetailActivity", DEV + "music.DiscographyModel" );
		MODEL_CLASSES.put( AppSections.NEWS, DEV + "news.NewsModel" );
		MODEL_CLASSES.put( AppSections.NEWS_DETAIL, DEV + "news.NewsModel" );
		MODEL_CLASSES.put( AppSections.TWITTER_DETAIL, DEV + "news.NewsModel" );
		MODEL_CLASSES.put( AppSections.INTERACTIVE_MAP, DEV + "interactivemap.InteractiveMapModel" );
		MODEL_CLASSES.put( AppSections.POLLS, DEV + "polls.PollsModel" );
		MODEL_CLASSES.put( AppSections.POLL_DETAIL, DEV + "polls.PollsModel" );
		MODEL_CLASSES.put( AppSections.ROSTER, DEV + "sports.AthleteModel" );
		MODEL_CLASSES.put( AppSections.PHOTOS, DEV + "photos.PhotosModel" );
		MODEL_CLASSES.put( AppSections.PHOTOCARDS, DEV + "photos.PhotocardsModel" );
		// the offline download names a category's item feed by its section controller
		MODEL_CLASSES.put( "NewsViewController", DEV + "news.NewsModel" );
		MODEL_CLASSES.put( "MusicViewController", DEV + "music.MusicModel" );
		MODEL_CLASSES.put( "DiscViewController", DEV + "music.DiscographyModel" );
		MODEL_CLASSES.put( "PhotosViewController", DEV + "photos.PhotosModel" );
		MODEL_CLASSES.put( "VideosViewController", DEV + "videos.VideosModel" );
		MODEL_CLASSES.put( "TourBusViewController", DEV + "events.EventModel" );
		MODEL_CLASSES.put( "SessionsViewController", DEV + "events.EventModel" );
		MODEL_CLASSES.put( "LocationsViewController", DEV + "locations.LocationsModel" );
		MODEL_CLASSES.put( "FeaturesViewController", DEV + "features.FeaturesModel" );
		MODEL_CLASSES.put( "AttendeesViewController", DEV + "attendees.AttendeesModel" );
	}

	private OnNetworkDataListener listener;
	private Integer key;
	private String url;
	private String type;
	private Object arg;

	public DataThreadNetwork( String url, String type, OnNetworkDataListener listener, Integer key, Object arg ) {
		// Named after the data type, so the thread can be told apart while running.
		super( Strings.build( new String[]{ TAG, "->", type } ) );
		this.key = key;
		this.listener = listener;
		this.url = url;
		this.type = type;
		this.arg = arg;
	}//constructor: DataThreadNetwork


	@Override
	public void run() {
		try {
			Object model = newModel( type, url );
			// An empty model is a failure unless it forces data-ready; the throw comes before the
			// save, so an empty feed never replaces the copy on disk.
			if( model instanceof AbstractDataRowModel && ( (AbstractDataRowModel) model ).getCount() == 0
					&& !( (AbstractDataRowModel) model ).isDataReadyForced() ) {
				throw new Exception( DataAccess.ZERO_RECORDS );
			}
			// Saved under the name isOnDisk and DataThreadDisk look for.
			FileSystemAccessor.get().putObjectToFile( String.valueOf( key ), model );
			// Runs on this worker thread, not the UI thread.
			listener.onCacheReady( model, key, url, type, arg );
		} catch( Exception ex ) {
			// Every failure ends here, the save's included; if onCacheReady itself throws,
			// onCacheError is also called for the same fetch.
			listener.onCacheError( ex, key, url, type, arg );
		}
	}//method: run


	private static Object newModel( String type, String url ) throws Exception {
		String className = MODEL_CLASSES.get( type );
		if( className == null ) throw new IllegalArgumentException( Strings.build( "No model for data type ", type ) );
		try {
			// Each model needs a public constructor taking the URL String; a missing class or
			// constructor is reported like any other fetch error.
			return Class.forName( className ).getConstructor( String.class ).newInstance( url );
		} catch( java.lang.reflect.InvocationTargetException e ) {
			Throwable cause = e.getCause();
			// Unwraps so the listener sees the constructor's own exception; a cause that is an
			// Error stays wrapped.
			throw cause instanceof Exception ? (Exception) cause : e;
		}
	}//method: new model

}//class: DataThreadNetwork
