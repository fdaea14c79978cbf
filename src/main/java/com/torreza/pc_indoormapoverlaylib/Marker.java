/*
 * A pin drawn by IndoorMap, holding its z-order, annotation data, pin image and callout texts.
 * Remove, visibility and position calls are passed back to the owning IndoorMap, which does the
 * actual drawing.
 */
package com.torreza.pc_indoormapoverlaylib;

public class Marker extends MyZOrdered {
    private IndoorMap m_mapView;
    IMarker.MyAnnotationObj m_annotationObject;
    Manager.PinInfo m_pinInfo;
    String m_title;
    String m_subtitle;
    Marker(IndoorMap mapView, int zOrder, Manager.Location location, Manager.PinInfo pi, String title, String subtitle, boolean alwaysVisible, float minZoomLevel, float maxZoomLevel, int type){
        super(zOrder);
        m_mapView = mapView;
        // Builds its own Location from the argument, so the marker's coordinate lives in an object
        // separate from the caller's.
        Manager.Location location1 = new Manager.Location(location);
        // Half the bitmap size plus the pin offsets are stored for later screen-rect calculations.
        m_annotationObject = new IMarker.MyAnnotationObj(location1, type, minZoomLevel, maxZoomLevel, alwaysVisible, pi.m_bitmap.getWidth()*0.5f, pi.m_bitmap.getHeight()*0.5f, pi.m_xOffset, pi.m_yOffset);
        m_pinInfo = pi;
        m_title = title;
        m_subtitle = subtitle;

    }

    public final void remove(){
        m_mapView.removeAnnotation(this);
    }

    public final void setVisible(boolean visible){
        m_mapView.setMarkerVisible(this, visible);
    }

    public final void setPosition(Mathe.MapPoint position){
        // The coordinate is changed in place, and IndoorMap is then asked to redraw so the pin
        // moves on screen.
        m_annotationObject.m_location.m_coord3D.m_coordinate.set(position);
        m_mapView.redrawAnnotations();
    }
}
