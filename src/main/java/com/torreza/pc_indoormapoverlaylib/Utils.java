/*
 * Reads map geometry from JSON arrays or a binary stream into point lists and MyLineString shapes,
 * and draws text labels into bitmaps or views. Every coordinate passes through ReadCoord, which
 * converts longitude and latitude and then adds the static offsets from SetHack, so SetHack must
 * run before reading for its offsets to apply. Line strings come back without bounds, so
 * buildBounds must run before contains.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Utils
{
	final static String kPC_IndoorMapLevelIdTag = "LEVEL_ID";
	
	private static final String s_tag = "PC_IM";
	public static void Log( String msg )
	{
		Log.e(s_tag, msg);
	}
	
	/**
	 * The bitmap is as wide as the wider line plus twice the horizontal padding. It is as tall as
	 * the caption's ascent plus descent, plus 8 px and the subtitle's ascent plus descent when
	 * there is a subtitle, rounded up, plus twice the vertical padding.
	 */
	public static Bitmap CreateBitmapForText(String caption, float textSize, int textColor, String subtitle, float subtitleFontSize, int backgroundColor, int pxHPadding, int pxVPadding, Typeface tf)
	{
		// A subtitle is drawn only when it is non-null, non-empty and has a positive size;
		// otherwise its width and height count as zero.
		boolean	hasSubtitle = subtitle != null && !subtitle.isEmpty() && subtitleFontSize > 0;

		Paint textPaint = new Paint();
		if (tf != null)
		{
			textPaint.setTypeface(tf);
		}
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		
    	// Paint.ascent is negative, so negating it gives the distance from the top of the line
    	// down to the baseline, where drawText places text.
    	float ascTextPaint = -textPaint.ascent();
    	Paint subtitlePaint = null;
    	float ascSubtitlePaint = 0;
    	if (hasSubtitle)
    	{
	    	subtitlePaint = new Paint();
	    	subtitlePaint.setTextSize(subtitleFontSize);
	    	subtitlePaint.setColor(textColor);
	    	subtitlePaint.setAntiAlias(true);
	    	subtitlePaint.setTextAlign(Paint.Align.LEFT);
	    	ascSubtitlePaint = -subtitlePaint.ascent();
    	}

    	final int margin = 0;
    	float lineSpacing = 8+margin;
    	float widthText = textPaint.measureText(caption);
    	float widthSubtitle = 0;
    	if (hasSubtitle)
    		widthSubtitle = subtitlePaint.measureText(subtitle);
    	
    	float f1 = Math.max(widthText, widthSubtitle);
    	int width = (int) Math.ceil(f1);
    	float height = ascTextPaint + textPaint.descent();
    	f1 = 0;
    	if (hasSubtitle)
    	{
    		height += lineSpacing;
    		f1 = ascSubtitlePaint + subtitlePaint.descent();
    	}
    	height += f1;
    	int height2 = (int) Math.ceil(height);
    	
    	width += 2 * pxHPadding;
    	height2 += 2 * pxVPadding;
    	
        Bitmap bitmap = Bitmap.createBitmap(width, height2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
    	canvas.drawColor(backgroundColor);
    	
    	// Centers the narrower line under the wider one: with a 100 px caption and a 60 px
    	// subtitle, tw is -20, so the caption starts at the padding and the subtitle starts 20 px
    	// further right.
    	float tw = (widthSubtitle - widthText) * 0.5f;
    	canvas.drawText(caption, Math.max(tw, 0) + pxHPadding, ascTextPaint + pxVPadding, textPaint);
    	if (hasSubtitle)
    		canvas.drawText(subtitle, Math.max(-tw, 0) + pxHPadding, ascTextPaint + textPaint.descent() + lineSpacing + ascSubtitlePaint + pxVPadding, subtitlePaint);
    	
        return  bitmap;
	}

	/*
	 *  Offsets added to every coordinate that is read.
	 */
	static double s_hackOffsetX, s_hackOffsetY;
	
	/**
	 * These offsets are static and shared by all readers, and they affect only coordinates read
	 * after this call.
	 */
	public static void SetHack(double offsetX, double offsetY)
	{
		s_hackOffsetX = offsetX;
		s_hackOffsetY = offsetY;
	}
	
	static class MyLineString
	{
		public List<Mathe.MapPoint> m_points;
		public Mathe.MapRect		m_bounds;
		
		void buildBounds()
		{
			m_bounds = new Mathe.MapRect();
			for (Mathe.MapPoint p : m_points)
				m_bounds.include(p);
		}
		void buildBounds(Mathe.MapRect parent)
		{
			buildBounds();
			parent.union(m_bounds);
		}
		
		/**
		 * Returns the smallest Dist2PointToSegment result over consecutive point pairs, reusing pr
		 * for each segment's offset from its start. With fewer than two points there is no
		 * segment, so Double.MAX_VALUE is returned.
		 */
		double dist2Point(Mathe.MapPoint tp)
		{
			double res =  Double.MAX_VALUE;
			int nbpts = m_points.size();
			if (nbpts < 1)
				return res;

			Mathe.MapPoint pr = new Mathe.MapPoint(0);
			for (int indp = 0; indp < nbpts - 1; ++indp)
			{
				Mathe.MapPoint pCur = m_points.get(indp);
				Mathe.MapPoint pNext = m_points.get(indp+1);
				pNext.subtract(pCur, pr);
				double dd =  Mathe.Dist2PointToSegment(tp, pCur, pr);
				res = Math.min(res, dd);
			}
			
			return res;

		}

		
		/**
		 * Negates the sum of (x2 - x1)(y2 + y1) over all edges, including the closing edge back to
		 * the first point. For (0,0),(1,0),(1,1),(0,1), only the edge from (1,1) to (0,1) adds
		 * anything (-2), so the result is 2.
		 */
		double getCw()
		{
			double sum = 0.0;
			int nbp = m_points.size();
			for (int i=0; i < nbp; ++i)
			{
				Mathe.MapPoint p1 = m_points.get(i);
				Mathe.MapPoint p2 = m_points.get((i+1)%nbp);
				sum +=(p2.x-p1.x)*(p2.y+p1.y);
			}
			return -sum;
		}

		/**
		 * m_bounds stays null until buildBounds runs. The box test lets points outside the box
		 * skip the polygon test.
		 */
		public final boolean contains(Mathe.MapPoint p) {
			if (m_bounds.contains(p)) {
				if (Mathe.IsPointInside( p, m_points))
					return true;
			}
			return false;
		}
	}
	
	/**
	 * Longitude comes before latitude; a missing entry reads as NaN through optDouble.
	 */
	static void ReadCoord( JSONArray coordDb, Mathe.MapPoint mp )
	{
		double lon = coordDb.optDouble(0);
		double lat = coordDb.optDouble(1);
		Mathe.MapPointFromLatLng(lat, lon, mp);
		mp.x += s_hackOffsetX;
		mp.y += s_hackOffsetY;
	}

	/**
	 * Reads longitude then latitude as two doubles.
	 */
	static void ReadCoord( DataInputStream dis, Mathe.MapPoint mp ) throws IOException
	{
		double lon = dis.readDouble();
		double lat = dis.readDouble();
		Mathe.MapPointFromLatLng(lat, lon, mp);
		mp.x += s_hackOffsetX;
		mp.y += s_hackOffsetY;
	}
	
	static void ReadPointsTo( DataInputStream dis, int count, List<Mathe.MapPoint> ar ) throws IOException
	{
		for (int i=0; i< count; ++i)
		{
			Mathe.MapPoint mp = new Mathe.MapPoint(0);
			ReadCoord(dis, mp);
			ar.add(mp);
		}
	}

	static void ReadPointsTo( JSONArray coordsDb, List<Mathe.MapPoint> ar )
	{
		int count = coordsDb.length();
		for (int i=0; i< count; ++i)
		{
			Mathe.MapPoint mp = new Mathe.MapPoint(0);
			ReadCoord(coordsDb.optJSONArray(i), mp);
			ar.add(mp);
		}
	}
	
	static List<Mathe.MapPoint> ReadPoints( JSONArray coordsArrayDb )
	{
		List<Mathe.MapPoint> res = new ArrayList<Mathe.MapPoint>(  coordsArrayDb.length() );
		ReadPointsTo(coordsArrayDb, res);
		return res;
	}
	
	/**
	 * Expects an int count followed by that many coordinate pairs; a negative count makes the
	 * ArrayList constructor throw.
	 */
	static List<Mathe.MapPoint> ReadPoints(DataInputStream dis) throws IOException
	{
		int count = dis.readInt();
		List<Mathe.MapPoint> res = new ArrayList<Mathe.MapPoint>( count );
		ReadPointsTo(dis, count, res);
		return res;
	}
	
	static MyLineString ReadLineString( JSONArray coordsArrayDb ) {
		MyLineString res = new MyLineString();
		res.m_points = ReadPoints(coordsArrayDb);
		return res;
	}

	static MyLineString ReadLineString(DataInputStream dis) throws IOException {
		MyLineString res = new MyLineString();
		res.m_points = ReadPoints(dis);
		return res;
	}

	static List<MyLineString> ReadLineStrings( JSONArray coordsArrayDb )
	{
		int count = coordsArrayDb.length();
		List<MyLineString> res = new ArrayList<MyLineString>( count );
		for (int i=0; i<count; ++i)
		{
			MyLineString ls = ReadLineString( coordsArrayDb.optJSONArray(i));
			res.add(ls);
		}
		return res;
	}

	/**
	 * After the leading line-string count, each line string carries its own point count.
	 */
	static List<MyLineString> ReadLineStrings(DataInputStream dis) throws IOException
	{
		int count = dis.readInt();
		List<MyLineString> res = new ArrayList<MyLineString>( count );
		for (int i=0; i<count; ++i)
		{
			MyLineString ls = ReadLineString(dis);
			res.add(ls);
		}
		return res;
	}
	
	/**
	 * optString gives an empty string for a missing key, and the literal text "null" is also
	 * mapped to empty.
	 */
	static String OptString( JSONObject o, String name )
	{
		 String res = o.optString(name);
		 if (res.equals("null"))
			 res = "";
		 return res;
	}

    private static TextView CreateEval_(Context context, int padding, int gravity)
    {
    	TextView ev = new TextView(context);
    	
    	FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
	    	      FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    	vlp.gravity = gravity;
    	ev.setLayoutParams(vlp);

		// Changes its text 
		ev.setText( "EVALUATION");
		// Changes the text color
		ev.setTextColor(0xffffffff);
		ev.setBackgroundColor(0xffd3d3d3);
        ev.setTypeface(null, Typeface.BOLD);

		// Changes its text size which by default is px, hence we change it to SP
		ev.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		ev.setPadding(padding, padding, padding, padding);
		
		return ev;
    }
    static void AddEval_(ViewGroup parent)
    {
    	final float scale = parent.getResources().getDisplayMetrics().density;
		// Converts 4 dp to pixels with rounding: at density 2.0 this gives 8.5, which the cast
		// truncates to 8.
		int padPixels = (int) (4*scale + 0.5f);
		TextView ev = CreateEval_(parent.getContext(), padPixels, Gravity.BOTTOM | Gravity.LEFT);
		parent.addView(ev);
    }
}
