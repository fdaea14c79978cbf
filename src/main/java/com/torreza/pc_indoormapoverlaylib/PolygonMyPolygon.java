/*
 * Adapts the indoor-map Polygon overlay to IPolygon by forwarding remove().
 */
package com.torreza.pc_indoormapoverlaylib;

/**
 * Polygon on indoor map.
 */
public final class PolygonMyPolygon implements IPolygon
{
	final Polygon m_polygon;

	public PolygonMyPolygon(Polygon mm)
	{
		m_polygon = mm;
	}

	@Override
	public final void remove()
	{
		m_polygon.remove();
	}
}
