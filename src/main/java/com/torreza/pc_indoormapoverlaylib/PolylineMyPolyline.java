/*
 * Adapts the indoor-map Polyline overlay to IPolyline by forwarding remove() to it.
 */
package com.torreza.pc_indoormapoverlaylib;

/**
 * Polyline on indoor map.
 */
public final class PolylineMyPolyline implements IPolyline
{
	final Polyline m_polyline;

	public PolylineMyPolyline(Polyline mm)
	{
		m_polyline = mm;
	}

	@Override
	public final void remove()
	{
		m_polyline.remove();
	}
}
