/*
 * Shows locations as markers on a Google map. Loading starts only in onMapReady, because
 * locationsReady draws on mMap. Rows come from the intent's "locations" extra or from the
 * locations service. Each row with coordinates becomes a marker built from an inflated layout,
 * rendered to a bitmap once its icon loads, and the camera is then fitted to all placed points.
 * locationMarkers is indexed like locations, so the info-window and click handlers can map a
 * marker back to its row, and the toolbar toggle hands the data back to LocationsListActivity.
 */
package com.zalralor.devpackage.locations;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.map.LocationsBalloonOverlayView;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class LocationsMapActivity extends BaseActivity implements OnMapReadyCallback{

	public static final String TAG = LocationsMapActivity.class.getName();
	private GoogleMap mMap;
	private List<DataRow> locations = new ArrayList<>();
	private String imageUrl;
	/**
	 * One slot per row. A null is reserved first, and addMarker later puts the real marker at the
	 * row's index.
	 */
	private ArrayList<Marker> locationMarkers = new ArrayList<>();
	/**
	 * Info-window content views keyed by marker index, so a window that is already open keeps the
	 * view it was built with.
	 */
	private SparseArray<View> locationInfoWindows = new SparseArray<>();
	private StateCheckRunnable empty = new StateCheckRunnable() {
		@Override
		public void execute() {
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
		}
	};
	
	@SuppressWarnings("deprecation")
	private DataReadyRunnable locationsReady = new DataReadyRunnable() {
		@SuppressLint("InflateParams")
		@Override
		public void execute() {
			locations = (List<DataRow>)data;

			// Bounds start inverted, with north at -90 and south at 90, so the first placed point
			// sets all four sides. fPoint only records that at least one point was placed.
			double north = -90, south = 90, east = -180, west = 180;
			LatLng point = null;
			// big0 has scale 2, so BigDecimal.equals matches it against coordinates truncated to
			// 0.00. big6 scales degrees to millionths.
			BigDecimal big0 = new BigDecimal(0).setScale(2);
			BigDecimal big6 = new BigDecimal(1E6);
			LatLng fPoint = null;
			locationMarkers.clear();
			locationInfoWindows.clear();
			// Clearing the map and both collections lets the runnable run again without leaving
			// stale markers.
			mMap.clear();
			for (DataRow item : locations) {
				locationMarkers.add(null);
				StringBuffer body;
				try {
					// The snippet is the address, a new line, the city, ", state" when a state is
					// present, the postal code, and the phone on its own line when present. An
					// unparsable coordinate makes the BigDecimal constructor throw, and the catch
					// logs it and moves on to the next row.
					body = new StringBuffer(item.getValue(R.string.K_ADDRESS).trim()).append("\n");
					body.append (item.getValue(R.string.K_CITY));
					String state = item.getValue(R.string.K_STATE);
					if (!TextUtils.isEmpty(state)) {
						body.append(", ").append(state).append("  ");
					}
					body.append(item.getValue(R.string.K_POSTAL_CODE));
					String phone = item.getValue(R.string.K_PHONE);
					if (!TextUtils.isEmpty(phone)) {
						body.append ("\n").append(phone);
					}

					String sLong = item.getValue(R.string.K_LON);
					String sLat = item.getValue(R.string.K_LAT);
					
					BigDecimal lon = new BigDecimal(sLong).multiply(big6);
					BigDecimal lat = new BigDecimal(sLat).multiply(big6);
					
					// A row whose scaled latitude and longitude both truncate to 0.00, for example
					// "0" and "0", gets no marker.
					if(lon.setScale(2, RoundingMode.DOWN).equals(big0) && lat.setScale(2, RoundingMode.DOWN).equals(big0)){
						locationMarkers.add(null);
						continue;
					}

					// intValue truncates the scaled value, so at most six decimals survive. For
					// example, "40.71280051" becomes 40712800 and then 40.7128.
					point = new LatLng(lat.intValue() / 1E6, lon.intValue() / 1E6);

					if (point.latitude > north) {
						north = point.latitude;
					}
					if (point.latitude < south) {
						south = point.latitude;
					}
					if (point.longitude > east) {
						east = point.longitude;
					}
					if (point.longitude < west) {
						west = point.longitude;
					}

					if(fPoint == null) {
						fPoint = point;
					}
					final LatLng fp = point;
					// Each marker gets its own inflated view, held in a final variable so the
					// asynchronous Glide callback can render it.
					final View markerView = LayoutInflater.from(LocationsMapActivity.this).inflate(R.layout.map_marker, null);
					((FontIcon)markerView.findViewById(R.id.marker_bg)).setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
					((FontIcon)markerView.findViewById(R.id.marker_bg)).setTextColor(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR));
					final ImageView ivAvatar = (ImageView)markerView.findViewById(R.id.avatar);

					String value = item.getValue(R.string.K_ICON_IMGURL);
					Object imageSource = value;
					// An empty icon URL loads the placeholder resource instead. Markers are added
					// only from the callbacks below, once the image arrives or fails, so they can
					// appear after the camera has already moved.
					Glide.with(LocationsMapActivity.this)
							.load(TextUtils.isEmpty(value) ? Utils.getPlaceholderId() : imageSource)
							.asBitmap()
							.centerCrop()
							.skipMemoryCache(false)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(new BitmapImageViewTarget(ivAvatar) {
								@Override
								protected void setResource(Bitmap resource) {
									RoundedBitmapDrawable circularBitmapDrawable =
											RoundedBitmapDrawableFactory.create(getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									ivAvatar.setImageDrawable(circularBitmapDrawable);

									// The avatar is made circular before the whole marker view is
									// snapshotted, so the bitmap shows the round image.
									setMarkerFromView(markerView, fp, item, body.toString());
								}

								@Override
								public void onLoadFailed(Exception e, Drawable errorDrawable) {
									super.onLoadFailed(e, errorDrawable);
									// A failed load still places the marker, drawn with the error
									// drawable the target applied.
									setMarkerFromView(markerView, fp, item, body.toString());
								}
							});
				} catch (Exception e) {
					L.e(TAG, "", e);
				}
			}
			if (fPoint != null) {
				// determine sides of map view
				LatLng southwest = new LatLng(south, west);
				LatLng northeast = new LatLng(north, east);
				LatLngBounds bounds = new LatLngBounds(southwest, northeast);

				try {
					// animate camera
					CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(bounds, 100);
					mMap.animateCamera(camera);
				} catch (Exception e) {
					L.i(TAG,e.getMessage());
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_locations_map);
		init();
		//toolbar set up
		String title = TextUtils.isEmpty(this.title) ? getString(R.string.locations) : this.title;
		configToolBar(title);
		View toogle = addFontIconToToolBar(R.string.ic_list_style);
		toogle.setOnClickListener(new OnToggleClickListener());
		imageUrl = getIntent().getStringExtra("image_url");
		
		// Instantiate the map if needed
		if (mMap == null) {
			// The map arrives asynchronously in onMapReady.
			SupportMapFragment mapFragment =
					(SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.mapview);
			mapFragment.getMapAsync(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// runnables clean up
		locationsReady.setEnabled(false);
		empty.setEnabled(false);
		
		// clear lists markers
		locationMarkers.clear();
		// getLocations sets this to null when extras exist but hold no "locations" key.
		if (locations != null) {
			locations.clear();
		}
		locationInfoWindows.clear();
		super.onDestroy();
	}

	@Override
	public void onDataReady(Object parsedData) {
		LocationsModel locationsModel = (LocationsModel)parsedData;
		
		List<DataRow> locations = locationsModel.getData();
		locationsReady.setData(locations);
		
		if(!locations.isEmpty()) {
			handler.post(locationsReady);
		} else {
			handler.post(empty);
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// mMap is assigned before getLocations because locationsReady uses it directly.
		mMap = googleMap;
		initMap();
		getLocations();
	}

	/**
	 * Measures the view at its natural size, with UNSPECIFIED in both directions, lays it out at
	 * that size and draws it into a new ARGB_8888 bitmap. Bitmap.createBitmap rejects a zero width
	 * or height.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(returnedBitmap);
		view.draw(c);
		return returnedBitmap;
	}
	
	private void initMap() {
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// A marker not found in locationMarkers falls back to row 0. The content view is
				// built and cached when the window is not yet shown; while it is shown, the cached
				// view for that index is returned.
				int index = 0;
				if (locationMarkers.contains(marker)) {
					index = locationMarkers.indexOf(marker);
				}
				View view;
				if (!marker.isInfoWindowShown()) {
					view = new LocationsBalloonOverlayView(LocationsMapActivity.this, 0);
					((LocationsBalloonOverlayView)view).setData(marker, locations.get(index));
					locationInfoWindows.put(index, view);
				} else {
					view = locationInfoWindows.get(index);
				}
				return view;
			}
		});

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Markers not in the list are ignored. A row without an id shows a dead-link toast
				// instead of opening the detail screen.
				if (locationMarkers.contains(marker)) {
					int index = locationMarkers.indexOf(marker);
					DataRow loc = locations.get(index);
					String link = loc.getValue(R.string.K_ID);
					if (!TextUtils.isEmpty(link)) {
						Intent intent = new Intent(context, LocationsDetailActivity.class);
						intent.putExtra("guid", link);
						startActivity(intent);
					} else {
						MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
	
	/**
	 * Uses the same source order as the list screen: a non-empty "locations" extra is drawn at
	 * once; otherwise the service answers through onDataReady.
	 */
	private void getLocations() {
		locationMarkers.clear();
		locationInfoWindows.clear();
		
		if (getIntent().getExtras() != null) {
			locations = (List<DataRow>)getIntent().getExtras().getSerializable("locations");
		}
		
		if (locations != null && locations.size() != 0) {
			// Locations were passed in through the intent
			locationsReady.setData(locations);
			handler.post(locationsReady);
		} else {
			// Request the locations from the service
			serviceUrl = confMan.getLocationsUrl(null, null, this.categoryId);
			DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
		}
	}

	private class OnToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, LocationsListActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("locations", (Serializable)locations);
			// fromMap stops the list screen from redirecting straight back here when the
			// configured default view is not the list.
			bundle.putBoolean("fromMap", true);
			intent.putExtras(bundle);
			intent.putExtra("title", title);
			if (!Utils.isEmpty(imageUrl)) {
				intent.putExtra("image_url", imageUrl);
			}
			
			startActivity(intent);
			finish();
		}
	}

	private void setMarkerFromView(View view, LatLng point, DataRow item, String body) {
		Bitmap markerBitmap = LocationsMapActivity.getBitmapFromView(view);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(markerBitmap);
		addMarker(point, item, icon, body);
	}

	private void addMarker(LatLng point, DataRow item, BitmapDescriptor icon, String body) {
		Marker marker = mMap.addMarker(new MarkerOptions()
				.position(point)
				.draggable(false)
				.title(item.getValue(R.string.K_NAME))
				.snippet(body)
				.icon(icon));
		// Replaces the slot at the row's position with the real marker. indexOf returns the first
		// row equal to item.
		locationMarkers.remove(locations.indexOf(item));
		locationMarkers.add(locations.indexOf(item), marker);
	}
}
