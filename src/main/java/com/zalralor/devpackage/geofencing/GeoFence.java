package com.zalralor.devpackage.geofencing;

import java.io.Serializable;

/**
 * A circular region: a centre and a radius in metres, with the message shown and the link opened
 * when the user enters it. The id is numeric; it doubles as the notification id.
 */
public class GeoFence implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private double latitude;
	private double longitude;
	/**
	 * In metres. A radius of 0 matches only the exact centre.
	 */
	private float radius;
	private String message;
	private String url;

	public GeoFence(String id, double latitude, double longitude, float radius, String message, String url) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.message = message;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * True when the point lies within the radius of the centre.
	 */
	boolean contains(double lat, double lon) {
		float[] distance = new float[1];
		// distanceBetween writes the distance in metres to distance[0]. A point exactly on the
		// edge counts as inside.
		android.location.Location.distanceBetween(latitude, longitude, lat, lon, distance);
		return distance[0] <= radius;
	}
}
