// Stand-in for Google Maps' Polyline: keeps its points, style and visibility on the map that holds it.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polyline {
	private final PolylineOptions options;
	private final Collection<Polyline> owner;
	private boolean visible = true;

	/** Made by the map, which keeps it in owner until it is removed. */
	public Polyline(PolylineOptions options, Collection<Polyline> owner) {
		this.options = options;
		this.owner = owner;
	}

	public List<LatLng> getPoints() {
		return options.points;
	}

	public List<PatternItem> getPattern() {
		return options.pattern;
	}

	public int getColor() {
		return options.color;
	}

	public float getWidth() {
		return options.width;
	}

	public float getZIndex() {
		return options.zIndex;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		owner.remove(this);
	}
}
