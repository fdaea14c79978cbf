/*
 * Gathers the keys the app uses to read its configuration, nearly all of them Android string
 * resource IDs from the generated R class rather than the text itself. Callers turn a key into its
 * text through Context.getString, as ConfigHelper does when it resolves the dynamic config path
 * and appends it to Urls.baseSSLUrl. Nested interfaces group the keys into theme colors,
 * background images, data rows and remote endpoints, and only Urls also holds real String values.
 * Every value is a static constant, so the interface keeps no state and needs no order of calls.
 */
package com.zalralor.config;

import net.manageapps.app_95125.R;

/**
 * Fields declared in an interface are implicitly public, static and final, and nested interfaces
 * are implicitly static, so the explicit modifiers throughout change nothing; the type only holds
 * constants and cannot be instantiated directly.
 */
public interface ConfigConsts {

	/**
	 * One declaration gives several names the int type, and each value is the ID of a string
	 * resource: getString(ConfigConsts.URL) yields the text of K_URL, not the int itself. APP_NAME
	 * points at the K_ARTIST_NAME resource, so the app name text is edited in that resource.
	 * Removing or renaming any referenced resource removes its R field and stops this file from
	 * compiling.
	 */
	public static final int WIDTH = R.string.K_WIDTH,
	
		URL = R.string.K_URL,
		
		/** App Name */
		APP_NAME = R.string.K_ARTIST_NAME;
		
	
	/** For mobile theme */
	public static interface ThemeColors {
		
		
		/** color of the header bg */
		public static final int HEADER_BG = R.string.K_HEADER_BG_COLOR,
		
			/** color of the header text */
			HEADER_TITLE = R.string.K_HEADER_TITLE_COLOR,
			
			/** color of the header subtitle text */
			HEADER_SUBTITLE = R.string.K_HEADER_SUBTITLE_COLOR,
			
			/** color of the navigation bar bg */
			NAVIGATION_BG = R.string.K_NAVIGATION_BAR_BG_COLOR,
			
			/** color of the navigation bar text */
			NAVIGATION_TITLE = R.string.K_NAVIGATION_BAR_TITLE_COLOR,
			
			/** color of the navigation bar icon */
			NAVIGATION_ICON = R.string.K_NAVIGATION_BAR_ICON_COLOR,
			
			/** color of the background */
			CONTENT_BG = R.string.K_CONTENT_BG_COLOR,
			
			/** color of the content title */
			CONTENT_TITLE = R.string.K_CONTENT_TITLE_COLOR,
			
			/** color of the delimeter */
			DELIMITER = R.string.K_DELIMITER_COLOR,
			
			/** color of the main text */
			CONTENT_TEXT_MAIN = R.string.K_CONTENT_TEXT_MAIN_COLOR,
			
			/** color of the additional text */
			CONTENT_TEXT_ADDITIONAL = R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR,
			
			COMMENT_BAR_BG = R.string.K_COMMENT_BAR_BG_COLOR,
			COMMENT_BAR_ICON = R.string.K_COMMENT_BAR_ICON_COLOR,
			COMMENT_BAR_DIVIDER = R.string.K_COMMENT_BAR_DIVIDER_COLOR,
			COMMENT_BAR_TEXT = R.string.K_COMMENT_BAR_TEXT_COLOR,
			LIST_ITEM_PRESSED = R.string.K_LIST_ITEM_PRESSED_COLOR,
			ACCENT_TEXT = R.string.K_ACCENT_TEXT_COLOR,
			
			ACTION_PANEL_ICON = R.string.K_ACTION_PANEL_ICON_COLOR,
			TAB_ACTIVE_BG = R.string.K_TAB_ACTIVE_BG_COLOR,
			TAB_ACTIVE_TITLE = R.string.K_TAB_ACTIVE_TITLE_COLOR,
			TAB_INACTIVE_BG = R.string.K_TAB_INACTIVE_BG_COLOR,
			TAB_INACTIVE_TITLE = R.string.K_TAB_INACTIVE_TITLE_COLOR, 
			
			/** color of the content icon */
			CONTENT_ICON = R.string.K_CONTENT_ICON_COLOR;
			
	}
	

	/** Background image keys */
	public static interface BackgroundImages {
		
		/** grid background */
		public static final int GRID = R.string.K_GRID_BG,
				
