/*
 * Supplies the gallery's item views: each position shows the row's icon image, loaded by Glide
 * with rounded corners. When the load fails, it falls back to a rounded copy of the placeholder
 * image. The constructor builds that fallback once. getView reuses row views through a holder kept
 * in the view's tag and reads items and activity from AbstractGalleryAdapter.
 */
package com.zalralor.devpackage.moroconnect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractGalleryAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class MoroConnectGalleryAdapter extends AbstractGalleryAdapter {
	
	private static final String TAG = MoroConnectGalleryAdapter.class.getName();

	private Drawable mErrorDrawable;

	MoroConnectGalleryAdapter(Activity activity1){
		super(activity1);
		Drawable errorDrawable = activity1.getResources().getDrawable(Utils.getPlaceholderId());

		// The placeholder resource must be a bitmap drawable, or this cast throws when the adapter
		// is created.
		Bitmap errorBitmap = ((BitmapDrawable) errorDrawable).getBitmap();

		RoundedBitmapDrawable circularErrorDrawable = RoundedBitmapDrawableFactory.create(
				activity1.getResources(),
				errorBitmap);
		// The loaded icons' corner transformation uses the same dimension, so the fallback image
		// and the loaded images get matching corners.
		int radius = (int) activity1.getResources().getDimension(R.dimen.roundedCornerRadius);
		circularErrorDrawable.setCornerRadius(radius);

		// Rounded placeholder, used as the error image of the Glide request
		mErrorDrawable = circularErrorDrawable;

	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final DataRow dataRow = items.get(position);
		GalleryViewHolder holder;

		// A recycled row already carries its holder as a tag, so inflation and view lookup happen
		// only for new rows.
		if (row == null) {
			holder = new GalleryViewHolder();
			row = LayoutInflater.from(App.get())
					.inflate(R.layout.moro_connect_gallery_image, parent, false);
			holder.image = (ImageView) row.findViewById(R.id.imageView);
			row.setTag(holder);
		} else {
			holder = (GalleryViewHolder) row.getTag();
		}
		final String imageUrl = dataRow.getValue(R.string.K_ICON_IMG);

		Glide.with(activity)
				.load(imageUrl)
				.asBitmap()
				.centerCrop()
				.transform(new RoundedCornersTransformation(activity,
						(int) activity.getResources().getDimension(R.dimen.roundedCornerRadius), 0))
				.error(mErrorDrawable)
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.image);

		return row;
	}

	private class GalleryViewHolder {
		public ImageView image;
	}

}
