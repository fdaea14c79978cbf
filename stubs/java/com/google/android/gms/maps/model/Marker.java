// Stand-in for Google Maps' Marker: keeps its position, title, snippet, icon, tag and visibility for the map that holds it.
package com.google.android.gms.maps.model;

public final class Marker {
	/** The map that holds the marker; the stand-in GoogleMap implements it. */
	public interface Owner {
		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);

		void remove(Marker marker);

		void changed(Marker marker);
	}

	private final Owner owner;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private Object tag;
	private boolean visible = true;
	private float zIndex;

	public Marker(MarkerOptions options, Owner owner) {
		if (options.position == null) {
			throw new IllegalArgumentException("no position in marker options");
		}
		this.owner = owner;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		owner.changed(this);
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The icon it was given, or null for the default pin. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			owner.hideInfoWindow(this);
		}
		owner.changed(this);
	}

	/**
	 * Always 0 in this stub; Google Maps gives the z-index set on the marker.
	 */
	public float getZIndex() {
		return zIndex;
	}

	public void showInfoWindow() {
		owner.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		owner.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return owner.isInfoWindowShown(this);
	}

	public void remove() {
		owner.remove(this);
	}
}
