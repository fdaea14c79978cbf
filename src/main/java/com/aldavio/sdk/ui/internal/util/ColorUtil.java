package com.aldavio.sdk.ui.internal.util;

import android.graphics.Color;

public class ColorUtil {

	/**
	 * A colour from content fields: "#RRGGBB", "#AARRGGBB" (the '#' may be left out) or
	 * "r,g,b[,a]"; the default for null or anything else.
	 */
	public static int getColorFromCustomString(String value, int defaultColor) {
		if (value == null || value.trim().length() == 0) {
			return defaultColor;
		}
		String text = value.trim();
		try {
			if (text.contains(",")) {
				String[] parts = text.split(",");
				// Only three or four parts are accepted; "1,2" and "1,2,3,4,5" give the default.
				if (parts.length < 3 || parts.length > 4) {
					return defaultColor;
				}
				// Without a fourth part the colour is opaque, so "255,0,0" is opaque red.
				int alpha = parts.length == 4 ? Integer.parseInt(parts[3].trim()) : 255;
				return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
						Integer.parseInt(parts[2].trim()));
			}
			return Color.parseColor(text.startsWith("#") ? text : "#" + text);
		} catch (IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException, so bad numbers and bad hex
			// both end here.
			return defaultColor;
		}
	}
}
