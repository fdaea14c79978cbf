/*
 * Adapts the library's own IndoorMap to IMap by forwarding each call to it. Shapes and markers
 * that IndoorMap returns are wrapped in the My* adapter types, and the select, deselect, getRect
 * and updateVisibility calls unwrap them again. Because IndoorMap draws everything itself, overlay
 * mode is false, and the screen-matrix step that the Google version needs does nothing here.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.RectF;

import java.util.List;

import junit.framework.Assert;

public final class MapImplIndoor implements IMap {
    private IndoorMap m_map;

    public MapImplIndoor(IndoorMap map){
        m_map = map;
    }

    @Override
    public boolean isOverlayMode(){
        // False tells callers that this map draws its own content instead of sitting as an overlay
        // on another map.
        return false;
    }

    @Override
    public final void setCameraPosition(IndoorCameraPosition cp, boolean animated){
        m_map.setCameraPosition(cp, animated);
    }


    @Override
    public final void setVisibleMapRect(Mathe.MapRect rect, boolean animated){
        m_map.setVisibleMapRect(rect, animated);
    }

    @Override
    public final IndoorCameraPosition getCameraPosition(){
        return m_map.getCameraPosition();
    }

    @Override
    public final void setCalloutListener(IMap.CalloutListener listener){
        m_map.setCalloutListener(listener);
    }

    @Override
    public final void setOnCameraIdleListener(IMap.OnCameraIdleListener listener){
        m_map.setOnCameraIdleListener(listener);
    }

    @Override
    public final void setOnMarkersUpdatedListener(IMap.OnMarkersUpdatedListener listener){
        m_map.setOnMarkersUpdatedListener(listener);
    }

    @Override
    public final void setOnShortClickListener(IMap.OnShortClickListener listener){
        m_map.setOnShortClickListener(listener);
    }

    @Override
    public final void setOnLongPressListener(IMap.OnLongPressListener listener){
        m_map.setOnLongPressListener(listener);
    }

    @Override
    public final void setOnChangedUserTrackingModeListener(IMap.OnChangedUserTrackingModeListener listener){
        m_map.setOnChangedUserTrackingModeListener(listener);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled){
    }

    @Override
    public final void setUserTrackingMode(int mode){
        m_map.setUserTrackingMode(mode);
    }

    @Override
    public final int getUserTrackingMode(){
        return m_map.getUserTrackingMode();
    }

    @Override
    public final IArrows addArrows(int zOrder, List<Mathe.MapPoint> points){
        return new ArrowsMyArrows(m_map.addArrows(zOrder, points));
    }

    @Override
    public final IPolyline addPolyline(IndoorPolylineOptions options, List<Mathe.MapPoint> points, Mathe.MapRect bounds, int layer){
        // The bounds argument is not forwarded; this map's updateVisibility applies visibleByZ
        // directly, with no bounding-circle test.
        return new PolylineMyPolyline(m_map.addPolyline(options, points, layer));
    }

    @Override
    public final IPolygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> rings){
        // Polygons always go on layer 0 here.
        return new PolygonMyPolygon(m_map.addPolygon(options, rings, 0));
    }

    @Override
    public final IMarker addMarker(int zOrder, Manager.Location location, Manager.PinInfo pi, String title, String subtitle, boolean alwaysVisible, float minZoomLevel, float maxZoomLevel, boolean immediately, int type){
        return new MarkerMyMarker(m_map.addMarker(zOrder, location, pi, title, subtitle, alwaysVisible, minZoomLevel, maxZoomLevel, immediately, type));
    }

    @Override
    public final void selectMarker(IMarker marker){
        // Expects a marker created by this class; any other IMarker type throws
        // ClassCastException.
        MarkerMyMarker mm = (MarkerMyMarker) marker;
        m_map.selectAnnotation(mm.m_marker);
    }

    @Override
    public final void deselectMarker(IMarker marker){
        MarkerMyMarker mm = (MarkerMyMarker) marker;
        m_map.deselectAnnotation(mm.m_marker);
    }

    @Override
    public final void setMapBounds(Mathe.MapRect rect){
        m_map.setMapBounds(rect);
    }

    @Override
    public final boolean getRect(IMarker marker, RectF rect){
        // Fails through junit's Assert, which throws AssertionFailedError for a marker from
        // another implementation.
        Assert.assertTrue(marker instanceof MarkerMyMarker);
        MarkerMyMarker mym = (MarkerMyMarker) marker;
        return m_map.getRect(mym.m_marker, rect);
    }

    @Override
    public final void getReadyToCalcRect(){
    }

    @Override
    public final float getZoom(){
        return m_map.getZoom();
    }

    @Override
    public final void onUserLocation(Manager.Location location, float bearing){
        m_map.onUserLocation(location, bearing);
    }

    @Override
    public final void addEval(){
        m_map.addEval();
    }

    @Override
    public void updateVisibility(IPolygon polygon, boolean visibleByZ) // 回転OK
    {
        PolygonMyPolygon pgp = (PolygonMyPolygon) polygon;
        // The z-order decision is applied as is, with no on-screen test.
        pgp.m_polygon.setVisible(visibleByZ);
    }

    @Override
    public void updateVisibility(IPolyline polygon, boolean visibleByZ) // 回転OK
    {
        PolylineMyPolyline pgp = (PolylineMyPolyline) polygon;
        pgp.m_polyline.setVisible(visibleByZ);
    }

}