				LAUNCHER_BG = R.string.K_LAUNCHER_BG;
				
	}
				
	
	/** Data row keys */
	public static interface DataRows {
		
		/**
		 * These are also resource IDs, so code that needs the key text must first resolve it
		 * through getString; the int itself is not the key. Several names differ from their
		 * resources, for example THEME maps to K_THEME_DATA, TABS to K_TAB_DATA and IA_PURCHASE to
		 * K_IA_PURCHASE_ANDROID, so look each one up by the resource name on the right.
		 */
		public static final int FACEBOOK = R.string.K_FACEBOOK,
		
				THEME = R.string.K_THEME_DATA,
				
				SLIDESHOW = R.string.K_SLIDESHOW,
				
				TABS = R.string.K_TAB_DATA,
				
				LAUNCHER = R.string.K_LAUNCHER_DATA,
				
				/** Data for ads */
				AD = R.string.K_AD_DATA,
		
				PHOTO_GRID_COLUMNS = R.string.K_PHOTO_GRID_COLUMNS,
				
				PHOTO_GRID_SIZE = R.string.K_PHOTO_GRID_SIZE,
				
				MAILING_LIST = R.string.K_MAILING_LIST,
				
				IA_PURCHASE = R.string.K_IA_PURCHASE_ANDROID;
	}
	
	/**
	 * Layout, provider and feature keys declared at the top level of the interface, beside the
	 * nested groups. Unlike most keys, several of these map to resources without the K_ prefix,
	 * such as TAB_BUTTON_IMAGE_URL, CATEGORY_ID, BUTTON_WIDTH, FONT and INSET_TOP, so a search for
	 * K_ names alone will miss them. PROVIDER_SITE_ID points at K_PROVIDER_SIDE_IDENTIFIER, whose
	 * spelling differs from the constant's name.
	 */
	public static final int TAB_CONTROLLER = R.string.K_TAB_CONTROLLER,
	
		TAB_DISPLAY_NAME = R.string.K_TAB_DISPLAY_NAME,	
	
		TAB_BUTTON_IMAGE_URL = R.string.TAB_BUTTON_IMAGE_URL,
		
		TAB_BUTTON_OVERLAY_RGBA = R.string.TAB_BUTTON_OVERLAY_RGBA,
		
		TAB_ICON_IMAGE_URL = R.string.TAB_ICON_IMAGE_URL,
		
		TAB_ICON_TEXT_RGBA = R.string.TAB_ICON_TEXT_RGBA,
		
		CATEGORY_ID = R.string.CATEGORY_ID,

		BUTTON_WIDTH = R.string.BUTTON_WIDTH,
		
		BUTTON_MARGIN_X = R.string.BUTTON_MARGIN_X,
		
		BUTTON_MARGIN_Y = R.string.BUTTON_MARGIN_Y,
		
		ICON_WIDTH = R.string.ICON_WIDTH,
		
		ICON_TEXT = R.string.ICON_TEXT,
		
		ICON_HEIGHT = R.string.ICON_HEIGHT,
		
		COLUMNS = R.string.COLUMNS,
		
		BUTTON_HEIGHT = R.string.BUTTON_HEIGHT,
		
		ROWS = R.string.ROWS,
		
		/** off line mode */
		OFFLINE_MODE = R.string.K_OFFLINE_MODE,

		PROVIDER = R.string.K_PROVIDER,

		SHOWS_CELL_STYLE = R.string.K_SHOWS_CELL_STYLE,

		IMAGE_EVENT_TABLE_VIEW_CELL = R.string.K_IMAGE_EVENT_TABLE_VIEW_CELL,

		MAX_COMMENT_POINTS = R.string.K_MAX_COMMENT_POINTS,

		FACEBOOK_APP_ID = R.string.K_FACEBOOK_APP_ID,

		FACEBOOK_APP_LINK_URL = R.string.K_FACEBOOK_APP_LINK_URL,

		/** Android force update settings */
		ANDROID_UPDATE_CHECK = R.string.K_ANDROID_UPDATE_CHECK,

		TRANSITION_STYLE = R.string.K_TRANSITION_STYLE,

		TRANSITION_DURATION = R.string.K_TRANSITION_DURATION,

		IDLE_DURATION = R.string.K_IDLE_DURATION,

		BACKGROUND_IMAGES = R.string.K_BACKGROUND_IMAGES,

