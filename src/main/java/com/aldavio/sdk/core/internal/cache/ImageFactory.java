package com.aldavio.sdk.core.internal.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldavio.sdk.core.internal.util.Log;

public class ImageFactory {
	private static final String TAG = "ImageFactory";
	private final static int IMAGE_MAX_SIZE = 720;

	
	/**
	 * Creates a image from a local file using a cusotom size rather than the default
	 * @param pathName
	 * @return
	 */
	public static Bitmap createCustomSizeFromPath(String pathName, int customSize) {
		Bitmap b = null;
		try {
			Log.i(TAG, "max size="+customSize);
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Reads only the width and height, so no pixel memory is used before the sample size
			// is chosen.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, o);
			int scale = 1;
			if (o.outHeight > customSize|| o.outWidth > customSize) {
				// Picks the power of two nearest to max side / customSize. Example: a 3000 px side
				// with customSize 720 gives log2(4.17) ≈ 2.06, which rounds to 2, so scale 4 and a
				// decoded side of 750 px. The result can still be above customSize.
				scale = (int)Math.pow(2, (int) Math.round(Math.log(customSize / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}
			o.inSampleSize = scale;
			o.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(pathName, o);
				
		} catch(Exception ex) {
			// Any failure leaves b null, so callers must handle a null return.
			ex.printStackTrace();
		}
		
		return b;
	}
	
	/**
	 * Creates a image from a local file
	 * @param pathName
	 * @return
	 */
	public static Bitmap createFromPath(String pathName) {
		Bitmap b = null;
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, o);
			int scale = 1;
			if (o.outHeight > IMAGE_MAX_SIZE|| o.outWidth > IMAGE_MAX_SIZE) {
				// Same rounding as createCustomSizeFromPath, using 720 as the limit. Example: a
				// 1500 px side gives log2(2.08) ≈ 1.06, which rounds to 1, so scale 2 and a
				// decoded side of 750 px.
				scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}
			o.inSampleSize = scale;
			o.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(pathName, o);
				
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return b;
	}
}
