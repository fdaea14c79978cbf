package com.torreza.pc_indoormapoverlaylib;

import com.google.android.gms.maps.model.LatLng;

/**
 * IMarker that wraps a native Google marker. The annotation data is kept in the marker's tag.
 */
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
        // Returns null when the tag is not set by addMarker, so callers must handle a missing
        // annotation object.
        return (tag instanceof MyAnnotationObj) ? (MyAnnotationObj) tag : null;
    }

    @Override
    public final void setVisible(boolean visible){
        m_marker.setVisible(visible);
    }

    @Override
    public final void getLatLng(Mathe.IndoorLatLng indoorLatLng){
        LatLng latLng = m_marker.getPosition();
        indoorLatLng.latitude = latLng.latitude;
        indoorLatLng.longitude = latLng.longitude;
    }

    @Override
    public void setPosition(Mathe.MapPoint position){
        // Only the native position moves; the Location kept in the tag keeps its old coordinate,
        // and getRect keeps using that one.
        Mathe.IndoorLatLng ill = Mathe.LatLngFromMapPoint(position);
        m_marker.setPosition(new LatLng(ill.latitude, ill.longitude));
    }

    @Override
    public int getZ(){
        // Google stores zIndex as a float, so any fractional part is cut off here.
        return (int) (m_marker.getZIndex());
    }
}
