/*
 * Shows a downloaded map image as a ground overlay on a Google map with no base tiles, with
 * category markers and an optional current-location marker. onCreate starts three data requests;
 * each result reaches onDataReady, and the map response is counted only after its bitmap has
 * loaded. When all three are counted, dataReady builds the CategoriesHelper and requests the map.
 * onMapReady adds the overlay and an OnCameraChangeListener that keeps the camera inside
 * newarkBounds and runs mapReady when it first settles. mapReady starts location updates and a
 * 30-second check for a missing fix. The GoogleApiClient connects in onStart and disconnects in
 * onStop, and updates pause in onPause.
 */
package com.zalralor.devpackage.interactivemap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.categories.CategoriesModel;
import com.zalralor.devpackage.interactivemap.helpers.CategoriesHelper;
import com.zalralor.devpackage.interactivemap.helpers.LocationTrackingHelper;
import com.zalralor.devpackage.locations.LocationsDetailActivity;
import com.zalralor.devpackage.locations.LocationsModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.lang.ref.WeakReference;

/**
 * The activity is its own callback for map readiness, Play services connection, fused location
 * updates and the locate-me button's clicks.
 */
public class InteractiveMapActivity extends BaseActivity implements OnMapReadyCallback,
                                                                    GoogleApiClient.ConnectionCallbacks,
                                                                    GoogleApiClient.OnConnectionFailedListener,
                                                                    LocationListener,
                                                                    View.OnClickListener {

    public static final String TAG = InteractiveMapActivity.class.getName();

    private GoogleMap map;
    /**
     * Built from the map model's bottom-left and top-right coordinates. It positions the overlay,
     * fits the first camera, bounds camera movement and decides whether a location fix is shown.
     */
    private LatLngBounds newarkBounds;

    private static final int TOTAL_RESPONSES_COUNT = 3;
    /**
     * Incremented by checkDataReady, once for categories, once for locations, and once for the map
     * only after its image bitmap arrives.
     */
    private int responsesReady = 0;
    private InteractiveMapModel interactiveMapModel;
    private CategoriesHelper categoriesHelper;
    private CategoriesModel categoriesModel;
    private LocationsModel locationsModel;

    //values for Low memory devices to avoid OutOfMemory Error
    private static final int DEFAULT_MAP_BG_DIMENSION = 1000;
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes.
     */
    private static final int MEMORY_FOR_GOOD_QUALITY_MAP = 300 * 1024 * 1024; // in bytes.

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Starts true, so the first onResume does not request updates. The first request comes from
     * mapReady or onConnected, and onPause sets it false so later resumes restart them.
     */
    private boolean mRequestingLocationUpdates = true;
    /**
     * True while the user has turned tracking on with the locate-me button. It drives the button
     * colour and the out-of-bounds toast.
     */
    private boolean updatingLocation = false;
    /**
     * Created on the first fix that falls inside newarkBounds, and hidden rather than removed when
     * a fix falls outside.
     */
    private Marker currentLocationMarker = null;
    private Handler checkLocationHandler;
    private View locateMeButton;
    /**
     * Stored for every fix, in or out of bounds. CheckLocationHandler reads it to tell whether any
     * fix arrived.
     */
    private Location currentLocation;

    /**
     * Holds the Glide result only until onMapReady turns it into the overlay descriptor.
     */
    private Bitmap mapBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interactive_map);

        extras = getIntent().getExtras();
        if (extras != null) {
            // The category id selects which map configuration is fetched and filters the
            // categories given to CategoriesHelper.
            categoryId = extras.getString("mCategoryId");
        }

        title = Utils.isEmpty(title) ? getString(R.string.interactive_map) : title;
        configToolBar();

        // The three requests run independently and may complete in any order. Each calls back into
        // onDataReady or onDataError on this activity.
        String mapDataUrl = confMan.getInteractiveMapUrl(categoryId);
        DataAccess.newInstance().getData(mapDataUrl, AppSections.INTERACTIVE_MAP, this);

        String categoriesUrl = confMan.getCategoriesUrl("LocationsViewController");
        DataAccess.newInstance().getData(categoriesUrl, AppSections.CATEGORIES, this);

        String locationsUrl = confMan.getLocationsUrl(null, null, "");
        DataAccess.newInstance().getData(locationsUrl, AppSections.LOCATIONS, this);

        // Built here but not connected until onStart. onConnected or onConnectionFailed follows
        // from that connect call.
        this.mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        this.mLocationRequest = LocationTrackingHelper.createLocationRequest();
        // Used only for the delayed "no location found" check that mapReady schedules.
        this.checkLocationHandler = new CheckLocationHandler(this);
    }

    @Override
    public void onDataError(Exception de) {
        L.e(TAG, de.toString());
        // Any failed request hides the progress layout and shows an error toast. It is not
        // counted, so dataReady is never posted after an error.
        handler.post(error);
    }

    @Override
    public void onDataReady(Object obj) {
        // The map model needs more work before it counts as ready. It parses the bounds, loads the
        // image and returns early, so checkDataReady runs from the Glide listener instead.
        if(obj instanceof InteractiveMapModel) {
            interactiveMapModel = (InteractiveMapModel) obj;
            try {
                DataRow dataRow = interactiveMapModel.getFirst();
                String topRightString = dataRow.getValue(R.string.K_TOP_RIGHT_COORD);
                String bottomLeftString = dataRow.getValue(R.string.K_BOTTOM_LEFT_COORD);
                double[] topRight = Strings.parseCoords(topRightString);
                double[] bottomLeft = Strings.parseCoords(bottomLeftString);
                // LatLngBounds takes the southwest corner first, so bottom-left is used as
                // southwest and top-right as northeast. Index 0 of each parsed pair is the
                // latitude and index 1 the longitude.
                newarkBounds = new LatLngBounds(new LatLng(bottomLeft[0], bottomLeft[1]), new LatLng(topRight[0], topRight[1]));

                final String url = interactiveMapModel.getFirst().getValue(R.string.K_MAP_IMG);

                // if available memory > 300 MB, load a larger map image.
                int size = DEFAULT_MAP_BG_DIMENSION;

                // Example: with 400 MB available, 400 MB > 300 MB, so the image is requested at
                // 2000 x 2000. With 200 MB it stays at 1000 x 1000.
                if(App.getAvailableMemory() > MEMORY_FOR_GOOD_QUALITY_MAP){
                    size = 2000;
                }

                // Glide decodes the URL into a bitmap of size x size. The listener callbacks
                // either report the error or store the bitmap and count the response.
                Glide.with(this)
                        .load(url)
                        .asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                handler.post(error);
                                // Returning false leaves Glide's default handling of the failure
                                // in place.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // The bitmap is stored before counting, so it is set by the time
                                // the third count posts dataReady and the map later reads it.
                                mapBitmap = resource;
                                checkDataReady();
                                return false;
                            }
                        })
                        .into(size, size);
                // Returns so the map response is not counted here, before its bitmap exists.
                return;
            } catch (Exception e) {
                // Missing keys or unparsable coordinates end up here. The response is reported as
                // an error and not counted.
                L.e(TAG, "", e);
                handler.post(error);
                return;
            }
        } else if(obj instanceof CategoriesModel) {
            categoriesModel = (CategoriesModel)obj;
        } else {
            // Any result that is neither a map nor a categories model is cast to LocationsModel.
            locationsModel = (LocationsModel)obj;
        }
        checkDataReady();
    }

    private Runnable error = new DataReadyRunnable() {
        public void execute() {
            findViewById(R.id.layout_progress_content).setVisibility(View.GONE);
            MoroToast.makeText(R.string.error, 0);
        }
    };

    /**
     * Synchronized so that callers increment the count one at a time. Example: categories (1) and
     * locations (2) arrive, then the bitmap makes 3 and dataReady is posted. Only the exact match
     * with 3 posts it.
     */
    public synchronized void checkDataReady() {
        responsesReady++;
        if(responsesReady == TOTAL_RESPONSES_COUNT) {
            handler.post(dataReady);
        }
    }

    /**
     * Needs both categoriesModel and locationsModel set, which the count of 3 guarantees. It
     * builds the helper before requesting the map because onMapReady calls
     * categoriesHelper.setMap.
     */
    private DataReadyRunnable dataReady = new DataReadyRunnable() {
        public void execute() {
            categoriesHelper = new CategoriesHelper(findViewById(R.id.layout_categories_button),
                    findViewById(R.id.categories_panel),
                    categoriesModel.getCategories(categoryId, false),
                    locationsModel.getData());
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(InteractiveMapActivity.this);
        }
    };

    /**
     * Run by OnCameraChangeListener the first time the camera settles inside the bounds.
     */
    private Runnable mapReady = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.layout_progress).setVisibility(View.GONE);

            // If the client is not yet connected, onConnected starts the updates later instead.
            if(mGoogleApiClient.isConnected())
            {
                startLocationUpdates();
                // If there is still no fix after 30,000 ms (30 seconds), CheckLocationHandler
                // reports it.
                checkLocationHandler.sendEmptyMessageDelayed(0, 30000);
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap map) {

        this.map = map;
        // MAP_TYPE_NONE hides the base tiles so only the overlay image is visible. The camera is
        // fitted to the image bounds with zero padding.
        map.setMapType(GoogleMap.MAP_TYPE_NONE);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(newarkBounds, 0));

        GroundOverlayOptions gOptions = new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(mapBitmap))
                .positionFromBounds(newarkBounds);
        // Drops this activity's reference once the descriptor has been built from it.
        mapBitmap = null;
        map.addGroundOverlay(gOptions);

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker arg0) {
                String id = categoriesHelper.getLocationId(arg0);
                // The sentinel means the marker is not one of the helper's markers, so the click
                // is ignored. An empty id means the location has no detail to open.
                if(!id.equals(CategoriesHelper.NO_MARKER_FOUND_IN_THE_LIST)) {
                    if (!Utils.isEmpty(id)) {
                        Intent i = new Intent(context, LocationsDetailActivity.class);
                        i.putExtra("guid", id);
                        startActivity(i);
                    } else {
                        MoroToast.makeText(R.string.link_dead, 0);
                    }
                }
            }
        });

        // Keeps the view unrotated, so the visible region's bounds that OnCameraChangeListener
        // compares against the image line up with the screen edges.
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.setOnCameraChangeListener(new OnCameraChangeListener(map, newarkBounds, mapReady));

        categoriesHelper.setMap(map);

        // Assigned before initMapData, which styles it and attaches the click listener.
        // onLocationChanged and CheckLocationHandler also click it.
        locateMeButton = findViewById(R.id.layout_location);

        initMapData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mGoogleApiClient.disconnect();
        // Cancels the pending 30-second check so it cannot fire while the activity is stopped.
        checkLocationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != dataReady) {
            dataReady.setEnabled(false);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The count reaches 3 once dataReady has been posted. Before that, mapReady starts the
        // updates when the camera settles.
        if(responsesReady == TOTAL_RESPONSES_COUNT)
        {
            startLocationUpdates();
        } // else, updates are started by mapReady once the map is ready
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;

        // For a fix outside the image, the marker is hidden. If the user has tracking on, the
        // button click goes through onClick's stop branch, because updatingLocation is true, and
        // turns tracking off.
        if(!LocationTrackingHelper.insideBoundaries(location, newarkBounds)) {
            if (currentLocationMarker != null) {
                currentLocationMarker.setVisible(false);
            }
            if (updatingLocation) {
                MoroToast.makeText(R.string.location_outside_map_interactive_map, 0);
                locateMeButton.performClick();
            }
            return;
        }

        LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
        // The first in-bounds fix creates the marker and centres the camera on it. Later fixes
        // move the marker, and recentre only when it reappears after being hidden.
        if(currentLocationMarker == null)
        {
            currentLocationMarker = map.addMarker(new MarkerOptions().position(loc)
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)));
            moveCamera(loc);
        } else {
            if(!currentLocationMarker.isVisible())
            {
                currentLocationMarker.setVisible(true);
                moveCamera(loc);
            }
            currentLocationMarker.setPosition(loc);
        }
    }

    /**
     * Pans without changing zoom. The resulting camera change passes through
     * OnCameraChangeListener, which pulls the view back if it leaves the image.
     */
    private void moveCamera(LatLng loc) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(loc);
        map.animateCamera(cameraUpdate);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override
    public void onResume() {
        super.onResume();
        // Within {@code onPause()}, we pause location updates, but leave the
        // connection to GoogleApiClient intact.

        if(mGoogleApiClient.isConnected() && !mRequestingLocationUpdates)
        {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopLocationUpdates clears the flag even when the client is not connected, so a later
        // onResume with a connected client requests updates again.
        stopLocationUpdates();
    }

    private void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        // Set so that onResume does not request updates a second time while they are already
        // running.
        mRequestingLocationUpdates = true;
    }

    private void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
        mRequestingLocationUpdates = false;
    }

    /**
     * Returning true from the marker listener marks the event as handled, so the map does not run
     * its default marker-click behaviour, and only the info window is shown.
     */
    public void initMapData() {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Use default InfoWindow frame
                marker.showInfoWindow();
                // Event is consumed;
                return true;
            }
        });

        FontIcon iconView = (FontIcon)locateMeButton.findViewById(R.id.font_icon_location);
        // The locate-me icon is drawn with an icon font from assets and starts in the inactive
        // colour.
        iconView.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
        iconView.setTextColor(ApiUtils.getColor(R.color.im_button_inactive_state));
        locateMeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click while tracking stops all location updates, including those started by mapReady,
        // and greys the icon.
        if(updatingLocation) {
            updatingLocation = false;
            ((FontIcon) locateMeButton.findViewById(R.id.font_icon_location))
                    .setTextColor(ApiUtils.getColor(R.color.im_button_inactive_state));
            stopLocationUpdates();
            return;
        }

        // Tracking starts only when both the network and location services are available.
        // Otherwise an error toast is shown and nothing changes.
        if(LocationTrackingHelper.isNetworkAvailable() &&
                LocationTrackingHelper.isLocationServicesEnable()) {
            updatingLocation = true;
            ((FontIcon)locateMeButton.findViewById(R.id.font_icon_location))
                    .setTextColor(ApiUtils.getColor(R.color.im_button_active_state));
            MoroToast.makeText(R.string.location_updating_interactive_map, 0);
            startLocationUpdates();
        } else {
            MoroToast.makeText(R.string.interactive_map_error, 1);
        }
    }

    /**
     * Static and holding only a WeakReference, so the delayed message does not keep a strong
     * reference to the activity.
     */
    public static class CheckLocationHandler extends Handler {

        private final WeakReference<InteractiveMapActivity> activity;

        public CheckLocationHandler(InteractiveMapActivity activity) {
            this.activity = new WeakReference<InteractiveMapActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InteractiveMapActivity act = activity.get();

            // If no fix has arrived at all, it shows a toast and clicks the button. That click
            // toggles tracking: off if it was on, or on if it was off and services are available.
            if(act != null && !act.isFinishing()) {
                if (act.currentLocation == null) {
                    MoroToast.makeText(R.string.location_not_found_interactive_map, 0);
                    act.locateMeButton.performClick();
                }
            }
        }
    }
}
