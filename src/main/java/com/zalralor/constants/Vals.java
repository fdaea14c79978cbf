/*
 * Shared string constants: URL scheme prefixes, app ids, the keys and values used for layout,
 * style, section and tracking settings, and pieces for building query strings. The tracking names
 * containing %s are String.format patterns; for example, formatting TRACK_GEO_ALERT with "gate"
 * gives "alert-fired-gate". DESIGN_DIMS holds a 320 by 480 reference size. As an interface field
 * it is one shared Point, so a change to its x or y is seen by every reader.
 */
package com.zalralor.constants;

import android.graphics.Point;

public interface Vals {
	String HTTP_PREFIX = "http://";
	String HTTPS_PREFIX = "https://";

	String WL_CONNECT_APP_ID = "10404";
	String MORO_CONNECT_APP_ID = "1219";
	
    String TIMEZONE_LOS_ANGELES = "America/Los_Angeles";
    String MORO_PREFIX = "moro://";
    String UNLOCK = "unlock";
    String NONE = "none";
    String ONE = "1";
    String ZERO = "0";
	String TITLE = "title";
	String FANWALL_BUBBLE_STYLE = "BubbleStyle";
	String CENTER = "center";
	String TOP = "top";
	String BOTTOM = "bottom";
	String COVERFLOW = "coverflow";
    String DEFAULT = "default";
    String WHITE_LABEL = "whitelabel";
    String USER_AGENT = "User-Agent";
    String PLIST = "plist";
    String ALL = "all";
    String TRUE = "true";
    String LIST = "list";
    String IMAGE = "image";

    //Item Permissions
    String PASSED = "passed";

    String SALT = "SALT_PLACEHOLDER";

	//Push
	String PUSH = "Push";
	String POPUP_TAPPED = "Popup-Tapped";
	String POPUP_DISMISSED = "Popup-Dismissed";
	String MORO_HEALTHY_KIDS_AZ = "119964";
	Point DESIGN_DIMS = new Point( 320, 480 );
	String MORO_NJPAC_APP_ID = "82879";

	//Tracking
	String TRACK_GEO_KEY = "Geofence";
	String TRACK_GEO_REFRESH = "refresh-fences";
	String TRACK_GEO_ALERT = "alert-fired-%s";
	String TRACK_GEO_MONITOR = "didStartMonitoringForRegion-%s";

	String EXTERNAL = "external";
    /**
     * AMP and EQ join query parameters; for example, "a" + EQ + "1" + AMP + "b" + EQ + "2" gives
     * a=1&b=2.
     */
    String AMP = "&";
	String EQ = "=";
	String EMPTY = "";
    
}
