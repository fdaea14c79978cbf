/*
 * Shows a piece of activated content, or a URI handed over from a card, in a WebView, and lets the
 * loaded page call native code by navigating to sonicnotify: URLs. The WebViewClient intercepts
 * every navigation. For an action URL whose current page has the origin recorded in
 * mContentOrigin, it splits the URL into a path and a query map, URL-decodes and then
 * Base64-decodes the json parameter, and dispatches to a handler. A handler may start another app,
 * read or write a private SharedPreferences store, open a chooser dialog, take a photo or toggle
 * the camera torch. Results go back to the page by loading javascript: URLs that call a function
 * the page named. The launch intent saved in onCreate is handled in onResume, later ones in
 * onNewIntent, and heard signal codes are passed to the page's didHearCode while the receiver is
 * registered.
 */
package com.aldavio.sdk.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.internal.helpers.Base64;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalAudioCodeHeard;
import com.aldavio.sdk.core.objects.SignalCodeHeard;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.SignalUIActivityClient;
import com.aldavio.sdk.ui.internal.SignalResources;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Default web view activity for displaying content.
 * 
 * Contains WebView logic for SONIC_ACTIONs.
 */
public class SignalContentWebViewActivity extends Activity implements
		SignalUIActivityClient {
	/**
	 * Resource names rather than Android ids: each is turned into a view or layout id at run time
	 * through SignalResources, and onCreate confirms they all exist before inflating.
	 */
	private static final String ID_WEB_VIEW = "signal_content_web_view",
			ID_TITLE = "signal_content_web_title",
			LAYOUT_VIEWER = "signal_content_web_view_layout",
			ID_LOADING_LAYOUT = "signal_content_loading_layout",
			ID_LOADING_PROGRESSBAR = "signal_content_loading_progressbar";

	/**
	 * PREFS_WEB_STORAGE names the private SharedPreferences file behind the page's
	 * saveKeyAndValue, getValueForKey and removeValueForKey actions.
	 */
	private static final String TAG = "SonicContentWebViewActivity",
			PREFS_WEB_STORAGE = ".sonic.web.storage";

	/**
	 * Keys into mWebDialogBundle; title and values are also the field names read from the
	 * actionsheet JSON.
	 */
	private static final String DIALOG_WEB_TITLE = "title",
			DIALOG_WEB_VALUES = "values", DIALOG_WEB_CALLBACKS = "callbacks";

	/**
	 * Passed to startActivityForResult by captureImage and matched in onActivityResult, which only
	 * logs results carrying any other request code.
	 */
	private static final int REQUEST_CODE_CAMERA = 876554;

	/**
	 * One dialog id shared by showDialog, onCreateDialog and removeDialog for the page-defined
	 * action sheet.
	 */
	private static final int DIALOG_WEB_ID = 98765;

	/**
	 * Read from the intent extra in handleIntent, then used for the TITLE and URL fields and
	 * passed to customActionOnContent.
	 */
	private SignalActivation content;
	private WebView mWebView;
	private Camera mWebCamera;
	/**
	 * True while the torch is lit; toggleFlashlight flips it and onDestroy resets it.
	 */
	private boolean mWebFlashlightOn;
	/**
	 * Set by the takePicture or tweetPic action just before the camera starts; onActivityResult
	 * checks the tweet first, then the callback.
	 */
	private String mWebPendingCallback, mWebPendingTweet;
	private SharedPreferences mWebStorage;
	/**
	 * Carries title, labels and per-item callbacks from handleActionActionSheet to onCreateDialog
	 * and the selection handler; cleared after a selection, kept on cancel.
	 */
	private Bundle mWebDialogBundle;
	/**
	 * With mRedirect, decides whether onPageFinished counts a load as complete: a link followed
	 * while a page is still loading sets mRedirect, so the interrupted page's finish is not
	 * counted.
	 */
	private boolean mLoadingFinished = true;
	private boolean mRedirect = false;
	private Handler mWebHandler = new Handler();
	/**
	 * Launch intent saved by onCreate and handled in onResume; handleIntent nulls it, so it is
	 * processed once.
	 */
	private Intent mUnhandledIntent;
	/**
	 * False when the web view's width or height is WRAP_CONTENT; the title text is then never set.
	 */
	private boolean layoutParamsOkay = true;
	/**
	 * True when opened with the from-card action; finish then reports the card as closed.
	 */
	private boolean mProximityCardMode = false;
	private String mContentOrigin;

	/**
	 * Registered in handleIntent only for non-card content and unregistered in onDestroy.
	 */
	private BroadcastReceiver mSignalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mWebView != null
					&& intent.getAction().equals(
							"com.aldavio.sdk.ACTION_SIGNAL_HEARD_INTENT")) {
				SignalCodeHeard channelCode = (SignalCodeHeard) intent
						.getExtras().getSerializable(
								"com.aldavio.sdk.EXTRA_CHANNEL_CODE");
				long beaconCode = channelCode.getBeaconCode();

				long millis = -1;
				if (channelCode instanceof SignalAudioCodeHeard) {
					millis = ((SignalAudioCodeHeard) channelCode)
							.getTimeInterval();
				}

				// Only audio codes carry a time interval, so every other code type keeps millis at
				// -1 and is not forwarded; beacon 12 heard at 3400 ms becomes
				// javascript:didHearCode('12','3400');
				if (beaconCode >= 0 && millis >= 0) {
					mWebView.loadUrl(String.format(
							"javascript:didHearCode('%s','%s');", beaconCode,
							millis));
				} else {
					Log.d(TAG,
							"Invalid beacon/time index, not passing to web view.");
				}

			}
		}
	};
	/**
	 * Intercepts every navigation: sonicnotify URLs become native actions, and all other URLs load
	 * in this same WebView while the loading flags are tracked.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		private void handleAction(WebView wv, String action,
				Map<String, String> queryParams) {
			// The json value is URL-decoded, then Base64-decoded, then parsed using the platform
			// default charset. Without a json parameter, json stays null and handlers that read it
			// throw. Every exception from decoding or from a handler is caught below and only
			// logged, so the page gets no callback.
			try {
				JSONObject json = null;
				if (queryParams.containsKey("json")) {
					byte[] json_data = Base64.decode(URLDecoder
							.decode(queryParams.get("json")));
					String jsonStr = new String(json_data);
					json = new JSONObject(jsonStr);
				}

				// Matching ignores case and includes the leading slash left by the path parsing in
				// shouldOverrideUrlLoading.
				if (action.equalsIgnoreCase("/launch")) {
					handleActionLaunch(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/email")) {
					handleActionEmail(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/logEvent")) {
					handleActionLogEvent(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/customAction")) {
					handleActionCustomEvent(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/getuuid")) {
					handleActionGetUUID(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/actionsheet")) {
					handleActionActionSheet(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/tweet")) {
					handleActionTweet(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/tweetPic")) {
					handleActionTweetPic(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/takePicture")) {
					handleActionTakePicture(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/dismissKeyboard")) {
					handleActionDismissKeyboard(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/getValueForKey")) {
					handleActionGetValue(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/saveKeyAndValue")) {
					handleActionSaveValue(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/removeValueForKey")) {
					handleActionRemoveValue(wv, queryParams, json);
				} else if (action.equalsIgnoreCase("/flash")) {
					handleActionFlash(wv, queryParams, json);
				} else {
					Log.w(TAG, "Unknown action in handleAction(): " + action);
				}
			} catch (Exception e) {
				Log.d(TAG,
						"Failed to process Sonic Action: " + action + " params ("
								+ queryParams.toString() + ")", e);
			}

		}

		private void handleActionActionSheet(WebView wv,
				Map<String, String> params, JSONObject json) throws Exception {
			String title = null;
			// Both a title and a values array are required. Each element must have title and
			// callback strings, or getString throws before mWebDialogBundle changes.
			if (json.has(DIALOG_WEB_TITLE)) {
				title = json.getString(DIALOG_WEB_TITLE);
			}

			JSONArray values = null;
			if (json.has(DIALOG_WEB_VALUES)) {
				values = json.getJSONArray(DIALOG_WEB_VALUES);
			}

			if (title == null || values == null) {
				Log.d(TAG,
						"To create an action sheet or dialog dynamically both title and values are required");
				return;
			}

			int len = values.length();
			ArrayList<String> valuesArray = new ArrayList<String>();
			ArrayList<String> callbacks = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				JSONObject obj = values.getJSONObject(i);
				valuesArray.add(obj.getString("title"));
				callbacks.add(obj.getString("callback"));
			}

			// Kept in a field because showDialog builds the dialog later in onCreateDialog, which
			// reads this bundle.
			mWebDialogBundle = new Bundle();
			mWebDialogBundle.putString(DIALOG_WEB_TITLE, title);
			mWebDialogBundle.putStringArrayList(DIALOG_WEB_VALUES, valuesArray);
			mWebDialogBundle.putStringArrayList(DIALOG_WEB_CALLBACKS, callbacks);
			showDialog(DIALOG_WEB_ID);
		}

		private void handleActionCustomEvent(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {
			// A missing tag is sent as an empty string.
			String tag = json.has("tag") ? json.getString("tag") : "";
			Signal.get().customActionOnContent(content, tag);
		}

		private void handleActionDismissKeyboard(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {
		}

		private void handleActionEmail(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {

			// Absent subject, data or to fields become empty strings; the recipient is passed as a
			// one-element array.
			String subject = json.has("subject") ? json.getString("subject")
					: "";
			String content = json.has("data") ? json.getString("data") : "";
			String toEmail = json.has("to") ? json.getString("to") : "";

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { toEmail });
			sendIntent.putExtra(Intent.EXTRA_TEXT, content);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			startActivity(sendIntent);

		}

		private void handleActionFlash(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {

			boolean flashLightAvailable = getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

			if (!flashLightAvailable) {
				Toast.makeText(SignalContentWebViewActivity.this,
						"No LED on this device", Toast.LENGTH_LONG).show();
			} else {
				long millis = 0;
				if (json.has("seconds")) {
					// Seconds become milliseconds in int arithmetic, so 5 gives 5000. Without
					// seconds, millis stays 0 and the torch keeps its new state until the next
					// toggle.
					millis = json.getInt("seconds") * 1000;
				}
				toggleFlashlight(millis);
			}
		}

		private void handleActionGetUUID(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {
			String uuid = Signal.get().getDeviceId(
					SignalContentWebViewActivity.this);
			// The page gets the device id only if it names a callback, which is called with the id
			// as its single string argument.
			String callback = json.has("callback") ? json.getString("callback")
					: null;
			if (callback == null) {
				Log.d(TAG, "Callback can not be null for getuuid");
				return;
			}

			wv.loadUrl(String.format("javascript:%s('%s');", callback, uuid));

		}

		private void handleActionGetValue(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {
			String callback = json.has("callback") ? json.getString("callback")
					: null;
			String key = json.getString("key");

			// A key never saved yields null, which String.valueOf turns into the text null, so the
			// callback receives the string 'null', not a JavaScript null.
			String value = getWebStorage().getString(key, null);

			if (callback != null) {
				wv.loadUrl(String.format("javascript:%s('%s');", callback,
						escapeJavaScriptString(String.valueOf(value))));
			}
		}

		private void handleActionLaunch(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {

			// getString throws when url is absent, so that case ends in handleAction's catch;
			// otherwise the URL goes to whichever app handles ACTION_VIEW for it.
			String url = json.getString("url");
			if (url == null) {
				Log.d(TAG, "URL is null");
				return;
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(browserIntent);
		}

		private void handleActionLogEvent(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {

			String eventName = json.has("eventName") ? json
					.getString("eventName") : "";
			String eventValue = json.has("value") ? json.getString("value")
					: "";
			// Only writes to the log; nothing reaches the page or Signal.
			Log.d(TAG, "SONIC NOTIFY : " + eventName + " - " + eventValue);
		}

		private void handleActionRemoveValue(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {
			String callback = json.has("callback") ? json.getString("callback")
					: null;
			String key = json.getString("key");

			SharedPreferences.Editor edit = getWebStorage().edit();
			edit.remove(key);
			// commit writes synchronously, so the callback, invoked with no arguments, runs after
			// the key is gone.
			edit.commit();
			if (callback != null) {
				wv.loadUrl(String.format("javascript:%s();", callback));
			}

		}

		private void handleActionSaveValue(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {
			String callback = json.has("callback") ? json.getString("callback")
					: null;
			String key = json.getString("key");
			String value = json.getString("value");

			if (value == null) {
				value = "";
			}

			SharedPreferences.Editor edit = getWebStorage().edit();
			edit.putString(key, value);
			// As with removal, the optional callback runs with no arguments after the synchronous
			// commit.
			edit.commit();
			if (callback != null) {
				wv.loadUrl(String.format("javascript:%s();", callback));
			}
		}

		private void handleActionTakePicture(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {

			// @[]/takePicture
			// {'cb':'photoTaken'}
			mWebPendingCallback = null;
			// Both pending fields are reset so that a tweet left by an earlier tweetPic cannot
			// take precedence in onActivityResult; the camera starts only when a cb name is given.
			mWebPendingTweet = null;
			if (json.has("cb")) {
				mWebPendingCallback = json.getString("cb");
				captureImage();
			}

		}

		private void handleActionTweet(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {

			// The data text serves as both subject and body, and the client starts in a new task;
			// if no client exists, findTwitterClient has already shown a toast.
			Intent intent = findTwitterClient(SignalContentWebViewActivity.this);
			if (intent != null) {
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, json.getString("data"));
				intent.putExtra(Intent.EXTRA_TEXT, json.getString("data"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		}

		private void handleActionTweetPic(WebView wv,
				Map<String, String> queryParams, JSONObject json)
				throws Exception {

			mWebPendingCallback = null;
			mWebPendingTweet = null;
			// The client is looked up before the camera starts, so no photo is taken when none is
			// installed; the text waits in mWebPendingTweet until the camera result arrives.
			Intent intent = findTwitterClient(SignalContentWebViewActivity.this);
			if (intent == null) {
				// not found client.
				return;
			}

			if (json.has("data")) {
				mWebPendingTweet = json.getString("data");
				captureImage();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!mRedirect) {
				// We do not know if we are at the end of finishing loading
				// until we are at the end of finishing of loading or when the
				// user clicks another link.
				mLoadingFinished = true;
			}
			// The loading indicator stays up for about:blank and is hidden for any other finished
			// URL.
			if (!"about:blank".equals(url)) {
				// last clear page
				hideLoading();
			}
			// Reset so the next finish is counted unless another link interrupts that load too.
			mRedirect = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Marks a load in progress, which shouldOverrideUrlLoading checks to detect a link
			// followed mid-load.
			mLoadingFinished = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d(TAG, "Error occured while loading web page: " + failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.d(TAG, "Checking url: " + url);
			try {
				// The scheme is the text before the first colon; a URL with no colon makes
				// substring throw, which is logged, and the URL then takes the normal loading path
				// below.
				String scheme = url.substring(0, url.indexOf(":"));
				if (scheme.equalsIgnoreCase("sonicnotify")) {
					// only pages from the content's own origin run actions, not pages its links lead to
					if (!originOf(view.getUrl()).equalsIgnoreCase(mContentOrigin)) {
						// Returning true without running anything drops the action; this also
						// happens while mContentOrigin is still null, because
						// equalsIgnoreCase(null) is false.
						return true;
					}
					// sonicnotify action e.g.
					// sonicnotify:/203.0.113.13/launch?json=134kfj
					int command_start = url.indexOf("?");

					// Worked example: for sonicnotify:/x/launch?json=abc, command_start is the
					// question mark, action_url_part is sonicnotify:/x/launch, its last slash
					// starts /launch, and action is /launch. With no question mark, substring(0,
					// -1) throws into the catch below, so actions need a query part.
					String action_url_part = url.substring(0, command_start);
					int start_path = action_url_part.lastIndexOf("/");

					String action = url
							.substring(start_path,
									command_start != -1 ? command_start : action_url_part
											.length());
					Log.d(TAG, "Executing SONIC ACTION: " + action);
					Map<String, String> queryParams = new HashMap<String, String>();
					// Parameters are parsed only when at least two characters follow the question
					// mark, as in ?a=b. Pairs are split on & and then on =, and a pair without =
					// makes nv[1] throw into the catch below.
					if (command_start < url.length() - 2) {
						// has parameters
						String params = url.substring(command_start + 1);
						String[] nameValuePairs = params.split("&");
						for (String nvPair : nameValuePairs) {
							String[] nv = nvPair.split("=");
							queryParams.put(nv[0], nv[1]);
						}
					}

					handleAction(view, action, queryParams);
					// The action URL itself is never loaded.
					return true;
				}
			} catch (Exception e) {
				Log.d(TAG, "Failed to parse url:", e);
			}

			if (!mLoadingFinished) {
				// Someone clicked a link or something, disable the loading
				// indicator
				mRedirect = true;
			}

			mLoadingFinished = false;
			// Every other URL is loaded here and true is returned, so links stay in this WebView
			// instead of opening another app.
			view.loadUrl(url);
			return true;
		}

	};

	private static String originOf(String url) {
		Uri uri = Uri.parse(String.valueOf(url));
		return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
	}

	/**
	 * Every character except ASCII letters, digits and space becomes a backslash-u escape of four
	 * hex digits, so the value stays inside a single-quoted JavaScript literal; an apostrophe
	 * (0x27) becomes backslash u0027.
	 */
	private static String escapeJavaScriptString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private void captureImage() {
		// No output file is given, so the camera result carries only a small bitmap in the data
		// extra, which onActivityResult reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	public static void dumpIntent(Intent intent) {
		// Logs the intent, its flags in hex and each extra as key=value; logs nothing when there
		// are no extras.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Iterator<String> keys = extras.keySet().iterator();
			Log.d(TAG, "Dumping Intent start " + intent);
			Log.d(TAG, "Flags = " + Integer.toHexString(intent.getFlags()));
			while (keys.hasNext()) {

				String key = keys.next();
				String value = extras.get(key) + "";
				Log.d(TAG, "[" + key + "=" + value + "]");
			}
			Log.d(TAG, "Dumping Intent end");
		}
	}

	// TODO move this to utility class.
	public static Intent findTwitterClient(Context context) {
		// Package prefixes in priority order: the outer loop walks this list, so an earlier entry
		// wins even when a later one comes first among the launcher matches.
		String[] tweetless_apps = { "com.twitter.android", // official
				"com.twidroid", // twidroid
				"com.handmark.tweetcaster", // Tweecaster
				"com.thedeck.android" }; // Deck

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> matches = context.getPackageManager()
				.queryIntentActivities(i, PackageManager.GET_INTENT_FILTERS);
		Intent intent = null;
		for (String packageName : tweetless_apps) {
			for (ResolveInfo info : matches) {
				if (info.activityInfo.packageName != null
						&& info.activityInfo.packageName.startsWith(packageName)) {
					// Only the package is set; callers add the type and extras.
					intent = new Intent();
					intent.setPackage(info.activityInfo.packageName);
					return intent;
				}
			}
		}

		// The toast is shown here, so callers only need to check for null.
		Toast.makeText(context, "No twitter client found on device",
				Toast.LENGTH_LONG).show();
		return null;
	}

	private SharedPreferences getWebStorage() {
		// Opened on first use and reused for every later storage action.
		if (mWebStorage == null) {
			mWebStorage = getSharedPreferences(PREFS_WEB_STORAGE,
					Context.MODE_PRIVATE);
		}

		return mWebStorage;
	}

	private void handleActionActionSheetResult(int selected) {
		SignalResources resources = SignalUIInternal.getInternal()
				.getResources();
		Log.v(TAG, "Action sheet response: " + selected);
		// -1 is passed when the dialog is canceled
		if (selected == -1) {
			Log.v(TAG, "Action sheet canceled");
		} else {
			// The stored callback follows javascript: unchanged, so it must be a complete
			// expression such as done(). selected indexes the callbacks list in the same order as
			// the labels shown.
			String webCallback = String.format(
					"javascript:%s",
					mWebDialogBundle.getStringArrayList(DIALOG_WEB_CALLBACKS)
							.get(selected));
			Log.v(TAG, "Callback URL: " + webCallback);

			WebView wv = (WebView) findViewById(resources
					.getResourceId(ID_WEB_VIEW));
			wv.loadUrl(webCallback);

			// Cleared only after a selection; a cancel leaves the last bundle in place.
			mWebDialogBundle = null;
		}

	}

	private void handleIntent(Intent i) {
		Log.i(TAG, "handleIntent");
		mUnhandledIntent = null;

		// Lets the host app's client adjust the activity before anything is loaded.
		if (SignalUI.get().getClient() != null) {
			SignalUI.get().getClient().decorateContentWebViewActivity(this);
		}

		// Reads getIntent rather than i; onNewIntent calls setIntent first, so both are the same
		// intent.
		SignalActivation content = getIntent()
				.getParcelableExtra("com.aldavio.sdk.EXTRA_CONTENT");
		this.content = content;

		if ("com.aldavio.sdk.ACTION_VIEW_FROM_CARD"
				.equals(i.getAction())) {
			// show minimal stuff in view since we're actually in a brought to
			// front card.
			this.mProximityCardMode = true;
			SignalResources resources = SignalUIInternal.getInternal()
					.getResources();

			if (layoutParamsOkay) {
				// title
				TextView tv = (TextView) findViewById(resources
						.getResourceId(ID_TITLE));
				tv.setText(content.getField("TITLE"));
			}

			// Card mode loads the intent's data URI directly and does not register the signal
			// receiver.
			loadUriAfterCard(i.getData());
		} else {
			this.mProximityCardMode = false;
			if (content == null) {
				// With no content there is nothing to show, so the activity closes.
				finish();
			} else {
				loadContent(content);
				final IntentFilter filter = new IntentFilter();
				filter.addAction("com.aldavio.sdk.ACTION_SIGNAL_HEARD_INTENT");
				// Registered only here, which is why onDestroy tolerates a receiver that was never
				// registered.
				registerReceiver(mSignalReceiver, filter);
			}
		}
	}

	private void loadContent(SignalActivation content) {
		Log.i(TAG, "loadContent " + content);
		SignalResources resources = SignalUIInternal.getInternal()
				.getResources();

		if (layoutParamsOkay) {
			// title
			TextView tv = (TextView) findViewById(resources
					.getResourceId(ID_TITLE));
			tv.setText(content.getField("TITLE"));
		}

		// loadUriAfterCard applies the same settings; JavaScript must be enabled for action
		// callbacks and didHearCode to run.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setAllowFileAccess(true);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (mimetype.startsWith("audio")) {
					mimetype = "audio/*";
				}

				if (mimetype.startsWith("video")) {
					mimetype = "video/*";
				}

				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					// The activity closes only after a viewer starts; with no viewer, the download
					// is dropped after logging.
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e) {
					// if user doesn't have an application that can view this
					// mimetype
					// TODO: show message to them
					Log.w("YourLogTag", "Couldn't find activity to view mimetype: "+mimetype);
				}

			}
		});

		String url = content.getField("URL");
		if (url == null) {
			Log.e(TAG, "Error, content with type "
					+ content.getContentType()
					+ " should not have a null URL field.  Please fix bad content "
					+ content.getFieldsString());
			finish();
		} else if (url.endsWith(".zip")) {
			// getCacheFile returns the file at once when it is cached; otherwise the callback
			// fires after download and unpacking, and shows the content then.
			File file = SignalCache.get().getCacheFile(url, new SignalCache.CacheCallback() {

				@Override
				public void onFileAvailable(String url, File file) {
					Log.v(TAG,
							"[Code Processing] Zipped Content Downloaded and Unpacked... Displaying Zipped Web Content: "
									+ url);
					loadLocalFile(file);
				}

				@Override
				public void onFileFailed(String url, String errorMessage,
						Exception e) {
					Toast.makeText(SignalContentWebViewActivity.this,
							"Unable to load content", Toast.LENGTH_LONG).show();

				}
			});
			// In the uncached case nothing is shown yet; onFileAvailable above loads it later.
			if (file == null || !SignalCache.get().cacheFileExists(url)) {
				Log.v(TAG,
						"[Code Processing] Zipped Content Not Downloaded Yet, Downloading: "
								+ url);
			} else {
				Log.v(TAG, "[Code Processing] Displaying Zipped Web Content: "
						+ url);
				loadLocalFile(file);
			}
		} else if (url != null && !url.equals(mWebView.getUrl())) {
			Log.v(TAG, "[Code Processing] Displaying Web Content: " + url);
			showLoading();
			// The origin is recorded before loading, so actions from the first page already pass
			// the check in shouldOverrideUrlLoading.
			mContentOrigin = originOf(url);
			mWebView.loadUrl(url);
			// Clearing history keeps onBackPressed from returning to pages of earlier content.
			mWebView.clearHistory();
		}
	}

	private void loadLocalFile(final File file) {
		SignalUIInternal uiInternal = SignalUIInternal.getInternal();

		WebView wv = (WebView) findViewById(uiInternal.getResources()
				.getResourceId(ID_WEB_VIEW));

		// The unpacked directory of the cached zip; its index.html is the entry page.
		File dir = new File(
				SignalCache.get().getCacheArchivePath(file.getAbsolutePath()));

		// read string from the file.
		String fileName = new File(dir, "index.html").getAbsolutePath();
		String html = FileUtility.readFileAsString(fileName);

		try {
			// Using the directory URL as both base and history URL lets relative links and assets
			// resolve inside the unpacked archive, and its origin becomes mContentOrigin for the
			// action check.
			String baseUrl = dir.toURL().toString();
			mContentOrigin = originOf(baseUrl);
			wv.loadDataWithBaseURL(baseUrl, html, "text/html",
					"utf-8", baseUrl);
			hideLoading();
		} catch (Exception e) {
			Log.d(TAG, "Failed to load content", e);
		}
	}

	private void loadUriAfterCard(Uri data) {
		Log.i(TAG, "loadUriAfterCard " + data);
		SignalUIInternal.getInternal().getResources();

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setAllowFileAccess(true);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		// data must be non-null; its string form is both the URL loaded and the source of the
		// allowed action origin.
		String url = data.toString();
		Log.v(TAG, "[Code Processing] Displaying Web Content: " + url);
		showLoading();
		mContentOrigin = originOf(url);
		mWebView.loadUrl(url);
		mWebView.clearHistory();
	}

	private void toggleFlashlight(long millis) {
		// The camera is opened and put in torch mode only when not already held; turning off
		// releases it, so the next toggle opens it again.
		if (mWebCamera == null) {
			mWebCamera = Camera.open();
			Camera.Parameters p = mWebCamera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mWebCamera.setParameters(p);
		}

		if (mWebFlashlightOn) {
			mWebCamera.stopPreview();
			mWebCamera.release();
			mWebCamera = null;
		} else {
			mWebCamera.startPreview();
		}

		mWebFlashlightOn = !mWebFlashlightOn;

		// will be off after a certain time.
		if (millis > 0) {
			mWebHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mWebFlashlightOn) {
						toggleFlashlight(0);
					}
				}
			}, millis);
		}
	}

	@Override
	public Boolean canActivate(SignalUI signalUI, SignalActivation activation) {
		return false;
	}

	/**
	 * Public, with a View parameter, so a layout onClick attribute can call it.
	 */
	public void closeClicked(View view) {
		finish();
	}

	@Override
	public void finish() {
		// Card mode reports the close to SignalUIInternal; back presses, load failures and
		// downloads all close through this override.
		if (mProximityCardMode) {
			SignalUIInternal.getInternal().didCloseCard();
		}

		super.finish();
	}

	public void hideLoading() {

		SignalResources resources = SignalUIInternal.getInternal()
				.getResources();

		ProgressBar pb = (ProgressBar) findViewById(resources
				.getResourceId(ID_LOADING_PROGRESSBAR));

		// Stops the indeterminate animation and hides the loading layout with GONE; showLoading
		// reverses both.
		pb.setIndeterminate(false);

		View loadingView = findViewById(resources
				.getResourceId(ID_LOADING_LAYOUT));
		loadingView.setVisibility(View.GONE);

	}

	public boolean isCardMode() {
		return mProximityCardMode;
	}

	@Override
	/**
	 * Handles results from CAMERA activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled captures and other request codes only log the result code.
		if (requestCode != REQUEST_CODE_CAMERA || resultCode != RESULT_OK) {
			Log.w(TAG, "Result code: " + resultCode);

		} else if (data == null) {
			Log.d(TAG, "Data is null for takePicture");
		} else {
			Bundle extras = data.getExtras();
			if (extras == null) {
				Log.d(TAG, "Extras is null for take picture");
				return;
			}

			// The data extra is the camera's small bitmap. It is also added to the media store,
			// and path is the URI string that insert returns.
			Bitmap extra = (Bitmap) extras.get("data");
			String path = MediaStore.Images.Media.insertImage(getContentResolver(), extra,
					"title", null);

			Log.v(TAG, "CAMERA PIC SAVED : " + path);

			// A pending tweet wins over a pending callback; the action that starts the camera
			// resets both, so normally only one is set.
			if (mWebPendingTweet != null) {
				Intent intent = findTwitterClient(this);
				if (intent != null) {
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_SUBJECT, mWebPendingTweet);
					intent.putExtra(Intent.EXTRA_TEXT, mWebPendingTweet);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
					startActivity(intent);
				}
			} else if (mWebPendingCallback != null) {
				try {

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality 75 has no effect; the Base64 text becomes
					// the callback's single string argument.
					extra.compress(Bitmap.CompressFormat.PNG, 75, baos);
					String encoded = Base64.encodeBytes(baos.toByteArray());

					baos.close();

					String webCallback = String.format(
							"javascript:%s('%s');", mWebPendingCallback,
							encoded);

					WebView wv = (WebView) findViewById(SignalUIInternal
							.getInternal().getResources()
							.getResourceId(ID_WEB_VIEW));
					wv.loadUrl(webCallback);

				} catch (Exception e) {
					Log.d(TAG, "Unable to create encoded image", e);
					Toast.makeText(this,
							"Unable to create encoded image on this device",
							Toast.LENGTH_LONG).show();
				}

			}

		}
	}

	@Override
	public void onBackPressed() {
		// Walks back through in-page history first and closes the activity only when none is left.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		SignalResources resources = SignalUIInternal.getInternal()
				.getResources();
		// Without the SDK's resources no layout can be found, so the activity closes before
		// inflating anything.
		if (resources == null) {
			Log.e(TAG,
					"attempting to resume with sonic un-initialized, fallback to package's main activity instead");
			finish();

			return;
		}

		resources.confirmResourcesExist(LAYOUT_VIEWER, ID_WEB_VIEW,
				ID_LOADING_LAYOUT, ID_LOADING_PROGRESSBAR, ID_TITLE);

		setContentView(resources.getResourceLayout(LAYOUT_VIEWER));

		mWebView = (WebView) findViewById(resources.getResourceId(ID_WEB_VIEW));
		int height = mWebView.getLayoutParams().height;
		// WRAP_CONTENT in either dimension turns off setting the title in loadContent and
		// handleIntent.
		if (mWebView.getLayoutParams().width == LayoutParams.WRAP_CONTENT
				|| height == LayoutParams.WRAP_CONTENT) {
			layoutParamsOkay = false;
			TextView tv = (TextView) findViewById(resources
					.getResourceId(ID_TITLE));
		}

		// The intent is handled in onResume, not here.
		mUnhandledIntent = getIntent();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_WEB_ID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(mWebDialogBundle.getString(DIALOG_WEB_TITLE));

			ArrayList<String> buttonTitles = mWebDialogBundle
					.getStringArrayList(DIALOG_WEB_VALUES);
			String[] buttons = new String[buttonTitles.size()];
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = buttonTitles.get(i);
			}

			// showDialog caches dialogs per id, so both listeners call removeDialog; the next
			// actionsheet request then builds a fresh dialog with new labels.
			builder.setItems(buttons, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_WEB_ID);
					handleActionActionSheetResult(which);
				}
			});

			// capture cancel event
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_WEB_ID);
					// -1 tells handleActionActionSheetResult that the sheet was canceled.
					handleActionActionSheetResult(-1);
				}
			});

			dialog = builder.create();
		}

		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy() ");

		// Drops any pending torch-off runnable before the camera is released.
		mWebHandler.removeCallbacksAndMessages(null);
		if (mWebCamera != null) {
			mWebCamera.release();
			mWebCamera = null;
		}
		mWebFlashlightOn = false;

		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered, as in card mode or when content was missing.
			unregisterReceiver(mSignalReceiver);
		} catch (IllegalArgumentException e) {
			// swallow silently
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		// Must come before handleIntent, which reads the content extra from getIntent.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();

		Signal.get().onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		Signal.get().onActivityResume(this);
		Signal.get().start();
		// After reporting the resume and starting Signal, a launch intent not yet handled is
		// processed here.
		if (mUnhandledIntent != null) {
			handleIntent(mUnhandledIntent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void showLoading() {
		SignalResources resources = SignalUIInternal.getInternal()
				.getResources();

		ProgressBar pb = (ProgressBar) findViewById(resources
				.getResourceId(ID_LOADING_PROGRESSBAR));

		// Shows the loading layout with an indeterminate bar; onPageFinished or loadLocalFile
		// hides it again.
		pb.setIndeterminate(true);

		View loadingView = findViewById(resources
				.getResourceId(ID_LOADING_LAYOUT));
		loadingView.setVisibility(View.VISIBLE);

	}

}
