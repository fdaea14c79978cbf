/*
 * Supplies the info-window view for location markers: the marker's title and snippet, and an
 * optional icon from the DataRow's icon URL. Views are inflated once in the constructor and
 * reused, and setData resets each one for every marker. Once Glide delivers the icon, the marker's
 * info window is shown again so the map redraws it with the image.
 */
package com.zalralor.map;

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
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class LocationsBalloonOverlayView extends FrameLayout {

	public final static String TAG = LocationsBalloonOverlayView.class.getName();

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ImageView icon;

	public LocationsBalloonOverlayView(final Context context, int balloonBottomOffset) {
		super(context);

		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		// The inflater comes from the given context, and the icon fills the layout's avatar slot.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(net.manageapps.app_95125.R.layout.map_balloon_overlay, layout);

		title = (TextView) v.findViewById(net.manageapps.app_95125.R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(net.manageapps.app_95125.R.id.balloon_item_snippet);
		icon = (ImageView) v.findViewById(net.manageapps.app_95125.R.id.avatar);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	public void setData(final Marker item, final DataRow data) {
		layout.setVisibility(VISIBLE);

		String image = data.getValue(net.manageapps.app_95125.R.string.K_ICON_IMGURL);

		// The value "0" counts as no icon, the same as an empty value.
		if (!Utils.isEmpty(image) && !image.equals("0")) {
			icon.setVisibility(View.VISIBLE);
			// Glide is bound to the layout's context, which is the context passed to the
			// constructor.
			Glide.with(layout.getContext()).load(image).asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(icon) {
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							// Showing the window again makes the map render it anew now that the
							// icon has loaded.
							item.showInfoWindow();
						}
					});
		}
		else {
			// The icon stays hidden until a marker with an icon is shown.
			icon.setVisibility(View.GONE);
		}
		// Title and snippet each collapse with GONE when empty, so the balloon shrinks to what is
		// present.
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
	}
}
