/*
 * An image view that makes itself visible and loads a remote image URL through Glide as a
 * center-cropped bitmap, with memory caching left on.
 */
package com.zalralor.devpackage.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class LauncherImageView extends ImageView {
	public static final String TAG = LauncherImageView.class.getName();
	
	public LauncherImageView(Context activity, AttributeSet attrs) {
		super(activity, attrs);
	}
	
	public void setImageUrl(String url) {
		setVisibility(View.VISIBLE);
		Glide.with(getContext())
				.load(url)
				.asBitmap()
				.centerCrop()
				.skipMemoryCache(false)
				.into(this);
	}
}