		/** Bio image */
		BIO_IMAGE = R.string.K_BIO_IMG,

		ITEM_VIEW_DEFAULT = R.string.K_ITEM_VIEW_DEFAULT,

		HOME_VIEW_STYLE = R.string.K_HOME_VIEW_STYLE,

		HOME_GALLERY_STYLE = R.string.K_HOME_GALLERY_STYLE,

		FONT = R.string.FONT,

		GRID_BACK_RGBA = R.string.GRID_BACK_RGBA,

		INSET_TOP = R.string.INSET_TOP,

		INSET_BOTTOM = R.string.INSET_BOTTOM,

		HAS_MOZES = R.string.K_HAS_MOZES,

		HAS_GENRE = R.string.K_HAS_GENRE_LIST,

		CUSTOM_MESSAGE = R.string.K_CUSTOM_MESSAGE,

		CROWD_PIX_ACCOUNT_NUMBER = R.string.K_CROWD_PIX_ACCOUNT_NUMBER,

		CROWD_PIX_SHOW_NAME = R.string.K_CROWD_PIX_SHOW_NAME,

		CROWD_PIX_CLIENT_NAME = R.string.K_CROWD_PIX_CLIENT_NAME,

		CROWD_PIX_NOTIFICATIONS_TITLE = R.string.K_CROWD_PIX_NOTIFICATIONS_TITLE,
		
		CROWD_PIX_CONTENT_SERVER = R.string.K_CROWD_PIX_CONTENT_SERVER,

		NEWS_LIST_TYPE = R.string.K_NEWS_LIST_TYPE,

		LOCATION_VIEW_DEFAULT = R.string.K_LOCATION_VIEW_DEFAULT,

		/** Provider cert type */
		CERT_TYPE = R.string.K_CERT_TYPE,

		/** Product */
		PRODUCT = R.string.K_PRODUCT,

		/** Provider site id */
		PROVIDER_SITE_ID = R.string.K_PROVIDER_SIDE_IDENTIFIER,

		COPYRIGHT = R.string.K_COPYRIGHT,

		TERM = R.string.K_TERM,

		/** Bio info */
		BIO = R.string.K_BIO;

	
	/** Application generic urls */
	public static interface Urls {
		
		/**
		 * These three are real Strings, not resource IDs. baseUrl and baseSSLUrl read the JVM
		 * system property app.baseUrl once, when Urls is first initialized, and use their own
		 * defaults only when that property is unset; both read the same property, so setting it
		 * gives both fields the same value. Later changes to the property do not reach these
		 * fields. domain is a fixed literal and does not follow the property.
		 */
		public static final String baseUrl = System.getProperty("app.baseUrl", "http://zalralor.com"),
		
			baseSSLUrl = System.getProperty("app.baseUrl", "https://zalralor.com"),
			
			domain = "zalralor.com";
			
		/**
		 * Endpoint keys, again string resource IDs rather than URLs. ConfigHelper reads the
		 * dynamic_config_url resource directly instead of through dynamicConfigUrl, which holds
		 * the same int, and appends its text to baseSSLUrl before the app and device segments.
		 * Several names differ from their resources, for example userProfileUrl maps to
		 * profile_url, newsUrl to news_page_url and checkinUrl to checkin_checkin_url, so resolve
		 * each by the resource name on the right.
		 */
		public static final int dynamicConfigUrl = R.string.dynamic_config_url,

			extrasFlux = R.string.extras_flux,
			
			featuresUrl = R.string.features_url,
			
			userProfileUrl = R.string.profile_url,

			storeUrl = R.string.store_url,

			itemsDetailUrl = R.string.items_detail_url,
			
			itemsUrl = R.string.items_url,
			
			mailingListPostUrl = R.string.mailing_list_post_url,
			
			/** list of app categories */
			categoriesUrl = R.string.categories_url,
			
			inAppPurchaseUrl = R.string.inapppurchase_url,
			
			submitEmailUrl = R.string.submit_email_url,
			
			locationsUrl = R.string.locations_url,

			locationsDetailUrl = R.string.locations_detail_url,
			
			photosDetailUrl = R.string.photos_detail_url,
			

			topUsersUrl = R.string.top_users_url,
			
			newsDetailUrl = R.string.news_detail_url,
			
			toursDetailUrl = R.string.tours_detail_url,
			
			userProfileUpdateUrl = R.string.profile_update_url,
			
