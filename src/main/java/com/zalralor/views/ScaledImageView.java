/*
 * An ImageView that scales its drawable through a matrix so it covers the whole frame, never
 * shrinking it. It then offsets it vertically by alignCrop. All of this runs in setFrame on each
 * layout pass, before the superclass applies the frame. When alignCrop is null, the scale applies
 * and no offset is added.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.helpers.L;

public class ScaledImageView extends ImageView {

	public static final String TAG = ScaledImageView.class.getName();

	public enum AlignCrop {
		AlignBottomCropTop,
		AlignTopCropBottom
	}

	private AlignCrop alignCrop;


	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public ScaledImageView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	public boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {

		try {

			Drawable drawable = getDrawable();

			if (drawable != null) {

				float frameWidth = frameRight - frameLeft;
				float frameHeight = frameBottom - frameTop;
				float originalImageWidth = drawable.getIntrinsicWidth();
				float originalImageHeight = drawable.getIntrinsicHeight();
				float usedScaleFactor = 1;

				// Example: frame 400x300, image 200x200 gives factors 2 and 1.5; the larger, 2,
				// makes 400x400, which covers both sides. An image already at least as large in
				// both directions keeps factor 1.
				if ((frameWidth > originalImageWidth) || (frameHeight > originalImageHeight)) {
					float fitHorizontallyScaleFactor = frameWidth / originalImageWidth;
					float fitVerticallyScaleFactor = frameHeight / originalImageHeight;
					usedScaleFactor = Math.max(fitHorizontallyScaleFactor, fitVerticallyScaleFactor);
				}

				float newImageWidth = originalImageWidth * usedScaleFactor;
				float newImageHeight = originalImageHeight * usedScaleFactor;
				Matrix matrix = this.getImageMatrix();
				matrix.setScale(usedScaleFactor, usedScaleFactor, 0, 0);

				if (alignCrop == AlignCrop.AlignBottomCropTop) {
					// With the example, the x offset is (400-400)/2 = 0 and the y offset is
					// 300-400 = -100, moving the image up so its bottom meets the frame's bottom
					// and its top is cut off.
					matrix.postTranslate((frameWidth - newImageWidth)/2, (frameHeight - newImageHeight));
				} else if(alignCrop == AlignCrop.AlignTopCropBottom) {
					// The y offset here is newImageHeight - frameHeight, +100 in the same example.
					matrix.postTranslate((frameWidth - newImageWidth)/2, (newImageHeight - frameHeight));
				}

				// The matrix obtained from getImageMatrix is changed in place and then set back.
				setImageMatrix(matrix);
			}
		} catch (Exception e) {
			L.i(TAG, "Error setting frame in ScaledImageView.", e);
		}

		return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
	}
}
