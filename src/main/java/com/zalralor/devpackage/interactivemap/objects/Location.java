package com.zalralor.devpackage.interactivemap.objects;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A place of the interactive map. Coordinates stay the strings the server sent, so a marker
 * position can be matched back to them exactly. The marker is added once, on first selection of
 * its category.
 */
public class Location {

    /**
     * The id lets a marker be matched back to its location.
     */
    private String id;
    private String name;
    private String lat;
    private String lon;
    private MarkerOptions markerOptions;
    /**
     * Null until its category is first selected. markerOptions stays null until
     * Category.generateMarkerOptions runs.
     */
    private Marker marker;

    public Location(String id, String name, String lat, String lon) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public void setMarkerOptions(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
