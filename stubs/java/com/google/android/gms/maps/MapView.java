// Part of the Google Maps stand-in: the plain view a map shows: a button per visible titled marker, and the open info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

final class MapView extends FrameLayout {
	private final GoogleMap map;
	private final LinearLayout markerButtons;
	private final FrameLayout infoWindow;

	MapView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		setBackgroundColor(0xffe8e4dc);
		markerButtons = new LinearLayout(context);
		markerButtons.setOrientation(LinearLayout.VERTICAL);
		addView(markerButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		infoWindow = new FrameLayout(context);
		addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	void showMarkers(List<Marker> markers) {
		markerButtons.removeAllViews();
		for (final Marker marker : markers) {
			if (marker.isVisible() && marker.getTitle() != null) {
				Button button = new Button(getContext());
				button.setText(marker.getTitle());
				button.setOnClickListener(v -> map.performMarkerClick(marker));
				markerButtons.addView(button);
			}
		}
	}

	View defaultInfoWindow(Marker marker) {
		if (marker.getTitle() == null) {
			return null;
		}
		TextView text = new TextView(getContext());
		text.setBackgroundColor(0xffffffff);
		text.setTextColor(0xff000000);
		text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
		return text;
	}

	void showInfoWindow(View window, final Marker marker) {
		infoWindow.removeAllViews();
		if (window != null) {
			if (window.getParent() instanceof ViewGroup) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			infoWindow.addView(window);
			// The real map draws the window as one picture: a tap anywhere on it is a tap on the window.
			View.OnClickListener click = v -> map.performInfoWindowClick(marker);
			window.setOnClickListener(click);
			infoWindow.setOnClickListener(click);
			infoWindow.setVisibility(VISIBLE);
		} else {
			infoWindow.setOnClickListener(null);
			infoWindow.setVisibility(GONE);
		}
	}
}
