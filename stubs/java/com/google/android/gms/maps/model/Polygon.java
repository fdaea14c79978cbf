// Stand-in for Google Maps' Polygon: keeps its outline, holes, style and visibility on the map that holds it.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polygon {
	private final PolygonOptions options;
	private final Collection<Polygon> owner;
	private boolean visible = true;

	/** Made by the map, which keeps it in owner until it is removed. */
	public Polygon(PolygonOptions options, Collection<Polygon> owner) {
		this.options = options;
		this.owner = owner;
	}

	public List<LatLng> getPoints() {
		return options.points;
	}

	public List<List<LatLng>> getHoles() {
		return options.holes;
	}

	public int getStrokeColor() {
		return options.strokeColor;
	}

	public int getFillColor() {
		return options.fillColor;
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
