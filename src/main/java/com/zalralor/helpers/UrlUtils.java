package com.zalralor.helpers;

import android.graphics.Point;
import android.text.TextUtils;

import com.zalralor.models.DataRow;

import net.manageapps.app_95125.R;

public class UrlUtils {

	public static final String TAG = UrlUtils.class.getName();

	/**
	 * Both blank-image URLs are compared case-insensitively in isMoroImageUrl and never count as
	 * MoRo image URLs.
	 */
	public static final String BLANK_IMAGE_URL = "http://cdn.example/i/1-1/ca/aHR0cDovL21vYmlsZXJvYWRpZS5jb20vaW1nLzF4MS5wbmc,";
	public static final String BLANK_IMAGE_ENCODED_URL = "http://cdn.example/i/1-1/ca/aHR0cDovL2Nkbi5tYmxyZC5jb20vaS8xLTEvY2EvYUhSMGNEb3ZMMjF2WW1sc1pYSnZZV1JwWlM1amIyMHZhVzFuTHpGNE1TNXdibWMs";

	public static String buildMoroUrl(String controller, String category_id, String id, String data_type) {
		String url = Strings.build("moro://", controller);
		String divider = "?";
		if(!Utils.isEmpty(category_id)) {
			url = Strings.build(url, divider, "category_id=", category_id);
			divider = "&";
		}
		if(!Utils.isEmpty(id)) {
			url = Strings.build(url, divider, "id=", id);
			divider = "&";
		}
		if(!Utils.isEmpty(data_type)) {
			url = Strings.build(url, divider, "data_type=", data_type);
		}
		return url;
	}

	/**
	 * show_id is always joined with "&", whether or not the base URL already has a query.
	 */
	public static String buildMoroUrl(String controller, String category_id, String id, String data_type, String showId) {
		String url = buildMoroUrl(controller, category_id, id, data_type);
		String divider = "&";
		if(!Utils.isEmpty(showId)) {
			url = Strings.build(url, divider, "show_id=", showId);
		}
		return url;
	}

	public static String buildMoroUrlWithImage(String controller, String category_id, String id, String data_type, String imageUrl) {
		String url = buildMoroUrl(controller, category_id, id, data_type);
		String divider = "&";
		if(!Utils.isEmpty(imageUrl)) {
			url = Strings.build(url, divider, "image_url=", imageUrl);
		}
		return url;
	}
	/**
	 * Uses contains rather than startsWith, so the scheme may appear anywhere in the string; the
	 * checks below work the same way.
	 */
	public static boolean isHttpUrl(String url) {
		return !Utils.isEmpty(url) && url.contains("http://");
	}
	public static boolean isHttpsUrl(String url) {
		return !Utils.isEmpty(url) && url.contains("https://");
	}

	public static boolean isMoroImageUrl(String url) {
		boolean result = false;
		if(!Utils.isEmpty(url) && !url.equalsIgnoreCase(BLANK_IMAGE_URL) && !url.equalsIgnoreCase(BLANK_IMAGE_ENCODED_URL)) {
			String[] parts = url.split("/");
			if(parts.length > 4) {
				result = Utils.isNumeric(parts[4].replace("-", ""));
			}
			if(!result) {
				L.v(TAG, "Image URL not in MoRo format: " + url);
			}
		}
		return result;
	}

	public static boolean isMoroUrl(String url) {
		return !Utils.isEmpty(url) && url.contains("moro://");
	}

	public static boolean isMapUrl(String url) {
		return !Utils.isEmpty(url) && url.contains("maps.google.com");
	}
	
	public static boolean isPlayStoreUrl(String url) {
		return !Utils.isEmpty(url) && (url.contains("market://") || url.contains("play.google.com"));
	}

	public static boolean isPhoneUrl(String url) {
		return !TextUtils.isEmpty(url)
			&& url.startsWith("tel:");
	}
	
	public static Point getSize(String url) {
		// the fifth path segment holds "width-height"
		Point size = null;
	    if(isMoroImageUrl(url)) {
	    	try {
	    		String[] parts = url.split("/");
	    		// A segment without "-" leaves dimens with one element, so reading dimens[1]
	    		// throws and null is returned after logging.
	    		String[] dimens = parts[4].split("-");
	    		int width = Integer.parseInt(dimens[0]);
	    		int height = Integer.parseInt(dimens[1]);
	    		size = new Point(width, height);
	    	} catch (Exception e) {
	    		L.e(TAG, "Failed to get size from url: " + url, e);
	    	}
	    }
	    return size;
	}

