package com.zalralor.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;

/**
 * Static bitmap, color and network helpers for the app; the class is never instantiated.
 */
public class GraphicsHelper {

	public static final String TAG = GraphicsHelper.class.getName();
	/**
	 * A brightness cutoff on a 0 to 255 scale, the same range getBrightness returns.
	 */
	public static final int WHITE_THRESHHOLD = 235;
	/**
	 * Upper bound for the radius passed to the RenderScript blur; blur clamps larger values to
	 * this.
	 */
	public static final int MAX_BLUR_RADIUS = 5;
	private GraphicsHelper() {

	}

	/**
	 * A color of -1 means no tint, so opaque white cannot be requested as a tint.
	 */
	public static Drawable tintNinePatch(int ninePatch, int color) {

		Bitmap bitmap = BitmapFactory.decodeResource(App.get().getResources(), ninePatch);

		// The resource must be a compiled nine-patch; a plain image has no chunk to deserialize.
		final byte[] chunk = bitmap.getNinePatchChunk();
		NinePatchChunk npc = NinePatchChunk.deserialize(chunk);

		// Uses the padding stored in the chunk so content insets match the untinted nine-patch.
		Rect rect = new Rect(npc.mPaddings);
		NinePatchDrawable npDrawable = new NinePatchDrawable(App.get().getResources(), bitmap, chunk, rect, null);

		if (color != -1) {
			// MULTIPLY darkens toward the tint, so white areas take the tint color and black stays
			// black.
			npDrawable.setColorFilter(new PorterDuffColorFilter(color, Mode.MULTIPLY));
		}

		return npDrawable;
	}

	@SuppressLint("NewApi")
	public static BitmapDrawable tintDrawableResource(int iconResId, int color) {

		Resources rez = App.get().getResources();

		Bitmap bitmap = BitmapFactory.decodeResource(rez, iconResId);
		bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

		// Keeps only the alpha channel, so the icon's shape survives and its own colors are
		// dropped before the paint color is applied.
		bitmap = bitmap.extractAlpha();

		Paint paint = new Paint();
		paint.setColor(color);

		// An alpha-only bitmap cannot be drawn into with a color, so drawing happens on a mutable
		// ARGB_8888 copy.
		Bitmap copy = bitmap.copy(Config.ARGB_8888, true);
		if (!Versions.preKitKat() && !copy.isPremultiplied()) {
			copy.setPremultiplied(true);
		}

		Canvas canvas = new Canvas(copy);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		BitmapDrawable tinted = new BitmapDrawable(copy);
		// Only the alpha bitmap is recycled; the copy is still held by the returned drawable.
		bitmap.recycle();
		return tinted;
	}

	public static Bitmap getScaledBitmap(Bitmap bitmap, int newWidth) {

		int origW = bitmap.getWidth();
		int origH = bitmap.getHeight();

		// The height is scaled by the same ratio to keep the aspect ratio, e.g. 400x300 scaled to
		// width 200 gives 200x150.
		float ratio = (float) newWidth / origW;

		int finalWidth = (int) (origW * ratio);
		int finalHeight = (int) (origH * ratio);

		return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
	}

	public static Bitmap getScaledBitmap(int resId, int newWidth) {
		Bitmap bitmap = BitmapFactory.decodeResource(App.get().getResources(), resId);
		return getScaledBitmap(bitmap, newWidth);
	}

	public static Bitmap getScaledBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * Rotates a bitmap according to the exif orientation of the image file
	 */
	public static Bitmap rotateBitmapIfNeeded(Bitmap bitmap, String imagePath) {

		// Stays 0 when the EXIF data cannot be read or shows no rotation, and the input bitmap is
		// then returned as is.
		int rotate = 0;

		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// Mirrored and transposed orientations fall to the default and are not rotated.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
		}
        Log.i("io", "Rotate: " + rotate);
		return (rotate == 0) ? bitmap : rotateBitmap(bitmap, rotate);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn swaps width and height in the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Composites a PhotoCard photo frame png against a photo.
	 *
	 * @param width
	 *            The width that photo should be scaled to before composition with the png
	 * @param height
	 *            The height that photo should be scaled to before composition with the png
	 */
	public static Bitmap compositePhotocardBitmaps(Bitmap photo, Bitmap frame, int width, int height) {

		int frameWidth = frame.getWidth();
		int frameHeight = frame.getHeight();

		Bitmap scaledImage = getScaledBitmap(photo, width, height);
		photo.recycle();

		// crop image
		int cropXOffset = (scaledImage.getWidth() - frameWidth) / 2;
		int cropYOffset = (scaledImage.getHeight() - frameHeight) / 2;

		Bitmap imageCropped = Bitmap.createBitmap(scaledImage, cropXOffset, cropYOffset, frameWidth, frameHeight);

		scaledImage.recycle();

		// create background
		Bitmap combined = Bitmap.createBitmap(frameWidth, frameHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(combined);

		// draw cropped image
		canvas.drawBitmap(imageCropped, 0, 0, null);
		imageCropped.recycle();

		// overlay photocard png
		canvas.drawBitmap(frame, 0, 0, null);

		return combined;
	}

	/**
	 * Copies the pixels of an image into a new ARGB_8888 bitmap for use with RenderScript.
	 *
	 * @param img
	 *            Source image
	 * @return ARGB888 Scheme Image
	 */
	private static Bitmap RGB565toARGB888(Bitmap img) {

		// Width times height ints are held in memory all at once, which is large for big images.
		int numPixels = img.getWidth() * img.getHeight();

		// Read the source pixels
		int[] pixels = new int[numPixels];
		img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

		// Create a Bitmap of the appropriate format.
		Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Config.ARGB_8888);

		// Set RGB pixels.
		result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());

