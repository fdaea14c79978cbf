/*
 * Wraps a Google Maps polyline behind IPolyline so that remove() deletes it from the map; the
 * center and radius are stored beside it in package-visible fields.
 */
package com.torreza.pc_indoormapoverlaylib;

/**
 * Polyline on top of google map
 */
public final class PolylineGooglePolyline implements IPolyline
{
	final com.google.android.gms.maps.model.Polyline m_polyline;
	final Mathe.MapPoint m_center;
	final double m_radius;

	public PolylineGooglePolyline(final com.google.android.gms.maps.model.Polyline polyline, Mathe.MapPoint center, double radius)
	{
		m_polyline = polyline;
		m_center = center;
		m_radius = radius;
	}

	@Override
	public final void remove()
	{
		m_polyline.remove();
	}
}
