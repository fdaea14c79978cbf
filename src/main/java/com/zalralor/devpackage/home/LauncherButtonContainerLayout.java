/*
 * A RelativeLayout for a launcher button whose background is loaded from a URL and which can carry
 * a colour overlay.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.helpers.App;

public class LauncherButtonContainerLayout extends RelativeLayout {
	public static final String TAG = LauncherButtonContainerLayout.class.getName();

	public LauncherButtonContainerLayout(Activity context) {
		super(context);
	}

	/**
	 * Glide resizes the image to width × height with a center crop and sets it as the background
	 * before making the view visible. If the load never completes, the view keeps its current
	 * visibility.
	 */
	public void setBackgroundUrl(String url, int width, int height) {
		Glide
			.with(getContext())
			.load(url)
			.asBitmap()
			.override(width, height)
			.centerCrop()
			.into(new SimpleTarget<Bitmap>() {
				@SuppressWarnings("deprecation")
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
						glideAnimation) {
					setBackground(new BitmapDrawable(resource));
					setVisibility(View.VISIBLE);
				}
			});
	}

	public void setOverlay(int overlay){
		// The overlay is a full-size child filled with the colour. It draws above the background
		// and below any child added after it.
		LinearLayout ll = new LinearLayout(App.get());
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll.setBackgroundColor(overlay);
		addView(ll);
	}
}
