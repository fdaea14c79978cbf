// Stands in for the support library's RoundedBitmapDrawable: draws a bitmap scaled to its bounds with rounded corners, or as a circle.
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final int mWidth;
	private final int mHeight;
	private float mCornerRadius;
	private boolean mCircular;

	RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
		mBitmap = bitmap;
		// Without resources the size stays unscaled here. The library scales it to 160 dpi
		// instead.
		int density = res != null ? res.getDisplayMetrics().densityDpi : Bitmap.DENSITY_NONE;
		mWidth = bitmap != null ? bitmap.getScaledWidth(density) : -1;
		mHeight = bitmap != null ? bitmap.getScaledHeight(density) : -1;
		if (bitmap != null) {
			mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
	}

	public void setCircular(boolean circular) {
		mCircular = circular;
		invalidateSelf();
	}

	public void setCornerRadius(float cornerRadius) {
		mCornerRadius = cornerRadius;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		Rect b = getBounds();
		RectF dst = new RectF(b);
		if (mCircular) {
			float side = Math.min(b.width(), b.height());
			dst.set(b.exactCenterX() - side / 2, b.exactCenterY() - side / 2, b.exactCenterX() + side / 2, b.exactCenterY() + side / 2);
		}
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), dst, Matrix.ScaleToFit.FILL);
		mPaint.getShader().setLocalMatrix(m);
		float r = mCircular ? dst.width() / 2 : mCornerRadius;
		canvas.drawRoundRect(dst, r, r, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// This stub always reports translucent. The library reports OPAQUE for an unrounded, fully
		// opaque bitmap.
		return PixelFormat.TRANSLUCENT;
	}
}
