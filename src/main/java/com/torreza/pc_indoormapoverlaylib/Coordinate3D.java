/*
 * Holds a map point together with an integer ordinal, built from latitude/longitude, from a point,
 * or from another Coordinate3D.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class Coordinate3D {
	public Coordinate3D(double latitude, double longitude, int ordinal) {
		m_coordinate = new Mathe.MapPoint(0);
		// The latitude and longitude are converted into the map point by Mathe.MapPointFromLatLng.
		Mathe.MapPointFromLatLng(latitude, longitude, m_coordinate);
		m_ordinal = ordinal;
	}
	public Coordinate3D(Mathe.MapPoint coordinate, int ordinal) {
		m_coordinate = new Mathe.MapPoint(coordinate);
		m_ordinal = ordinal;
	}
	public Coordinate3D(Coordinate3D rhs) {
		m_coordinate = new Mathe.MapPoint(0);
		m_coordinate.set(rhs.m_coordinate);
		m_ordinal = rhs.m_ordinal;
	}
	/**
	 * The argument is unused. The ordinal stays 0.
	 */
	public Coordinate3D(int dummy) {
		m_coordinate = new Mathe.MapPoint(0);
	}
	public void set(Mathe.MapPoint coordinate, int ordinal) {
		// Passes the values through m_coordinate.set, so m_coordinate keeps the same object.
		m_coordinate.set(coordinate);
		m_ordinal = ordinal;
	}
	public void set(Coordinate3D rhs) {
		set(rhs.m_coordinate, rhs.m_ordinal);
	}
	public Mathe.MapPoint m_coordinate;
	public int m_ordinal;
}