	/**
	 * Fits the image into a borderWidth by borderHeight box, measured with the image turned
	 * portrait. Example: source "800-600" with a 300x500 box is swapped to 600 wide and 800 high;
	 * destHeight = 300*800/600 = 400, which is within 500; swapped back, the segment becomes
	 * "400-300". Integer division truncates. On any failure, such as a zero dimension or fewer
	 * than six segments, the original url is returned.
	 */
	public static String changeWidthScaledPhotocard(String url, int borderWidth, int borderHeight) {
		if(isMoroImageUrl(url)) {
	    	try {
	    		String[] parts = url.split("/");
	    		String[] dimens = parts[4].split("-");
	    		int sourceWidth = Integer.parseInt(dimens[0]);
	    		int sourceHeight = Integer.parseInt(dimens[1]);
	    		boolean isSwapped = false;
	    		if (sourceWidth > sourceHeight) {
	    			sourceWidth = Integer.parseInt(dimens[1]);
	    			sourceHeight = Integer.parseInt(dimens[0]);
	    			isSwapped = true;
	    		}
	    		
				int destWidth = borderWidth;
				int destHeight = destWidth * sourceHeight / sourceWidth;
				if (destHeight > borderHeight) {
					destHeight = borderHeight;
					destWidth = destHeight * sourceWidth / sourceHeight;
				}
	    		
	    		if (isSwapped) {
	    			parts[4] = Strings.build(String.valueOf(destHeight), "-", String.valueOf(destWidth));
	    		}
	    		else {
	    			parts[4] = Strings.build(String.valueOf(destWidth), "-", String.valueOf(destHeight));
	    		}
	    		
	    		// Overwrites the sixth segment, so URLs with fewer than six segments throw here
	    		// and fall to the catch.
	    		parts[5] = "swpng";
	    		
	    		StringBuffer url2 = new StringBuffer();
	    		int i = 0;
	    		// Rejoining puts "/" between all parts, so the empty part after "http:" restores
	    		// "//". String.split drops trailing empty strings, so a trailing "/" is not
	    		// restored.
	    		parts[1] = "";
	    		for(String part : parts) {
	    			if(i++ > 0) {
	    				url2.append("/");
	    			}
	    			url2.append(part);
	    		}
	    		L.v(TAG, "Orig (Backgrounds.GRID): " + url);
	    		L.v(TAG, "New (Backgrounds.GRID): " + url2.toString());
	    		url = url2.toString();
	    	} catch (Exception e) {
	    		L.e(TAG, "Failed to manipulate grid background URL: " + url, e);
	    	}
	    }
		return url;
	}
	/**
	 * return the best url for list items
	 */
	public static String getListImageUrl(DataRow item) {
		// Prefers the thumbnail, and may still return empty or null if all four keys are empty.
		String url = item.getValue(R.string.K_THUMBNAIL);
		if(TextUtils.isEmpty(url)) {
			//try original image as 2nd options
			url = item.getValue(R.string.K_ORIGINAL_IMAGE);
			if(TextUtils.isEmpty(url)) {
				url = item.getValue(R.string.K_IMG);
				if(TextUtils.isEmpty(url)) {
					url = item.getValue(R.string.K_FULLSIZE);
				}
			}
		}
		return url;
	}

	public static String getDetailImageUrl(DataRow item) {
		// Uses the same fallback chain as getListImageUrl with the preference reversed, starting
		// from the full-size image.
		String url = item.getValue(R.string.K_FULLSIZE);
		if(TextUtils.isEmpty(url)) {
			//try original image as 2nd options
			url = item.getValue(R.string.K_ORIGINAL_IMAGE);
			if(TextUtils.isEmpty(url)) {
				url = item.getValue(R.string.K_IMG);
				if(TextUtils.isEmpty(url)) {
					url = item.getValue(R.string.K_THUMBNAIL);
				}
			}
		}
		return url;
	}
}
