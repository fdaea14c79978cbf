package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

/**
 * The map Manager draws on: its own IndoorMap view (MapImplIndoor) or a Google map underneath
 * (MapImplGoogle, overlay mode).
 */
public interface IMap {
    /**
     * Callbacks around selecting a marker and its callout.
     */
    interface CalloutListener {
        /**
         * A view to show as the callout of a selected marker, or null for the default speech
         * bubble. The view must carry RelativeLayout.LayoutParams.
         */
        View createCalloutView(Context context, IMarker marker);

        void onCalloutClick(IMarker marker);

        void onSelectedMarker(IMarker marker);

        void onDeselectedMarker(IMarker marker);
    }

    interface OnCameraIdleListener {
        void onCameraIdle();

        void onAnnotationsRedrawn();
    }

    interface OnMarkersUpdatedListener {
        void onMarkersUpdated();
    }

    interface OnShortClickListener {
        void onShortClick(Mathe.MapPoint coordinate);
    }

    interface OnLongPressListener {
        void onLongPress(Mathe.MapPoint coordinate);
    }

    interface OnChangedUserTrackingModeListener {
        void onChangedUserTrackingMode(int userTrackingMode);
    }

    /**
     * true when drawing over a Google map (MapImplGoogle), false for the own IndoorMap view.
     */
    boolean isOverlayMode();

    void setCameraPosition(IndoorCameraPosition cp, boolean animated);

    void setVisibleMapRect(Mathe.MapRect rect, boolean animated);

    IndoorCameraPosition getCameraPosition();

    void setCalloutListener(CalloutListener listener);

    void setOnCameraIdleListener(OnCameraIdleListener listener);

    void setOnMarkersUpdatedListener(OnMarkersUpdatedListener listener);

    void setOnShortClickListener(OnShortClickListener listener);

    void setOnLongPressListener(OnLongPressListener listener);

    void setOnChangedUserTrackingModeListener(OnChangedUserTrackingModeListener listener);

    void setMyLocationEnabled(boolean enabled);

    void setUserTrackingMode(int mode);

    int getUserTrackingMode();

    /**
     * The returned handle is what removes these arrows later.
     */
    IArrows addArrows(int zOrder, List<Mathe.MapPoint> points);

    /**
     * bounds may be null.
     */
    IPolyline addPolyline(IndoorPolylineOptions options, List<Mathe.MapPoint> points, Mathe.MapRect bounds, int layer);

    IPolygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> rings);

    IMarker addMarker(int zOrder, Manager.Location location, Manager.PinInfo pi, String title, String subtitle, boolean alwaysVisible, float minZoomLevel, float maxZoomLevel, boolean immediately, int type);

    void selectMarker(IMarker marker);

    void deselectMarker(IMarker marker);

    void setMapBounds(Mathe.MapRect rect);

    boolean getRect(IMarker marker, RectF rect);

    void getReadyToCalcRect();

    float getZoom();

    void onUserLocation(Manager.Location location, float bearing);

    void addEval();

    void updateVisibility(IPolygon polygon, boolean visibleByZ);

    void updateVisibility(IPolyline polyline, boolean visibleByZ);
}
