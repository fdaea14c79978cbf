package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.TimeUnit;

public class PhotocardHelper {

    public static final String TAG = PhotocardHelper.class.getSimpleName();

    /**
     * Synchronously load preview of photocard to fill imageView
     * @param url image url
     * @param desiredWidth imageView width
     * @param desiredHeight imageView height
     * @return photocard preview bitmap or null in case of error (only when fail occurs the bitmap will be null)
     */
    public static Bitmap loadPhotocardPreview(String url, int desiredWidth, int desiredHeight) {
        final Context context = App.get();
        // Glide is asked for the source at its original size, so the transformation decides the
        // final dimensions alone. With SOURCE disk caching only the downloaded original is cached,
        // and every size runs through the transform again.
        FutureTarget<Bitmap> bitmapFutureTarget = Glide.with(context)
                .load(url)
                .asBitmap()
                .transform(new PhotocardPreviewTransformation(context, desiredWidth, desiredHeight))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Bitmap bitmap = null;
        try {
            // This blocks the calling thread for up to 10 seconds, so it must not run on the main
            // thread. A timeout, an interruption or a load failure is logged and leaves the result
            // null.
            bitmap = bitmapFutureTarget.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            L.e(TAG, e.getMessage(), e);
        }
        return bitmap;
    }

    /**
     * Asynchronously load preview of photocard to fill imageView
     * @param url image url
     * @param desiredWidth imageView width
     * @param desiredHeight imageView height
     * @param imageView ImageView to load this photocard to.
     */
    public static void loadPhotocardPreview(String url, int desiredWidth, int desiredHeight, ImageView imageView) {
        final Context context = App.get();
        // Same pipeline as the synchronous overload, but Glide delivers the result into the view
        // on its own. No timeout applies and errors are not logged here.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .transform(new PhotocardPreviewTransformation(context, desiredWidth, desiredHeight))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Synchronously load photocard so that it has biggest size and fits needed boundaries
     * @param url image url
     * @param maxWidth max width of result bitmap
     * @param maxHeight max height of result bitmap
     * @return photocard result bitmap or null in case of error
     */
    public static Bitmap loadPhotocard(String url, int maxWidth, int maxHeight) {
        final Context context = App.get();
        FutureTarget<Bitmap> bitmapFutureTarget = Glide.with(context)
                .load(url)
                .asBitmap()
                .transform(new PhotocardTransformation(context, maxWidth, maxHeight))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Bitmap bitmap = null;
        try {
            // The wait allows up to 30 seconds, longer than the preview's 10, and any failure
            // still returns null.
            bitmap = bitmapFutureTarget.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            L.e(TAG, e.getMessage(), e);
        }
        return bitmap;
    }

    /**
     * Scales the source so it fits inside maxWidth by maxHeight while keeping its aspect ratio.
     * The side that hits its bound is pinned to that bound, and the other side is rounded by
     * GraphicsHelper.roundToOdd.
     */
    public static class PhotocardTransformation extends BitmapTransformation {

        final int maxWidth;
        final int maxHeight;

        public PhotocardTransformation(Context context, int maxWidth, int maxHeight) {
            super(context);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            final int bitmapWidth = toTransform.getWidth();
            final int bitmapHeight = toTransform.getHeight();
            // These are the ratios of the source to the bounds. For example, a 2000x1000 source
            // with bounds of 1000x1000 gives 2.0 and 1.0, so the width is pinned to 1000 and the
            // height becomes about 500 before rounding. A bound of zero would make the ratio
            // Infinity.
            final float widthDifference = (float) bitmapWidth / maxWidth;
            final float heightDifference = (float) bitmapHeight / maxHeight;
            int adjustedWidth;
            int adjustedHeight;
            // The larger ratio marks the tighter side. When the ratios are equal, the else branch
            // pins the height.
            if (widthDifference > heightDifference) {
                adjustedWidth = maxWidth;
                adjustedHeight = GraphicsHelper.roundToOdd(bitmapHeight / widthDifference);
            } else {
                adjustedHeight = maxHeight;
                adjustedWidth = GraphicsHelper.roundToOdd(bitmapWidth / heightDifference);
            }

            Bitmap result = TransformationUtils.fitCenter(toTransform, pool, adjustedWidth, adjustedHeight);
            return result;
        }

        @Override
        public String getId() {
            return "Custom photocards transformation " + maxWidth + "x" + maxHeight;
        }
    }

    /**
     * Glide transformation just for photocards.
     * It resizes provided bitmap so that it fills {@link #adjustedWidth} and
     * {@link #adjustedHeight} and then it centers bitmap at final result bitmap, filling hollow space with
     * color black.
     */

    public static class PhotocardPreviewTransformation extends BitmapTransformation {

        final int adjustedWidth;
        final int adjustedHeight;

        public PhotocardPreviewTransformation(Context context, int adjustedWidth, int adjustedHeight) {
            super(context);
            this.adjustedWidth = adjustedWidth;
            this.adjustedHeight = adjustedHeight;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap resizedBitmap = TransformationUtils.fitCenter(toTransform, pool, adjustedWidth, adjustedHeight);
            final Bitmap.Config config;
            // Some bitmaps report a null config, so ARGB_8888 is used in that case to be able to
            // allocate the target.
            if (resizedBitmap.getConfig() != null) {
                config = resizedBitmap.getConfig();
            } else {
                config = Bitmap.Config.ARGB_8888;
            }
            // The pooled bitmap is reused when one is available, and a new one is allocated only
            // on a miss. Its old pixels are covered because the canvas is filled with black next.
            Bitmap result = pool.get(adjustedWidth, adjustedHeight, config);
            if (result == null) {
                result = Bitmap.createBitmap(adjustedWidth, adjustedHeight, config);
            }
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.BLACK);
            // fitCenter never exceeds the target, so these offsets are non-negative. Integer
            // division can leave the odd extra pixel on the right or bottom edge.
            final int centerX = (adjustedWidth - resizedBitmap.getWidth()) / 2;
            final int centerY = (adjustedHeight - resizedBitmap.getHeight()) / 2;
            canvas.drawBitmap(resizedBitmap, centerX, centerY, null);
            return result;
        }

        @Override
        public String getId() {
            return "Custom photocards preview transformation " + adjustedWidth + "x" + adjustedHeight;
        }
    }
}
