// Stand-in for Google Maps' PatternItem: one stroke element of a polyline pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
	/** Length in pixels. */
	public final float length;

	PatternItem(float length) {
		this.length = length;
	}
}