			userProfileSocialUpdateUrl = R.string.profile_social_url,
			
			sportsGameDetailUrl = R.string.sports_game_detail_url,
			
			locationLoggerUrl = R.string.location_logger_url,
			
			trackUrl = R.string.track_url,
			
			trackLoggerUrl = R.string.track_logger_url,
			
			statusPostUrl = R.string.status_post_url,

			commentsUrl = R.string.comments_url,

			likesUrl = R.string.likes_url,

			postGoingUrl = R.string.post_going_url,

			removeGoingUrl = R.string.remove_going_url,

			attendeesUrl = R.string.attendees_url,
			
			musicAutoplayUrl = R.string.music_autoplay_url,
			
			videoPlaysUrl = R.string.videos_play_url,

			userAccountUrl = R.string.account_url,
			
			facebookLogoutUrl = R.string.facebook_logout_url,
			
			flagsImgUrl = R.string.flags_img_url,

			messagesDeletetUrl = R.string.messages_delete_url,
			
			friendsDeleteUrl = R.string.friends_delete_url,
			
			friendsAddUrl = R.string.friends_add_url,
			
			friendsUnblockUrl = R.string.friends_unblock_url,
			
			friendsFollowingListUrl = R.string.friends_following_url,
			
			friendsFollowersListUrl = R.string.friends_followers_url,
			
			friendsBlockedListUrl = R.string.friends_blocked_url,
			
			friendsBlockUrl = R.string.friends_block_url,

			friendsInviteUrl = R.string.friends_invite_url,

			socialAccountUrl = R.string.social_account_url,
			
			messagesPostUrl = R.string.messages_post_url,

			messagesGetUrl = R.string.messages_get_url,

			postShowPhotoUrl = R.string.post_show_photos_url,

			showPhotosUrl = R.string.show_photos_url,
			
			commentsPostUrl = R.string.comments_post_url,

			commentsDeleteUrl = R.string.comments_delete_url,
			
			myCommentsUrl = R.string.my_comments_url,
			
			pushServiceSaveUrl = R.string.push_service_save_url,

			pushServiceDeleteUrl = R.string.push_service_delete_url,

			flagCommentUrl = R.string.flag_comment_url,
			
			pollsUrl = R.string.polls_url,
			
			pollsPostUrl = R.string.polls_post_url,
			
			pollsDetailUrl = R.string.polls_detail_url,

			shareUrl = R.string.share_url, 
			
			interactiveMapUrl = R.string.interactive_map_url,

			athleteDetailUrl = R.string.athlete_detail_url,

			checkinUrl = R.string.checkin_checkin_url,

			checkinLocationsUrl = R.string.checkin_locations_url,

			foursquareLoginUrl = R.string.foursquare_login_url,

			foursquareVerifyUrl = R.string.foursquare_verify_url,

			discographyUrl = R.string.discography_url,

			discographyDetailUrl = R.string.discography_detail_url,
			
			twitterUrl = R.string.twitter_url,
			
			myToursUrl = R.string.my_tours_url,
			
			toursUrl = R.string.tours_url,

			toursGoingUsersUrl = R.string.tours_going_users_url,
			
			menusUrl = R.string.menus_url,

			recentActivityUrl = R.string.recent_activity_url,
			
			geoFencingUrl = R.string.geofencing_url,
			
			sportsStandingsUrl = R.string.sports_standings_url,
			
			sportsScheduleUrl = R.string.sports_schedule_url,
			
			favoritesUrl = R.string.favorites_url,
			
			rosterUrl = R.string.roster_url,
			
			bandUrl = R.string.band_url,
			
			linksUrl = R.string.links_url,
			
			videosDetailUrl = R.string.videos_detail_url,
			
			videosUrl = R.string.videos_url,
			
			searchUrl = R.string.search_url,
			
			newsUrl = R.string.news_page_url,
			
			musicDetailUrl = R.string.music_detail_url,
			
			musicUrl = R.string.music_url,
			
			photosUrl = R.string.photos_url,
			
			homePicturesUrl = R.string.home_pictures_url,
			
			photocardsGalleryUrl = R.string.photocards_gallery_url,
			
			photocardsUrl = R.string.photocards_url,
			
			featuresDetailUrl = R.string.features_detail_url,

			applicationImageUrl = R.string.application_image_url;
			
	}
}
