// Stand-in for Google Maps' Projection: the visible region of the map's view for its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final VisibleRegion visibleRegion;

	Projection(VisibleRegion visibleRegion) {
		this.visibleRegion = visibleRegion;
	}

	/**
	 * Only the visible region here; Google Maps' Projection also maps screen points.
	 */
	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
