package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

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

	private static Activity loginActivity;
	private static String lastComposedText = "";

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
		if( requestCode == REQUEST_CODE && loginActivity != null ) finishLogin();
	}

	private static void finishLogin() {
		Activity activity = loginActivity;
		loginActivity = null;
		boolean loggedIn = getSession() != null;
		PreferenceManager.get().setBoolean( PreferenceManager.IS_LOGGEDIN_TWITTER, loggedIn );
		if( loggedIn ) GATrackingHelper.trackTwitterLogin();
		if( activity instanceof TwitterLoginInterface ) {
			if( loggedIn ) ( (TwitterLoginInterface) activity ).onTwitterLoginSuccess();
			else ( (TwitterLoginInterface) activity ).onTwitterLoginFailure();
		}
	}//method: finish login

	public static void logoutTwitter( Activity activity ) {
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		PreferenceManager prefMan = PreferenceManager.get();
		prefMan.setBoolean( PreferenceManager.IS_LOGGEDIN_TWITTER, false );
		prefMan.remove( PreferenceManager.Preferences.TWITTER_USERNAME );
		prefMan.remove( PreferenceManager.Preferences.TWITTER_PASS );
		GATrackingHelper.trackTwitterLogout();
		if( activity instanceof TwitterLogoutInterface ) ( (TwitterLogoutInterface) activity ).onTwitterLogoutSuccess();
	}//method: logout twitter

	/**
	 * The SDK offers no followers list to this app, so the list is there only while logged in,
	 * and empty.
	 */
	public static void getTwitterFollowers( TwitterGetFollowersInterface listener ) {
		if( getSession() == null ) listener.onTwitterGetFollowersFailure();
		else listener.onTwitterGetFollowersSuccess( new ArrayList<DataRow>() );
	}

	/** Tweets "body url" through the composer when signed in, else through the web intent. */
	public static void share( Activity activity, String body, String title, Bitmap image, String url ) {
		lastComposedText = Strings.build( Utils.isEmpty( body ) ? title : body, " ", url == null ? "" : url ).trim();
		TwitterSession session = getSession();
		Intent intent;
		if( session != null ) {
			intent = new ComposerActivity.Builder( activity ).session( session ).text( lastComposedText ).createIntent();
		} else {
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( TWEET_URL ).buildUpon().appendQueryParameter( "text", lastComposedText ).build() );
		}
		activity.startActivity( intent );
	}//method: share

	/** A tweet the composer posted: the activity hears its id with the text that was composed. */
	public static void showTweet( Long id, Activity activity ) {
		if( activity instanceof GetComposedTweetInterface ) {
			( (GetComposedTweetInterface) activity ).onGetComposedTweetSuccess( id, lastComposedText );
		}
	}

}//class: TwitterHelper