		return result;
	}


	public static Bitmap generateCompositeBitmap(Bitmap b, int pictureHeight) {
		// Center-crops and scales the bitmap to the device width by pictureHeight.
		Bitmap bitmapBlurred = ThumbnailUtils.extractThumbnail(b, Utils.getDeviceWidth(), pictureHeight);
		return bitmapBlurred;
	}

	/**
	 * Applies blur, crops the image to the device width and the given height and pads it on black
	 *
	 *
	 * @param context
	 *            Context; when null the image is returned unchanged
	 * @param image
	 *            Image to blur
	 * @param radius
	 *            Blur radius
	 * @param height
	 *            Height of the image before padding
	 * @return blurred image
	 */
	public static Bitmap blur(Context context, Bitmap image, float radius, int width, int height, int paddingTop, int paddingBottom) {

		// Returns the image unblurred, uncropped and unpadded.
		if (context == null) {
			return image;
		}

		Bitmap inputBitmap = RGB565toARGB888(image);
		// Separate output bitmap, because the blur reads tmpIn while writing tmpOut.
		Bitmap outputBitmap = RGB565toARGB888(image);

		RenderScript rs = RenderScript.create(context);

		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
		Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

		// Set the radius of the blur
		if (radius > MAX_BLUR_RADIUS)
			radius = MAX_BLUR_RADIUS;
		else if (radius == 0)
			radius = 1;

		theIntrinsic.setRadius(radius);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);

		// The allocation results must be copied back into the bitmap before it is used as a Java
		// bitmap.
		tmpOut.copyTo(outputBitmap);
		tmpIn.destroy();
		tmpOut.destroy();
		theIntrinsic.destroy();
		rs.destroy();

		// create final image
		outputBitmap = Bitmap.createBitmap(outputBitmap, 0, 0, outputBitmap.getWidth(), outputBitmap.getHeight());

		outputBitmap = generateCompositeBitmap(outputBitmap, height);
		// The final height is height + paddingTop + paddingBottom, and width is the device width.
		return addPadding(outputBitmap, paddingTop, paddingBottom);
	}

	/**
	 * Returns "#RRGGBB". Color.rgb sets alpha to 0xFF, so the hex string always has 8 digits and
	 * the first two are dropped.
	 */
	public static String removeAlpha(int color) {

		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		int newColor = Color.rgb(r, g, b);
		String c = Integer.toHexString(newColor);
		return "#" + c.substring(2);
	}

	public static int getBrightness(int c) {
		// Weighted RGB brightness from 0 to 255, e.g. white gives sqrt(255^2 * 1.0) = 255.
		return (int) Math.sqrt(Color.red(c) * Color.red(c) * .241 + Color.green(c) * Color.green(c) * .691 + Color.blue(c) * Color.blue(c) * .068);
	}

	public static Bitmap addPadding(Bitmap src, int paddingTop, int paddingBottom) {
		return addPadding(src, paddingTop, paddingBottom, false);
	}

	/**
	 * Add padding to bitmap
	 *
	 * @param src
	 *            Bitmap
	 * @param paddingTop
	 *            Number of pixels to add to the top
	 * @param paddingBottom
	 *            Number of pixels to add to the bottom
	 * @param isTransparent
	 *            Image background color transparent
	 * @return Bitmap padded
	 */
	public static Bitmap addPadding(Bitmap src, int paddingTop, int paddingBottom, boolean isTransparent) {
		// Without isTransparent the new rows are filled black. Otherwise they stay transparent.
		Bitmap outputimage = Bitmap.createBitmap(src.getWidth(), src.getHeight() + paddingTop + paddingBottom, Config.ARGB_8888);
		Canvas can = new Canvas(outputimage);
		if (!isTransparent) {
			can.drawColor(Color.BLACK);
		}
		can.drawBitmap(src, 0, paddingTop, null);
		return outputimage;
	}

	public static int changeAlpha(int color, int val) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return Color.argb(val, r, g, b);
	}

	public static Bitmap resize(Bitmap b, int reqWidth, int reqHeight) {

		Matrix m = new Matrix();
		// CENTER keeps the aspect ratio, so one side may come out smaller than requested.
		m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	public static Bitmap topCrop(Bitmap b, int destWidth, int destHeight) {

		// Scales to destWidth while keeping the aspect ratio, e.g. 100x200 at width 50 gives
		// 50x100. Integer division truncates the height.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, destWidth, destWidth * b.getHeight() / b.getWidth(), false);

		// Pads the bottom with transparency when the scaled image is too short, so the crop below
		// stays in bounds.
		if (scaledBitmap.getHeight() < destHeight) {

			int spaceMissing = destHeight - scaledBitmap.getHeight();
			scaledBitmap = addPadding(scaledBitmap, 0, spaceMissing, true);
		}

		return Bitmap.createBitmap(scaledBitmap, 0, 0, destWidth, destHeight);
	}

	/**
	 * Truncates the value and rounds an odd result up to the next even integer
	 */
	public static int roundToOdd(float value) {
		int result = (int)value;

		// Negative odd values are moved toward zero: -3 becomes -2.
		if( (result % 2)  != 0) {
			result++;
		}

		return result;
	}
}
