package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Twitter through the Twitter SDK: the user counts as logged in while the SDK holds an active
 * session (kept in pref "isLoggedInTwitter"), tweets go through the SDK's composer, or the web
 * intent when nobody is signed in.
 */
public class TwitterHelper {

	public static final String TAG = TwitterHelper.class.getName();

	/** The request code the SDK's sign-in answers with. */
	public static final int REQUEST_CODE = 140;

	private static final String TWEET_URL = "https://twitter.com/intent/tweet";
	private static final String API_URL = "https://api.twitter.com";

	/**
	 * The activity a login answers to. It is cleared before any callback, so each login is
	 * answered at most once.
	 */
	private static Activity loginActivity;

	public interface TwitterLoginInterface {
		void onTwitterLoginSuccess();
		void onTwitterLoginFailure();
	}

	public interface TwitterLogoutInterface {
		void onTwitterLogoutSuccess();
		void onTwitterLogoutFailure();
	}

	public interface TwitterGetFollowersInterface {
		void onTwitterGetFollowersSuccess( ArrayList<DataRow> followers );
		void onTwitterGetFollowersFailure();
	}

	public interface GetComposedTweetInterface {
		void onGetComposedTweetSuccess( long id, String text );
	}


	private static TwitterSession getSession() {
		return TwitterCore.getInstance().getSessionManager().getActiveSession();
	}

	/** Logs in with the SDK's session; the activity hears the outcome when it is a TwitterLoginInterface. */
	public static void loginTwitter( Activity activity ) {
		loginActivity = activity;
		finishLogin();
	}

	/** The SDK's sign-in result (request 140) completes a login. */
	public static void proceedTwitterOperation( int requestCode, int resultCode, Intent data ) {
		// Ignored unless a login is pending. resultCode and data are not read; only the session
		// decides the outcome.
		if( requestCode == REQUEST_CODE && loginActivity != null ) finishLogin();
	}

	private static void finishLogin() {
		Activity activity = loginActivity;
		// Cleared first, so a repeated result cannot answer the same activity twice.
		loginActivity = null;
		TwitterSession session = getSession();
		boolean loggedIn = session != null;
		// Written on failure too, so a true left by an earlier login is overwritten.
		PreferenceManager.get().setBoolean( PreferenceManager.IS_LOGGEDIN_TWITTER, loggedIn );
		if( loggedIn ) {
			// the app's server acts for the user (friend invites) with the session's OAuth token and secret
			TwitterAuthToken token = session.getAuthToken();
			// Without a token, empty strings are stored rather than the keys being removed.
			PreferenceManager.get().setString( PreferenceManager.Preferences.TWITTER_USERNAME, token == null ? "" : token.token );
			PreferenceManager.get().setString( PreferenceManager.Preferences.TWITTER_PASS, token == null ? "" : token.secret );
		}
		if( loggedIn ) GATrackingHelper.trackTwitterLogin();
		if( activity instanceof TwitterLoginInterface ) {
			if( loggedIn ) ( (TwitterLoginInterface) activity ).onTwitterLoginSuccess();
			else ( (TwitterLoginInterface) activity ).onTwitterLoginFailure();
		}
	}//method: finish login

	public static void logoutTwitter( Activity activity ) {
		// The SDK session, the flag, the token and the secret are cleared together. The activity
		// always hears success.
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		PreferenceManager prefMan = PreferenceManager.get();
		prefMan.setBoolean( PreferenceManager.IS_LOGGEDIN_TWITTER, false );
		prefMan.remove( PreferenceManager.Preferences.TWITTER_USERNAME );
		prefMan.remove( PreferenceManager.Preferences.TWITTER_PASS );
		GATrackingHelper.trackTwitterLogout();
		if( activity instanceof TwitterLogoutInterface ) ( (TwitterLogoutInterface) activity ).onTwitterLogoutSuccess();
	}//method: logout twitter

	/**
	 * The signed-in user's followers from the Twitter API (followers/list: id, name, profile_image_url), read on a
	 * worker thread; the twitter.api.url setting points it at another server.
	 */
	public static void getTwitterFollowers( final TwitterGetFollowersInterface listener ) {
		final TwitterSession session = getSession();
		if( session == null ) {
			// Without a session, failure arrives on the caller's thread. Otherwise both outcomes
			// arrive on the worker thread, not the main thread.
			listener.onTwitterGetFollowersFailure();
			return;
		}
		ThreadFactory.newThread( new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the single response the API returns; no cursor in it is followed.
					JSONArray users = apiGet( Strings.build( "/1.1/followers/list.json?user_id=", String.valueOf( session.getUserId() ) ) ).getJSONArray( "users" );
					ArrayList<DataRow> followers = new ArrayList<DataRow>();
					for( int i = 0; i < users.length(); i++ ) {
						JSONObject user = users.getJSONObject( i );
						// The id is the string form, id_str. A missing profile_image_url becomes
						// "".
						followers.add( new DataRow( Arrays.asList( "id", "name", "profile_image_url" ),
								Arrays.asList( user.getString( "id_str" ), user.getString( "name" ), user.optString( "profile_image_url" ) ) ) );
					}
					listener.onTwitterGetFollowersSuccess( followers );
				} catch( Exception e ) {
					L.e( TAG, "", e );
					listener.onTwitterGetFollowersFailure();
				}
			}
		}, Strings.build( TAG, "->", "getTwitterFollowers()" ) ).start();
	}

	/** A GET of the Twitter API (the twitter.api.url setting points it at another server), on the calling thread. */
	private static JSONObject apiGet( String pathAndQuery ) throws Exception {
		// A JVM system property, not the app's config; when it is unset, the public API host is
		// used. A response that is not a JSON object throws.
		return new JSONObject( HttpClient.get().makeHttpGetRequestGetString( Strings.build( System.getProperty( "twitter.api.url", API_URL ), pathAndQuery ) ) );
	}

	/** Tweets "body url" through the composer when signed in, else through the web intent. */
	public static void share( Activity activity, String body, String title, Bitmap image, String url ) {
		// body wins over title when it is not blank. The url goes after a space, and the ends are
		// trimmed: body "Hi" with a null url gives "Hi".
		String text = Strings.build( Utils.isEmpty( body ) ? title : body, " ", url == null ? "" : url ).trim();
		TwitterSession session = getSession();
		Intent intent;
		if( session != null ) {
			intent = new ComposerActivity.Builder( activity ).session( session ).text( text ).createIntent();
		} else {
			// appendQueryParameter encodes the text for the URL.
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( TWEET_URL ).buildUpon().appendQueryParameter( "text", text ).build() );
		}
		activity.startActivity( intent );
	}//method: share

	/** A tweet the composer posted, read back from the Twitter API (statuses/show) on a worker thread: the activity hears its id and text. */
	public static void showTweet( final Long id, final Activity activity ) {
		// Does nothing unless the activity can hear the result. Failures are only logged, so the
		// activity then hears nothing.
		if( !( activity instanceof GetComposedTweetInterface ) ) return;
		ThreadFactory.newThread( new Runnable() {
			@Override
			public void run() {
				try {
					final String text = apiGet( Strings.build( "/1.1/statuses/show.json?id=", String.valueOf( id ) ) ).getString( "text" );
					// Delivered on the activity's UI thread.
					activity.runOnUiThread( () -> ( (GetComposedTweetInterface) activity ).onGetComposedTweetSuccess( id, text ) );
				} catch( Exception e ) {
					L.e( TAG, "", e );
				}
			}
		}, Strings.build( TAG, "->", "showTweet()" ) ).start();
	}

}//class: TwitterHelper
