// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is the stand-in map's plain view; map-ready callbacks run on the main thread once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> waiting = new ArrayList<>();
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(inflater.getContext());
		}
		View view = map.getView();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		for (OnMapReadyCallback callback : waiting) {
			getMapAsync(callback);
		}
		waiting.clear();
		return view;
	}

	/**
	 * No main-thread check here; Google Maps throws IllegalStateException off it.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (map == null) {
			waiting.add(callback);
		} else {
			handler.post(() -> callback.onMapReady(map));
		}
	}
}
