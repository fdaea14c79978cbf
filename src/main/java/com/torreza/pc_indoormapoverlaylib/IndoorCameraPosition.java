/*
 * Holds a camera target with its zoom, tilt and bearing.
 */
package com.torreza.pc_indoormapoverlaylib;

public  class IndoorCameraPosition {
    public Mathe.IndoorLatLng target;
    public float zoom, tilt, bearing;
    public IndoorCameraPosition(Mathe.IndoorLatLng target_, float zoom_, float tilt_, float bearing_)
    {
        target = target_;
        zoom = zoom_;
        tilt = tilt_;
        bearing = bearing_;
    }
}
