package com.zalralor.devpackage.interactivemap.objects;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the interactive map: its locations share one pin, and are shown or hidden
 * together when the category is selected.
 */
public class Category {

    private String id;
    private String name;
    private ArrayList<Location> locations;
    private Bitmap pin;
    private boolean selected;

    /**
     * The list is stored, not copied, so getLocations hands back this same list.
     */
    public Category(String id, String name, ArrayList<Location> locations, Bitmap pin) {
        this.id = id;
        this.name = name;
        this.locations = locations;
        this.pin = pin;
    }

    public Bitmap getPin() {
        return pin;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Builds each location's marker options: placed at its parsed lat/lon (so that
     * CategoriesHelper.getLocationId matches the marker back to it), titled with its name and
     * drawn with the category's pin.
     */
    public void generateMarkerOptions() {
        // Double.parseDouble throws on a non-numeric coordinate and on null. Without a pin the
        // marker keeps the default icon.
        for (Location loc : locations) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(loc.getLat()), Double.parseDouble(loc.getLon())))
                    .title(loc.getName());
            if (pin != null)
                options.icon(BitmapDescriptorFactory.fromBitmap(pin));
            // Calling this again replaces each location's earlier options.
            loc.setMarkerOptions(options);
        }
    }
}
