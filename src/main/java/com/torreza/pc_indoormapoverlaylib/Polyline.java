/*
 * Overlay that draws an open path through points copied into an array at construction. Nothing is
 * drawn unless there are at least two points and the color is not transparent. A non-null pattern
 * dashes the line through DashPathEffect with round caps.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import java.util.List;

import junit.framework.Assert;

/**
 * Polyline for indoor map.
 */
public class Polyline extends MyOverlay
{
	private Mathe.MapPoint[] m_points;
	private int m_strokeColor;
	private float m_strokeWidth;
	private float[] m_pattern;

	public Polyline(IndoorMap mapView, IndoorPolylineOptions options, List<Mathe.MapPoint> points, int layer)
	{
		super(mapView, options.m_zIndex, layer);
		m_strokeColor = options.m_color;
		m_strokeWidth = options.m_width;
		m_pattern = options.m_pattern;
		final int n = points.size();
		// A single point passes this assert, but draw skips it.
		Assert.assertTrue(n > 0);
		m_points = new Mathe.MapPoint[n];
		points.toArray(m_points);
	}

	/**
	 * Draw polyline.
	 * @param canvas - main canvas
	 * @param paint - graphic primitive tool
	 * @param transform - helper transform matrix
	 */
	@Override
	final void draw(Canvas canvas, Paint paint, Mathe.MyMatrix transform)
	{
		if (isVisible())
		{
			final int n = m_points.length;
			if (m_strokeColor != Color.TRANSPARENT && n > 1)
			{
				Path path = new Path();
				Mathe.MapPoint pt = m_points[0];
				PointF ptScreen = transform.transformF(pt);
				path.moveTo(ptScreen.x, ptScreen.y);
				for (int i = 1; i < n; ++i)
				{
					pt = m_points[i];
					ptScreen = transform.transformF(pt);
					path.lineTo(ptScreen.x, ptScreen.y);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(m_strokeColor);
				paint.setStrokeWidth(m_strokeWidth);
				// DashPathEffect reads m_pattern as alternating on and off lengths. The effect and
				// cap are set on the shared Paint and are not reset here, so they stay on that
				// Paint after draw.
				if (m_pattern != null)
				{
					PathEffect pe = new DashPathEffect(m_pattern, 0.f);
					paint.setPathEffect(pe);
					paint.setStrokeCap(Paint.Cap.ROUND);
				}
				canvas.drawPath(path, paint);
			}
		}
	}
}
