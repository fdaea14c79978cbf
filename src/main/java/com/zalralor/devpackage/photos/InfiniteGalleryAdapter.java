/*
 * Supplies the views for an endless gallery: each call builds a GalleryImageView and has Glide
 * load the URL of the row at that position, read under the inherited urlKey.
 */
package com.zalralor.devpackage.photos;

import android.app.Activity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.framework.AbstractInfiniteBaseAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;

public class InfiniteGalleryAdapter extends AbstractInfiniteBaseAdapter {
	
	public InfiniteGalleryAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected View makeImageView(final int position) {
		final GalleryImageView view = new GalleryImageView(mActivity);

		DataRow photo = items.get(position);

		String imageUrl = photo.getValue(urlKey);

		// The image is loaded as a centre-cropped bitmap, with the placeholder shown on error and
		// both memory and disk caching kept on.
		Glide.with(mActivity).load(imageUrl).asBitmap().centerCrop().error(Utils.getPlaceholderId()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(view.getImageView());

		return view;
	}
}
