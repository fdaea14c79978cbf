/*
 * Overlay that draws all its rings as one Android Path, transforming each ring's map points to
 * screen coordinates and closing it. EVEN_ODD filling makes an inner ring cut a hole. The fill and
 * then the stroke are drawn with the shared Paint, and each is skipped when its color is fully
 * transparent.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

import junit.framework.Assert;

/**
 * Polygon for indoor map.
 */
public class Polygon extends MyOverlay
{
	/**
	 * Each ring must have more than two points, which draw asserts.
	 */
	private List<Utils.MyLineString> m_rings;
	private int m_fillColor, m_strokeColor;
	private float m_strokeWidth;

	public Polygon(IndoorMap mapView, IndoorPolygonOptions options, List<Utils.MyLineString> rings, int layer)
	{
		super(mapView, options.m_zIndex, layer);
		m_fillColor = options.m_fillColor;
		m_strokeColor = options.m_strokeColor;
		m_strokeWidth = options.m_strokeWidth;
		m_rings = rings;
	}

	/**
	 * Draw polygon. Handles multiple rings.
	 * @param canvas - main canvas
	 * @param paint - graphic primitive tool
	 * @param transform - helper transform matrix
	 */
	@Override
	final void draw(Canvas canvas, Paint paint, Mathe.MyMatrix transform)
	{
		if (isVisible())
		{
			Path path = new Path();
			for (Utils.MyLineString ls: m_rings)
			{
				List<Mathe.MapPoint> points = ls.m_points;
				int n = points.size();
				Assert.assertTrue(n > 2);
				Mathe.MapPoint pt = points.get(0);
				PointF ptScreen = transform.transformF(pt);
				path.moveTo(ptScreen.x, ptScreen.y);
				for (int i = 1; i < n; ++i)
				{
					pt = points.get(i);
					ptScreen = transform.transformF(pt);
					path.lineTo(ptScreen.x, ptScreen.y);
				}
				path.close();
			}
			// A point enclosed by two rings counts as outside, so a ring nested in another renders
			// as a hole.
			path.setFillType(Path.FillType.EVEN_ODD);

			if (m_fillColor != Color.TRANSPARENT)
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(m_fillColor);
				canvas.drawPath(path, paint);
			}
			// The stroke is drawn after the fill so the outline sits on top; the shared Paint
			// keeps the style, color and width set here after draw returns.
			if (m_strokeColor != Color.TRANSPARENT)
			{
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(m_strokeColor);
				paint.setStrokeWidth(m_strokeWidth);
				canvas.drawPath(path, paint);
			}
		}
	}
}
