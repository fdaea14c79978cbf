package com.aldavio.sdk.ui.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.internal.util.Log;

import java.io.File;

/**
 *	An ImageView that is based on the SignalCache for its display 
 *	properties. 
 */
public class SignalCacheImageView extends ImageView implements SignalCache.CacheCallback {
	/** Logging tag */
	private static final String TAG = "SonicCacheImageView";
	
	/** The URL this image corresponds to */
	private String mURL;
	
	/** The resource ID of the placeholder image */
	private int mPlaceholderResourceId;
	
	/** Context for this object */
	private final Context mContext;
	
	/**
	 * Create a new view in the given context with the default settings.
	 * 
	 * @param context The view's context
	 */
	public SignalCacheImageView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Create a view from an XML spec.
	 * 
	 * @param context The view's context
	 * @param attrs The set of XML attributes
	 */
	public SignalCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}	
	
	/**
	 * Create a view from an XML spec and apply a default style.
	 * 
	 * @param context The view's context
	 * @param attrs The attributes passed to the view
	 * @param defStyle A default style to apply
	 */
	public SignalCacheImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Configure the image view to display a certain image. If we already
	 * were showing this file, don't bother re-requesting it.
	 * 
	 * @param url The URL to fetch
	 * @param defaultResourceId The placeholder resource identifier.
	 * @param context The calling context
	 */
	public void configure(String url, int defaultResourceId, Context context) {
		Log.i(TAG, "configuring CacheImageview url/path = " + url);
		// Null, empty, or any URL containing "null" clears the image. The URL is stored so a later
		// valid URL is not mistaken for a repeat.
		if (url == null || url.contains("null") || url.length() == 0) {
			setImageBitmap(null);
			mURL = url;
			return;
		}
				
		// Don't update if it's already there
		if ((url != null) && (mURL != null) && mURL.equals(url)) {
			return;
		}
		
		// Set these for later reference
		mURL = url;
		mPlaceholderResourceId = defaultResourceId;
				
		// Get the file for this image
		File file = SignalCache.get().getCacheFile(mURL, this);
		
		// If the cache has it, hey, that's cool
		if ((file != null) && SignalCache.get().cacheFileExists(mURL)) {			
			Drawable drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
			
			if (drawable != null) {
				setImageDrawable(drawable);
			} else if (mPlaceholderResourceId != 0) {
				setImageResource(mPlaceholderResourceId);
			}
		} else if (mPlaceholderResourceId != 0){
			// Otherwise display a placeholder
			setImageResource(mPlaceholderResourceId);
		}
	}

	/**
	 * When a cache file shows up, update our display.
	 * 
	 * @param url The URL that the file corresponds to
	 * @param file The file created
	 */
	@Override
	public void onFileAvailable(String url, File file) {
		// Recycled views may still get callbacks for URLs they showed earlier. Only the current
		// mURL is applied.
		if (!url.equals(mURL)) {
			Log.d(TAG, "Sent a notification for an image i don't care about: " + url);
		} else {
			Drawable drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
			
			if (drawable != null) {
				setImageDrawable(drawable);
			} else 	if (mPlaceholderResourceId != 0) {
				setImageResource(mPlaceholderResourceId);
			}
		}
	}

	@Override
	public void onFileFailed(String url, String path, Exception exception) {
		// On failure the current image or placeholder stays as it is.
		Log.d(TAG, "Failed to download file: " + url);		
	}	
}
