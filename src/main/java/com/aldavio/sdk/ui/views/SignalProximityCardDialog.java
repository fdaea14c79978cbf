/*
 * Shows proximity ('splash') content as a translucent popup card whose web view is sized from the
 * screen's shorter side. The constructor builds the layout, wires touch, swipe and link handlers,
 * loads the content either from a remote URL or from an unpacked cached ZIP, and shows itself if a
 * URL was present. Every user exit (link, swipe, tap outside, back) funnels into closeCard.
 * closeCard lets the SDK client rewrite the target URL, reports the action, opens the URL in-app
 * or externally, dismisses the card, and may then show a one-time privacy prompt.
 */
package com.aldavio.sdk.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.SignalIntent;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Popup card view for proximity ('splash') content
 *
 */
public class SignalProximityCardDialog extends Dialog {
	private static final String TAG = "SignalProximityCardDialog";

    private static final String default_signal_privacy_prompt_title = "Would you like to continue receiving relevant content?";
    
	/**
	 * Always refers to this dialog once the constructor runs; closeCard dismisses through it.
	 */
	private Dialog dialogWindow = null;
	private WebView mWebView = null;
	private SignalActivation mContent = null;
	private Context mContext = null;
	/**
	 * Ratio of the card's pixel width to its 300-unit design width; it becomes the web view's
	 * initial zoom.
	 */
	private float mScale = 1.0f;
    /**
     * The privacy prompt built in closeCard, kept so it outlives the dismissed card.
     */
    private android.app.AlertDialog optOutAlert = null;
	
	/**
	 * Create a proximity card dialog
	 * 
	 * @param context - Context to use, such as an activity or global context
	 * @param content - Content to display.  If the content is null, no card will be shown.
	 */
	public SignalProximityCardDialog(Context context, SignalActivation content) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialogWindow = this;
		
		mContext = context;
		mContent = content;	
		
		// With null content no web view is created and the card is never shown.
		if (mContent == null) {
			return;
		}

        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();

