/*
 * Wraps a Google Maps polygon behind IPolygon so that remove() deletes it from the map; the center
 * and radius are stored beside it in package-visible fields.
 */
package com.torreza.pc_indoormapoverlaylib;

/**
 * Polygon on top of google map
 */
public final class PolygonGooglePolygon implements IPolygon
{
	final com.google.android.gms.maps.model.Polygon m_polygon;
	final Mathe.MapPoint m_center;
	final double m_radius;

	public PolygonGooglePolygon(final com.google.android.gms.maps.model.Polygon polygon, Mathe.MapPoint center, double radius)
	{
		m_polygon = polygon;
		m_center = center;
		m_radius = radius;
	}

	@Override
	public final void remove()
	{
		m_polygon.remove();
	}
}
