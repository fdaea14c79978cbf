/*
 * Provides the content view for a map marker's info window, showing the marker's title and snippet
 * plus the profile avatar from the matching DataRow. The constructor inflates the balloon layout
 * once. setData is then called for each marker and reuses the same child views, so every branch
 * resets the visibility, image and listener left over from the previous marker.
 */
package com.zalralor.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.helpers.App;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class BalloonOverlayView extends FrameLayout {

	public final static String TAG = BalloonOverlayView.class.getName();

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ImageView avatar;
	/**
	 * Held for Glide requests and for the avatar click listener.
	 */
	private Activity activity;

	public BalloonOverlayView(final Activity activity, int balloonBottomOffset) {
		super(activity);
		this.activity = activity;

		// Left and right padding is 10 pixels; the bottom padding lifts the balloon content by
		// balloonBottomOffset.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(activity);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with layout as root attaches the balloon views to it, so v is layout itself
		// and the lookups below search its children.
		View v = inflater.inflate(net.manageapps.app_95125.R.layout.map_balloon_overlay, layout);

		title = (TextView) v.findViewById(net.manageapps.app_95125.R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(net.manageapps.app_95125.R.id.balloon_item_snippet);
		avatar = (ImageView) v.findViewById(net.manageapps.app_95125.R.id.avatar);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	public void setData(final Marker item, final DataRow data) {
		layout.setVisibility(VISIBLE);
		// Empty text hides the view with GONE so it takes no space.
		if(!Utils.isEmpty(item.getTitle())) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		if(!Utils.isEmpty(item.getSnippet())) {
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(View.GONE);
		}
		// The avatar and its click listener are set only when a profile image is present;
		// otherwise the avatar is cleared.
		String val = data.getValue(net.manageapps.app_95125.R.string.K_PROFILE_IMAGE);

		if (!Utils.isEmpty(val)) {
			Glide.with(activity).load(val)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(avatar) {
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							// Showing the info window again after the bitmap arrives makes the map
							// redraw it with the loaded avatar.
							item.showInfoWindow();
						}
					});
			avatar.setOnClickListener(new OnAvatarClickListener(activity, data.getValue(net.manageapps.app_95125.R.string.K_DEVICE_ID), data.getValue(net.manageapps.app_95125.R.string.K_NICKNAME)));
		} else {
			// Clearing cancels any pending load for this reused view, so a late bitmap from an
			// earlier marker cannot appear.
			Glide.clear(avatar);
			avatar.setImageDrawable(null);
			avatar.setOnClickListener(null);
		}

	}
}