		mWebView = new WebView(mContext);
		// Returning true from this override stops the web view from navigating on its own, so
		// every link the card's HTML follows ends the card through closeCard.
		mWebView.setWebViewClient(new WebViewClient() {
	    	@Override 
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		
	    		Log.v(TAG, "checking URL " + url);
	    		String matchURL = null;
	    		
	    		// Case 1: we are clicking a link somewhere on the HTML.
	    		if (url != null && url.startsWith("sonicnotify://expandCard?url=")) {
	    		     Uri parsedUri = Uri.parse(url);
	    		     
	    		     // First get the query parms out if provided
	    		     HashMap<String, String> queryParameterMap = new HashMap<String, String>();
	    		     for (String key : parsedUri.getQueryParameterNames()) {
	    		          queryParameterMap.put(key, parsedUri.getQueryParameter(key));
	    		     }
	    		     matchURL = queryParameterMap.get("url");
	    		     Log.v(TAG, "checking URL " + matchURL);
	    		     if (queryParameterMap.containsKey("source")) { 
	    		    	 if (queryParameterMap.get("source").equals("button1")) {
	    		    		 closeCard(matchURL, "CLICK_LEFT_BUTTON");	    		    		     		    		    		 
	    		    	 } else {
	    		    		 closeCard(matchURL, "CLICK_RIGHT_BUTTON");	    		    		    		    		    		     		    		 
	    		    	 }
	    		     } else {
	    		    	 closeCard(matchURL, "CLICK_OPEN_BUTTON");
	    		     }

	    		} else if (url != null && url.startsWith("sonicnotify://closeCard")) {
	    			Log.v(TAG, "Matched card cancel url");
	    			closeCard(null, "CLICK_CLOSE_BUTTON");
	    		} else {	    		    
		    		Log.v(TAG, "Warning: URL is not in special format, loading arbitrarily " + url);
		    		closeCard(url, "CLICK_OPEN_BUTTON");
	    		}

    		    return true;
	    	}
	    });    		    		
    	
        // calculate the actual dp
        float density = 1.0f;
        // The card is designed against a 360-unit square viewport scaled to the screen's shorter
        // side.
        double vpW = 360, vpH = 360;
                
        // Example: a 1080x1920 portrait screen gives density 1080/360 = 3.0, so the card is
        // 900x750 pixels and mScale is 900/300 = 3.0; a 1920x1080 landscape screen gives the same
        // result.
        if (height < width) {
            density = ((float) height) / ((float) vpH); 
        } else {
            density = ((float) width) / ((float) vpW); 
        }
        
        double heightD = (density*250.0f);
        double widthD = (density*300.0f);
        // Despite its name, height300 is the card width in pixels (300 design units) and height250
        // the height (250 units).
        int height300 = (int) widthD;
        int height250 = (int) heightD;
        
        mScale = ((float) height300) / 300.0f;
        
        LinearLayout.LayoutParams pmet = new LinearLayout.LayoutParams(
                height300, 
                height250);
        pmet.gravity = Gravity.CENTER;
        pmet.weight = 0;

        LinearLayout frameLayout = new LinearLayout(context);
        frameLayout.setLayoutParams(pmet);              
        frameLayout.addView(mWebView);
        frameLayout.setGravity(Gravity.CENTER);
        
        mWebView.setLayoutParams(pmet);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
                
        // Swipe left or a touch reported as outside the card closes it; any other direction
        // follows the first button's B1_URL, which may be null and then just closes.
        mWebView.setOnTouchListener(new ProximityDialogTouchListener(mWebView, new ProximityDialogTouchListener.SwipeCallbacks() {
    	    public void onSwipe(ProximityDialogTouchListener.Direction direction) {
    	    	Log.v(TAG, "Swipe " + direction);
    	    	if (direction == ProximityDialogTouchListener.Direction.DIRECTION_LEFT) {
    	    		// closes the card     	    		
    	    		closeCard(null, "SWIPE_LEFT");
    	    	} else if (direction == ProximityDialogTouchListener.Direction.OUTSIDE) {
    	    		// closes the card
    	    		closeCard(null, "CLICK_AWAY_TO_CLOSE");	    	    		
    	    	} else {
    	    		// follows the default button, which is the first button
    	    		
    	    	    String url = mContent.getField("B1_URL");
    	    		closeCard(url, "SWIPE_RIGHT");    		    	    	    				    	    		
    	    	}
    	    }
    	}));
        
        // Taps that reach the surrounding layout rather than the web view close the card.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	closeCard(null, "CLICK_AWAY_TO_CLOSE");
            }
        });            

        dialogWindow.setContentView(frameLayout);
        
        // setInitialScale takes a percentage, so mScale 3.0 becomes 300.
        mWebView.setInitialScale((int) (mScale * 100));
                
        // load the content in fact, and display the dialog
        boolean loadok = loadContent(mContent);

        // The dialog shows itself only when loadContent found a URL field.
        if (loadok) {
        	dialogWindow.show();
        }        
	}

	/**
	 * load content from the unpacked archive of a zipped card
	 * 
	 * @param file the cached archive file
	 */
    private void loadCachedCard(File file) {    	        
    	// loads the local file
    	String folderPath = SignalCache.get().getCacheArchivePath(file.getAbsolutePath());
    	File folder = new File(folderPath);    	    	    	    	
    	
    	// loads the html source
		File htmlFile = new File(folder, "index.html");
		String htmlSource = FileUtility.readFileAsString(htmlFile.getAbsolutePath());		
		
		// loads the dict
	    try {	    	
			// The display dictionary is passed to the page as query parameters on the base URL, so
			// the card's HTML can read its fields from its location.
			String baseUrl = folder.toURL().toString() + "?";
	    		    	
	    	Log.v(TAG, "baseUrl = " + baseUrl);
	    	
	    	JSONObject displayDict = mContent.getDisplayDictionary();

	    	if (displayDict != null) {
	    	    Iterator<String> iter = displayDict.keys();

	    	    while (iter.hasNext()) {
	    	    	String current = iter.next();
	    	    	String value = null;

	    	    	// A key whose value cannot be read as a string is left out of the query.
	    	    	try {
	    	    		value = displayDict.getString(current);
	    	    	} catch (JSONException e) {
	    	    		// do nothing - value is OK
	    	    	}

	    	    	if (value != null) {
	    	    		// Uri.encode escapes separators; for example title 'A&B c' is appended as
	    	    		// 'title=A%26B%20c&', keeping each value inside its own parameter.
	    	    		String encodedValue = Uri.encode(value);

	    	    		baseUrl += current + "=" + encodedValue + "&";
	    	    	}	    		    		    		    
	    	    }

	        	// The HTML is loaded only inside this branch, that is, when the content has a
	        	// display dictionary.
	        	mWebView.loadDataWithBaseURL(baseUrl, htmlSource, "text/html","utf-8", null);
	        	
	    	}			
		} catch (Exception e) {
			// Failures in building the base URL or loading are logged and leave the card without
			// content.
			Log.d(TAG, "Failed to load content", e);
		}
    }
    
	/**
	 * Load proximity content into the web view
	 * 	 
	 * @return false if the content has no URL field
	 */
	private boolean loadContent(final SignalActivation content) {
		Log.v(TAG, "prepping for " + content);
		
		boolean dialogOK = false;
		mWebView.getSettings().setLoadWithOverviewMode(true); // show zoomed out per screen size		
		// File access and JavaScript are enabled so cached card pages can load their local assets
		// and scripts.
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebChromeClient(new WebChromeClient());
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    // A transparent background lets the translucent dialog theme show around the card's HTML.
	    mWebView.setBackgroundColor(0x00000000);
	    
		String url = content.getField("URL");	    
				
		if (url == null) {
			Log.e(TAG, "Error, content with type " + content.getContentType() + " should not have a null URL field.  Please fix bad content " + content.getFieldsString());		
		} else {
			Log.v(TAG, "trying to load URL " + url);		

			// load content from URL or from a ZIP file on the device (if specified)
		    if (url.endsWith(".zip")) {
		    	// getCacheFile is given a callback that loads the card once the archive is
		    	// available or closes the card with no reported action if fetching fails.
		    	File folderPath = SignalCache.get().getCacheFile(url, new SignalCache.CacheCallback() {
		    		public void onFileAvailable(String originalUrl, File localFile) {
		    			Log.v(TAG, "[Code Processing] Zipped Content Downloaded and Unpacked... Displaying Zipped Web Content: " + originalUrl);
		    			loadCachedCard(localFile);		                
		    		}
		    		public void onFileFailed(String originalUrl, String message, Exception ex) {
		    			Log.e(TAG, "unable to load content");
		    			closeCard(null, null);
		    		}
		    	});		    		    		    
		    				    	
			    // The card is loaded now only when the cache returns a file and reports it as
			    // existing; otherwise the dialog still shows and depends on the callback for
			    // content.
			    if (folderPath != null && SignalCache.get().cacheFileExists(url)) {
			    	Log.v(TAG, "[Code Processing] Displaying Zipped Web Content: " + url);		    		
			    	loadCachedCard(folderPath);
			    } else {
		    		Log.v(TAG, "[Code Processing] Zipped Content Not Downloaded Yet, Downloading: " + url);
		    		Log.w(TAG, "Could not display zipped proximity card as it has not yet downloaded");
			    }
		    } else if (url != null && !url.equals(mWebView.getUrl())) {		
		    	// if only loading a HTTP URL
		    	Log.v(TAG, "[Code Processing] Displaying Web Content: " + url);
		    		    		    
		    	mWebView.loadUrl("about:blank"); // the visual flash here is because this blanks, not because it hasn't loaded

		        showLoading();
        	    mWebView.loadUrl(url);			        	       	
		    }
        	
		    // Any non-null URL counts as success, whether or not content is loaded yet.
		    dialogOK = true;
		}

		return dialogOK;
	}	
	
	private void showLoading() {
	}


	/**
	 * Exits the card, opening the given URL if one is set, and reports the user action
	 * 
	 * @param url	URL to open, or null to just close
	 * @param code	user action type name, or null for no cause
	 */
	public void closeCard(String url, String code) {
		
		if (code != null) {
			Log.v(TAG, "closeCard(" + url + ", " + code + ")");
		} else {
			Log.v(TAG, "closeCard(" + url + ", no cause)");
		}
				
		// The client may override the target: a null reply keeps the URL, an empty string cancels
		// it so the card just closes, and any other string replaces it.
		if (url != null && SignalUI.get().getClient() != null) {
			String urlResponse = SignalUI.get().getClient().willExpandSplashCard(mContent, url);
			if (urlResponse != null) {
				if (urlResponse.length() == 0) {
					url = null;
				} else {
					url = urlResponse;
				}
			}
			if (url == null) {
				Log.w(TAG, "willExpandProximityCardWithURL() returned null");
			}
		}

		if (code != null) {
			// The code must match a SignalUserActionType constant name exactly, since valueOf
			// throws for unknown names.
			Signal.get().userActionOnContent(mContent, Signal.SignalUserActionType.valueOf(code));
		}
				
		boolean http = false;
		
		if (url != null && url.length() > 0) {
			Uri uri = Uri.parse(url);
			// URLs with no scheme or an http/https scheme stay in the SDK's own web view activity;
			// other schemes such as tel: or market: are handed to the system with ACTION_VIEW.
			if (uri.getScheme() == null || uri.getScheme().toLowerCase().equals("http") ||uri.getScheme().toLowerCase().equals("https")) {
	    		http = true;
			}						
			
	    	// every opened URL is reported as engagement
		    Signal.get().engagedContent(mContent);

			if (!http) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		    	intent.setData(Uri.parse(url));
		    	mContext.startActivity(intent);    	
			} else {
				Log.v(TAG, "checking URL: match remainder is" + url);

				Intent intent = new SignalIntent(mContext,	SignalContentWebViewActivity.class);
				intent.setAction("com.aldavio.sdk.ACTION_VIEW_FROM_CARD");
				intent.setData(Uri.parse(url));
				// The content is passed along so the web view activity knows which card it
				// expanded from.
				intent.putExtra("com.aldavio.sdk.EXTRA_CONTENT", mContent);
				mContext.startActivity(intent);
			}		

			// Expanding and plain closing are reported separately, so exactly one of didExpandCard
			// or didCloseCard runs per call.
			SignalUIInternal.getInternal().didExpandCard();				    	
		} else {
			SignalUIInternal.getInternal().didCloseCard();
		}
		
		if (dialogWindow != null) {
			dialogWindow.dismiss();
		}
		
        // The privacy prompt is considered only when the card closed without opening a URL.
        if (url == null || url.length() == 0) {
    		boolean promptedAlready = SignalUIInternal.getInternal().getPreferences().getBoolean("sonic.was_privacy_prompted", false);
    		
        	String title = default_signal_privacy_prompt_title;
        	
        	// An app can override the prompt title with a string resource named
        	// signal_privacy_prompt_title; getIdentifier returns 0 when no such resource exists,
        	// keeping the default.
        	int privacyTitleId = getContext().getResources().getIdentifier("signal_privacy_prompt_title", "string", getContext().getPackageName());
        	
        	if (privacyTitleId != 0) {
        		title = getContext().getResources().getString(privacyTitleId);
        	}
 	    		
    		// The prompt appears at most once per install, and only when the user has not opted
    		// out and notice-and-choice is enabled.
    		if (title != null && !promptedAlready && !Signal.get().isUserOptedOut() && Signal.get().getNoticeAndChoice()) {
    			CharSequence[] items = {"Not This Visit", "Never", "Yes"};

    			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
    			builder.setTitle(title);
    			builder.setItems(items, new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int item) {
    			    	SharedPreferences.Editor editor = SignalUIInternal.getInternal().getPreferences().edit();
    			    	// Index 0 opts out for an hour, 1 opts out fully, and 2 keeps content;
    			    	// every choice marks the prompt as shown.
    			    	if (item == 0) {
    			    		Signal.get().userOptOutOneHour();
    			    	} else if (item == 1) {
    			    		Signal.get().userOptOut();
    			    	}
    			    	editor.putBoolean("sonic.was_privacy_prompted", true);
    			    	editor.commit();
    			    	
    			    	// Only 'Yes' is reported as NOTICE_ACCEPT; both opt-out choices are
    			    	// reported as NOTICE_DECLINE.
    			    	Signal.get().userActionOnContent(mContent, Signal.SignalUserActionType.valueOf((item == 2) ? "NOTICE_ACCEPT" : "NOTICE_DECLINE"));
    			    	
    			    }
    			});

    			optOutAlert = builder.create();				    			
    			optOutAlert.setOnDismissListener(new OnDismissListener() {
    				public void onDismiss(DialogInterface dialog) {
    				}
    			});				    		
    			
    			optOutAlert.show();			            			
    		}    		
        }
	}

	/**
	 * The back button handler
	 */
	public void onBackPressed() {
		Log.v(TAG, "card closing due to back button");
		closeCard(null, "CLICK_CLOSE_BUTTON");
	}	
}
