/*
 * Wraps a Google Maps marker as an IMarker, forwarding remove, visibility and position calls. The
 * library's annotation data travels in the marker's tag, which MapImplGoogle.addMarker sets.
 */
package com.torreza.pc_indoormapoverlaylib;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerGoogleMarker extends IMarker {
    public com.google.android.gms.maps.model.Marker m_marker;

    public MarkerGoogleMarker(com.google.android.gms.maps.model.Marker marker){
        m_marker = marker;
    }

    @Override
    public final void remove(){
        m_marker.remove();
    }

    @Override
    public final MyAnnotationObj getAnnotationObject(){
        Object tag = m_marker.getTag();
        // Returns null when the tag is missing or holds another type.
        return (tag instanceof MyAnnotationObj) ? (MyAnnotationObj) tag : null;
    }

    @Override
    public final void setVisible(boolean visible){
        m_marker.setVisible(visible);
    }

    @Override
    public final void getLatLng(Mathe.IndoorLatLng indoorLatLng){
        LatLng latLng = m_marker.getPosition();
        // Fills the caller's object instead of returning a new one.
        indoorLatLng.latitude = latLng.latitude;
        indoorLatLng.longitude = latLng.longitude;
    }

    @Override
    public void setPosition(Mathe.MapPoint position){
        // The tag's Location moves too, as a copy, so getRect uses the new coordinate and the
        // caller's Location is left as it was.
        MyAnnotationObj obj = getAnnotationObject();
        obj.m_location = new Manager.Location(obj.m_location);
        obj.m_location.m_coord3D.m_coordinate.set(position);
        Mathe.IndoorLatLng ill = Mathe.LatLngFromMapPoint(position);
        m_marker.setPosition(new LatLng(ill.latitude, ill.longitude));
    }

    @Override
    public int getZ(){
        // Google z-indexes are floats, and the cast truncates them, e.g. 2003.7 becomes 2003.
        return (int) (m_marker.getZIndex());
    }
}
