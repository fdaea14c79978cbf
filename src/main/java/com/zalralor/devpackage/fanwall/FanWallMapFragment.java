/*
 * Shows fan wall comments as avatar markers on a Google map. The map is requested asynchronously,
 * and onMapReady starts the only load, which reaches onDataReady or onDataError. Results are
 * posted to the main-thread handler as runnables. commentsReady rebuilds the markers, loading each
 * avatar with Glide, snapshotting a marker layout into an icon and caching icons by image URL. It
 * then installs the info window adapter and fits the camera to all located comments.
 * mOperationRunning blocks overlapping loads, and every completion path clears it.
 */
package com.zalralor.devpackage.fanwall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.map.BalloonOverlayView;
import com.zalralor.models.DataRow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FanWallMapFragment extends Fragment
        implements OnDataReadyListener, OnMapReadyCallback {

    public static final String TAG = FanWallMapFragment.class.getName();
    private ConfigManager mConfMan = ConfigManager.get();
    private Bundle mArgs;
    private GoogleMap mMap;
    /**
     * Set when a load starts and cleared on an empty result, any error, or the end of
     * commentsReady; while true, getComments does nothing.
     */
    private boolean mOperationRunning = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This value is overwritten in onCreateView, so any request made from onMapReady, which fires
     * after the view exists, sends -1.
     */
    private int mSortingType = -4;
    private String mCategoryId;
    private List<DataRow> mComments = new ArrayList<>();
    /**
     * Marker-to-comment lookups back the info windows and clicks. Both maps are cleared at the
     * start of each rebuild, so they only hold markers from the latest result.
     */
    private Map<Marker, DataRow> mMarkersMap = new HashMap<>();
    private Map<Marker, View> mInfoWindows = new HashMap<>();
    /**
     * Avatar icons are cached by image URL so repeated authors skip Glide. Weak keys mean an entry
     * can disappear once its URL string is no longer referenced elsewhere, so a miss just triggers
     * another load.
     */
    private Map<String, BitmapDescriptor> mMarkersIcons = new WeakHashMap<>();
    private String mController;

    public static FanWallMapFragment newInstance(String categoryId, final String controller) {
        FanWallMapFragment map = new FanWallMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("mCategoryId", categoryId);
        args.putSerializable("controller", controller);
        map.setArguments(args);

        return map;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgs = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fanwall_map, container, false);
        processExtras();
        mSortingType = -1;
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapview);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onDestroy() {
        // Both runnables may still be queued on mHandler; they are disabled here so a late result
        // does not touch the map or show a toast after the fragment is gone.
        commentsReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDataReady(Object data, String type) { }

    @Override
    public void onDataReady(Object data, String type, Object arg) { }

    @Override
    public void onDataReady(Object data) {
        final CommentsModel model = (CommentsModel) data;
        // An empty result leaves the map as cleared by getComments and only releases the running
        // flag; a non-empty one is handed to the main thread for drawing.
        if (!model.getData().isEmpty()) {
            commentsReady.setData(data);
            mHandler.post(commentsReady);
        } else {
            operationRunning(false);
        }
    }

    @Override
    public void onDataError(Exception e, String type) {}

    @Override
    public void onDataError(Exception e, String type, Object arg) {}

    @Override
    public void onDataError(Exception e) {
        // A "Zero Records" failure counts as an empty wall with no toast; every other error shows
        // the no-results toast through the error runnable.
        if ("Zero Records".equals(e.getMessage())) {
            operationRunning(false);
        } else
            mHandler.post(error);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The first load can only start here, because getComments clears and draws on mMap.
        getComments(false);
    }

    private void processExtras() {
        if (mArgs != null ) {
            mCategoryId = mArgs.getString("mCategoryId");
        }
        // A missing argument defaults to "0", which getComments treats as "use the app id".
        if (mCategoryId == null) {
            mCategoryId = "0";
        }

        if (mArgs != null) {
            // The controller is forwarded to the replies screen, with "FanWallViewController" when
            // the argument is absent.
            mController = mArgs.getString("controller", "FanWallViewController");
        }
    }

    private void setupMap() {
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and delegates only the inner
                // content to getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v;
                DataRow comment = mMarkersMap.get(marker);
                // A balloon view is built and cached when the window is about to open. While it is
                // already showing, the cached view is returned instead. A marker with no comment
                // gets the map's default title/snippet content.
                if (!marker.isInfoWindowShown() && comment != null) {
                    v = new BalloonOverlayView(getActivity(), 0);
                    ((BalloonOverlayView)v).setData(marker, comment);
                    mInfoWindows.put(marker, v);
                } else {
                    v = mInfoWindows.get(marker);
                }
                return v;
            }
        });
        mMap.setOnInfoWindowClickListener(marker -> openComment(marker));
    }

    private void openComment(Marker marker) {
        DataRow comment = mMarkersMap.get(marker);
        Intent go = new Intent(getActivity(), CommentsRepliesActivity.class);
        // The replies screen receives the comment's GUID and item id, plus the whole row as the
        // parent comment.
        go.putExtra("commentId", comment.getValue(R.string.K_GUID));
        go.putExtra("itemId", comment.getValue(R.string.K_ITEM_ID));
        go.putExtra("parentComment", comment);
        go.putExtra("comment_type", "fanwall");
        go.putExtra("controller", mController);
        startActivity(go);
    }

    private void getComments(final boolean isFresh) {
        if (!mOperationRunning) {
            operationRunning(true);
            // Old markers are wiped before the request, so an empty or failed result leaves a
            // blank map.
            mMap.clear();

            // This applies the same rule as the activity: a category id other than empty or "0"
            // replaces the app id.
            String fanwallId = mConfMan.getAppId();
            if (!TextUtils.isEmpty(mCategoryId) && !mCategoryId.equals("0")) {
                fanwallId = mCategoryId;
            }
            final String serviceUrl = mConfMan.getCommentsUrl(
                    "fanwall", fanwallId,"0", mSortingType);
            // The only caller passes false, so the regular getData path is used; getFreshData is
            // the alternative.
            if(isFresh)
                DataAccess.newInstance().getFreshData(serviceUrl, AppSections.FAN_WALL, this, null);
            else
                DataAccess.newInstance().getData(serviceUrl, AppSections.FAN_WALL, this);
        }
    }

    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            operationRunning(false);
            // Releasing the flag first lets a later getComments call retry.
            MoroToast.makeText(R.string.no_results, Toast.LENGTH_SHORT);
        }
    };

    private void operationRunning(boolean mIsRunning) {
        this.mOperationRunning = mIsRunning;
    }

    private void setMarkerFromView(View view, LatLng point, DataRow p,
                                   String key) {
        // Any failure while snapshotting or adding the marker is swallowed, so that comment simply
        // gets no marker.
        try {
            Bitmap bMap = createBitmapFromView(view.getContext(), view);
            BitmapDescriptor bmDescriptor = BitmapDescriptorFactory
                    .fromBitmap(bMap);
            // The icon is cached before the marker is added, so later comments with the same
            // avatar URL reuse it synchronously.
            mMarkersIcons.put(key, bmDescriptor);
            addMarker(point, p, bmDescriptor);
        } catch (Exception ee) { }
    }

    private void addMarker(LatLng point, DataRow p, BitmapDescriptor bmDescriptor) {
        Marker m = mMap
                .addMarker(new MarkerOptions()
                        .position(point)
                        .draggable(false)
                        .title(p.getValue(R.string.K_NICKNAME))
                        .snippet(p.getValue(R.string.K_BODY))
                        .icon(bmDescriptor));

        mMarkersMap.put(m, p);

        // The info window adapter is installed once the last comment's marker is added (and once
        // every comment is read, as the last one may have no location); markers loaded
        // asynchronously can finish in any order, so this may run earlier or more than once.
        if (mComments.indexOf(p) == mComments.size() - 1) {
            setupMap();
        }
    }

    private static Bitmap createBitmapFromView(Context context, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // The view is measured against the screen size, but the bitmap takes the view's measured
        // width and height, so the icon matches the inflated marker layout.
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        // The context must be an Activity for the window manager cast; marker views are inflated
        // from getActivity(), which satisfies this.
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        view.destroyDrawingCache();
        return bitmap;
    }

    private DataReadyRunnable commentsReady = new DataReadyRunnable() {
        @SuppressLint("InflateParams")
        @Override
        public void execute() {
            // Each result replaces the previous state entirely; the comment list is swapped for
            // the model's rows rather than merged.
            mMarkersMap.clear();
            mInfoWindows.clear();
            mComments.clear();
            CommentsModel model = (CommentsModel) data;
            mComments = model.getData();

            // These start at opposite extremes so the first located point sets all four. Despite
            // the names, maxLon ends as the largest latitude, maxLat the smallest latitude, minLon
            // the largest longitude and minLat the smallest longitude.
            double maxLon = -90;
            double maxLat = 90;
            double minLon = -180;
            double minLat = 180;

            mMarkersMap.clear();
            mInfoWindows.clear();
            LatLng firstPoint = null;

            // The zero has scale 2 because BigDecimal.equals compares scale too, and the truncated
            // micro-degree values below are also at scale 2.
            BigDecimal zero = new BigDecimal(0).setScale(2);

            BigDecimal microDegreesPerDegree = new BigDecimal(1000000);
            for (DataRow p : mComments) {
                try {
                    String sLon = p.getValue(R.string.K_LON);
                    String sLat = p.getValue(R.string.K_LAT);
                    // Missing or non-numeric coordinates throw here; the catch logs them and skips
                    // only that comment.
                    BigDecimal bigDLon = new BigDecimal(sLon).multiply(
                            microDegreesPerDegree);
                    BigDecimal bigDLat = new BigDecimal(sLat).multiply(
                            microDegreesPerDegree);
                    // Coordinates are truncated to whole micro-degrees: "12.3456789" becomes
                    // 12345678.9, then intValue gives 12345678, giving 12.345678.
                    final LatLng point = new LatLng(
                            bigDLat.intValue() / 1E6,
                            bigDLon.intValue() / 1E6);
                    // A comment is skipped only when both coordinates are zero. For example, lat
                    // "0" with lon "0" gives 0.00 and 0.00, so it is skipped; lat "0" with lon
                    // "12.5" is kept.
                    if (!(bigDLon.setScale(2, RoundingMode.DOWN).equals(zero) && bigDLat
                            .setScale(2, RoundingMode.DOWN).equals(zero))) {

                        // grow the bounding box around all points
                        if (point.latitude > maxLon)
                            maxLon = point.latitude;

                        if (point.latitude < maxLat)
                            maxLat = point.latitude;

                        if (point.longitude > minLon)
                            minLon = point.longitude;

                        if (point.longitude < minLat)
                            minLat = point.longitude;

                        if (firstPoint == null) {
                            firstPoint = point;
                        }

                        View markerView = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker, null);
                        int barColor = ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR);
                        TextView marker_pin = (TextView) markerView.findViewById(R.id.marker_bg);
                        marker_pin.setTextColor(barColor);
                        final ImageView ivAvatar = (ImageView) markerView.findViewById(R.id.avatar);
                        final String pinUrl = p.getValue(R.string.K_PROFILE_IMAGE);
                        // On a cache hit, the marker is added immediately. Otherwise it is added
                        // later from a Glide callback, so marker order does not follow list order.
                        // Two comments sharing a new URL in one pass both load it.
                        if (mMarkersIcons.containsKey(pinUrl)) {
                            BitmapDescriptor bmDescriptor = mMarkersIcons
                                    .get(pinUrl);
                            addMarker(point, p, bmDescriptor);
                        } else {
                            Glide
                                    .with(FanWallMapFragment.this)
                                    .load(pinUrl)
                                    .asBitmap()
                                    .centerCrop()
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(new BitmapImageViewTarget(ivAvatar) {
                                              @Override
                                              protected void setResource(Bitmap resource) {
                                                  // The avatar is cropped to a circle in the marker
                                                  // layout before the whole layout is snapshotted into
                                                  // the icon.
                                                  RoundedBitmapDrawable circularBitmapDrawable =
                                                          RoundedBitmapDrawableFactory.create(getResources(), resource);
                                                  circularBitmapDrawable.setCircular(true);
                                                  ivAvatar.setImageDrawable(circularBitmapDrawable);
                                                  setMarkerFromView(markerView, point, p, pinUrl);
                                              }

                                              @Override
                                              public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                  super.onLoadFailed(e, errorDrawable);
                                                  // A failed avatar load still snapshots the layout
                                                  // with whatever image it already shows, so the
                                                  // comment keeps a marker.
                                                  setMarkerFromView(markerView, point, p, pinUrl);
                                              }
                                          });
                        }
                    }
                } catch (Exception e1) {
                    L.e(TAG, "", e1);
                    continue;
                }
            }

            // This call covers results where the last comment has no location or uses a cached
            // icon path, so the adapter is installed at least once per rebuild.
            setupMap();
            if (firstPoint != null) {
                // The camera moves only if at least one comment passed the zero check; the bounds
                // run from (smallest latitude, smallest longitude) to (largest latitude, largest
                // longitude) with 100 px padding.
                final CameraUpdate center = CameraUpdateFactory
                        .newLatLngBounds(new LatLngBounds(new LatLng(maxLat,
                                        minLat), new LatLng(maxLon, minLon)),
                                100);
                mMap.animateCamera(center);
            }

            // The flag is released here even though avatar loads may still be adding markers, so a
            // new load could start while they finish.
            operationRunning(false);
        }
    };
}
