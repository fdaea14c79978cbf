/*
 * Wraps a library Marker as an IMarker, forwarding remove, visibility, position and z-order calls
 * to it.
 */
package com.torreza.pc_indoormapoverlaylib;

import junit.framework.Assert;

public final class MarkerMyMarker extends IMarker {
    public Marker m_marker;

    public MarkerMyMarker(Marker marker){
        m_marker = marker;
    }

    @Override
    public final void remove(){
        m_marker.remove();
    }

    @Override
    public final MyAnnotationObj getAnnotationObject(){
        // Returns the marker's live annotation object, so changes to it affect the marker
        // directly.
        return m_marker.m_annotationObject;
    }

    @Override
    public final void setVisible(boolean visible){
        m_marker.setVisible(visible);
    }

    @Override
    public final void getLatLng(Mathe.IndoorLatLng indoorLatLng)
    {
        Assert.assertTrue(false);
    }

    @Override
    public void setPosition(Mathe.MapPoint position){
        // Moves the coordinate in place and triggers IndoorMap's redraw through
        // Marker.setPosition.
        m_marker.setPosition(position);
    }

    @Override
    public int getZ(){
        return m_marker.getZIndex();
    }
}
