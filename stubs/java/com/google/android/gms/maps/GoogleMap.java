// Stand-in for Google Maps' GoogleMap: draws no map; keeps markers, shapes, overlays and camera, fires the listeners, and shows a plain view listing the markers and the open info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap implements Marker.Owner {
	public static final int MAP_TYPE_NONE = 0;

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MapView view;
	private final float density;
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final List<Polygon> polygons = new ArrayList<>();
	private final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mapType = 1;
	private boolean myLocationEnabled;
	private Marker infoWindowMarker;
	private Marker buildingWindow;
	private OnCameraIdleListener cameraIdleListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	public GoogleMap(Context context) {
		view = new MapView(context, this);
		density = context.getResources().getDisplayMetrics().density;
	}

	View getView() {
		return view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		view.showMarkers(markers);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options, polygons);
		polygons.add(polygon);
		return polygon;
	}

	public void addGroundOverlay(GroundOverlayOptions options) {
		groundOverlays.add(options);
	}

	public void clear() {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		markers.clear();
		polylines.clear();
		polygons.clear();
		groundOverlays.clear();
		view.showMarkers(markers);
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<>(markers));
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<>(polylines));
	}

	public List<Polygon> getPolygons() {
		return Collections.unmodifiableList(new ArrayList<>(polygons));
	}

	public List<GroundOverlayOptions> getGroundOverlays() {
		return Collections.unmodifiableList(new ArrayList<>(groundOverlays));
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only stored in this stub; Google Maps draws a location layer and throws
		// SecurityException without location permission.
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 0, callback);
	}

	/** The camera moves at once; the callback and the camera listeners run next on the main thread, as after an animation. */
	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		// durationMs is ignored in this stub; Google Maps animates the camera over that time.
		CameraPosition next = update.move.apply(this, camera);
		camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
		handler.post(() -> {
			if (callback != null) {
				callback.onFinish();
			}
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(camera);
			}
			if (cameraIdleListener != null) {
				cameraIdleListener.onCameraIdle();
			}
		});
	}

	public Projection getProjection() {
		double world = worldSize(camera.zoom);
		double x = x(camera.target.longitude);
		double y = y(camera.target.latitude);
		double halfWidth = view.getWidth() / 2.0 / world;
		double halfHeight = view.getHeight() / 2.0 / world;
		LatLng southwest = new LatLng(latitude(y + halfHeight), longitude(x - halfWidth));
		LatLng northeast = new LatLng(latitude(y - halfHeight), longitude(x + halfWidth));
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	CameraPosition fit(LatLngBounds bounds, int padding, CameraPosition current) {
		double left = x(bounds.southwest.longitude);
		double right = x(bounds.northeast.longitude);
		if (right < left) {
			right += 1;
		}
		double top = y(bounds.northeast.latitude);
		double bottom = y(bounds.southwest.latitude);
		LatLng centre = new LatLng(latitude((top + bottom) / 2), longitude((left + right) / 2 % 1));
		double width = view.getWidth() - 2 * padding;
		double height = view.getHeight() - 2 * padding;
		// A view not yet laid out, or too small for the padding, keeps the zoom here; Google Maps
		// throws IllegalStateException instead.
		if (width <= 0 || height <= 0) {
			return new CameraPosition(centre, current.zoom, current.tilt, current.bearing);
		}
		double scale = Math.min(width / (right - left), height / (bottom - top)) / (256 * density);
		return new CameraPosition(centre, (float) (Math.log(scale) / Math.log(2)), current.tilt, current.bearing);
	}

	private double worldSize(float zoom) {
		return 256 * density * Math.pow(2, zoom);
	}

	/** Web Mercator: longitude and latitude to fractions of the world's width from its west and north edges. */
	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}

	private static double longitude(double x) {
		return Math.max(0, Math.min(0.999999999, x)) * 360 - 180;
	}

	private static double latitude(double y) {
		double clamped = Math.max(0, Math.min(1, y));
		return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - clamped) * 2 * Math.PI)) - Math.PI / 2);
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		cameraIdleListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** A tap on the map at a point: what a user's tap would fire. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	public void performMapLongClick(LatLng point) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(point);
		}
	}

	/** A tap on a marker: its listener, or else the marker's info window. */
	public void performMarkerClick(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	public void performInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	@Override
	public void showInfoWindow(Marker marker) {
		if (!marker.isVisible() || !markers.contains(marker)) {
			return;
		}
		if (buildingWindow == marker) {
			// Asked again while its window is being built (an image the window loads came at once): shown after it.
			handler.post(() -> showInfoWindow(marker));
			return;
		}
		View window = null;
		if (infoWindowAdapter != null) {
			buildingWindow = marker;
			try {
				window = infoWindowAdapter.getInfoWindow(marker);
				if (window == null) {
					window = infoWindowAdapter.getInfoContents(marker);
				}
			} finally {
				buildingWindow = null;
			}
		}
		if (window == null) {
			window = view.defaultInfoWindow(marker);
		}
		if (window != null) {
			infoWindowMarker = marker;
			view.showInfoWindow(window, marker);
		}
	}

	@Override
	public void hideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
			view.showInfoWindow(null, null);
		}
	}

	@Override
	public boolean isInfoWindowShown(Marker marker) {
		return infoWindowMarker == marker;
	}

	@Override
	public void remove(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
		view.showMarkers(markers);
	}

	@Override
	public void changed(Marker marker) {
		view.showMarkers(markers);
	}
}
