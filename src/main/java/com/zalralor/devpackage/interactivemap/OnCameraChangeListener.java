/*
 * Keeps the camera over the overlay image and never zoomed out below a recorded minimum. Each
 * camera change that is not caused by this listener's own animation computes the shift needed to
 * bring the visible edges inside imageBounds. Before initialization, any needed correction is
 * answered by zooming in 0.05. The first time no correction is needed, the current zoom becomes
 * the minimum and mapReady runs. After that, views that are out of bounds or zoomed out too far
 * are animated back over 300 ms.
 */
package com.zalralor.devpackage.interactivemap;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class OnCameraChangeListener implements GoogleMap.OnCameraChangeListener {

    /**
     * True while a corrective animation runs, so the camera changes it produces are ignored. Both
     * callback outcomes reset it.
     */
    private Boolean animatingMap = false;
    /**
     * Stays -1 until the first in-bounds settle. So before initialization, the zoom check below
     * never fires.
     */
    private float minZoom = -1;
    private boolean initialized;
    private GoogleMap map;
    private LatLngBounds imageBounds;
    private Runnable mapReady;

    public OnCameraChangeListener(GoogleMap map, LatLngBounds imageBounds, Runnable mapReady) {
        this.map = map;
        this.imageBounds = imageBounds;
        this.mapReady = mapReady;
    }

    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {
        synchronized (animatingMap) {
            if (!animatingMap) {
                VisibleRegion region = map.getProjection().getVisibleRegion();
                // A zoom of 0 means no zoom change is needed.
                float zoom = 0;

                if (cameraPosition.zoom < minZoom) {
                    zoom = minZoom;
                }

                LatLng correction = getLatLngCorrection(region.latLngBounds);
                // Shifts of one millionth of a degree or less are treated as already inside the
                // bounds.
                if (zoom != 0 || Math.abs(correction.latitude) > 0.000001 || Math.abs(correction.longitude) > 0.000001) {

                    if (!initialized) {
                        // Zooming in narrows the visible region. Repeated 0.05 steps continue
                        // until the fitted view no longer reaches past the image.
                        map.animateCamera(CameraUpdateFactory.zoomTo((float) (cameraPosition.zoom + .05)), animateCameraCallback);
                    } else {
                        if (zoom == 0) {
                            // When only a shift is needed, the current zoom is kept.
                            zoom = cameraPosition.zoom;
                        }
                        double lat = cameraPosition.target.latitude + correction.latitude;
                        double lon = cameraPosition.target.longitude + correction.longitude;
                        CameraPosition correctedPosition = new CameraPosition(new LatLng(lat, lon), zoom, cameraPosition.tilt, cameraPosition.bearing);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(correctedPosition);
                        // Set before starting the animation, so the intermediate camera changes
                        // skip the check.
                        animatingMap = true;
                        map.animateCamera(cameraUpdate, 300, animateCameraCallback);
                    }
                } else if (minZoom == -1) {
                    initialized = true;
                    minZoom = cameraPosition.zoom;
                    mapReady.run();
                }
            }
        }
    }

    /**
     * Finish and cancel both clear the flag, so the next camera change is checked again.
     */
    GoogleMap.CancelableCallback animateCameraCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            synchronized (animatingMap) {
                animatingMap = false;
            }
        }

        @Override
        public void onCancel() {
            synchronized (animatingMap) {
                animatingMap = false;
            }
        }
    };

    /**
     * For each edge past the image, it returns the offset that moves that edge back. Example:
     * image latitudes 40.70 to 40.75 and camera 40.69 to 40.74 give latitude +0.01, shifting the
     * camera north. If both sides overflow, the northeast result is computed last and wins.
     */
    private LatLng getLatLngCorrection(LatLngBounds cameraBounds) {
        double latitude = 0, longitude = 0;
        if (cameraBounds.southwest.latitude < imageBounds.southwest.latitude) {
            latitude = imageBounds.southwest.latitude - cameraBounds.southwest.latitude;
        }
        if (cameraBounds.southwest.longitude < imageBounds.southwest.longitude) {
            longitude = imageBounds.southwest.longitude - cameraBounds.southwest.longitude;
        }
        if (cameraBounds.northeast.latitude > imageBounds.northeast.latitude) {
            latitude = imageBounds.northeast.latitude - cameraBounds.northeast.latitude;
        }
        if (cameraBounds.northeast.longitude > imageBounds.northeast.longitude) {
            longitude = imageBounds.northeast.longitude - cameraBounds.northeast.longitude;
        }
        return new LatLng(latitude, longitude);
    }
}
