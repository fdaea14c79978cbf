/*
 * Draws a white speech-bubble callout with a black outline and a downward pointer at bottom
 * centre, with the bitmap drawn inside a corner-radius margin.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.RelativeLayout;

public class CalloutView extends View {

	static final float s_cornerRadius = 8, s_arrowHeight = 8, s_arrowParam = 5, s_arrowParam2 = 3;

	CalloutView(Context context, Bitmap bitmap) {
		super(context);
		m_bitmap = bitmap;
		// For a 100x40 bitmap the size is 116 wide and 64 high: the radius on each side plus the
		// arrow height below.
		int ccw = (int)Math.ceil(m_bitmap.getWidth() + s_cornerRadius*2);
		int cch = (int)Math.ceil(m_bitmap.getHeight() + s_cornerRadius*2 + s_arrowHeight);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ccw, cch);
		setLayoutParams(llp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float W = canvas.getWidth();
		float H = canvas.getHeight();
		// h is the bottom of the bubble body. The pointer fills the strip from h down to H.
		float h = H - s_arrowHeight;
		m_path.reset();
		// The outline starts near the top-right corner and runs down the right side, along the
		// bottom to the pointer, out to the tip at (W/2, H), back, and then up the left side. Each
		// corner is a quadratic curve.
		m_path.moveTo(W - s_cornerRadius, 0);
		m_path.quadTo(W, 0, W, s_cornerRadius);
		m_path.lineTo(W, h - s_cornerRadius);
		m_path.quadTo(W, h, W - s_cornerRadius, h);
		m_path.lineTo(W*0.5f + s_arrowParam, h);
		m_path.quadTo(W*0.5f + s_arrowParam2, h, W*0.5f, H);
		m_path.quadTo(W*0.5f - s_arrowParam2, h, W*0.5f - s_arrowParam, h);
		m_path.lineTo(s_cornerRadius, h);
		m_path.quadTo(0, h, 0, h - s_cornerRadius);
		m_path.lineTo(0, s_cornerRadius);
		m_path.quadTo(0, 0, s_cornerRadius, 0);
		m_path.close();
		// The same path is filled white first and then stroked black, so the outline is drawn on
		// top.
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(Color.WHITE);
		canvas.drawPath(m_path, m_paint);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setColor(Color.BLACK);
		m_paint.setStrokeWidth(1);
		canvas.drawPath(m_path, m_paint);
		// The bitmap is drawn offset by the corner radius, the same margin the constructor added.
		canvas.drawBitmap(m_bitmap, s_cornerRadius, s_cornerRadius, m_bitmapPaint);
	}

	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_bitmapPaint = new Paint();
	private Path m_path = new Path();
	private Bitmap m_bitmap;
};
