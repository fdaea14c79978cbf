package com.torreza.pc_indoormapoverlaylib.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A step's path as an encoded polyline string.
 */
public class RoutePolyline {
    @SerializedName("points")
    private String m_points;

    /**
     * Decodes the encoded polyline: each value is a zigzag-signed delta from the previous one, in
     * 1e-5 degrees, sent in 5-bit chunks (low first) offset by 63, with 0x20 set on every chunk but
     * the last; values alternate latitude, longitude.
     */
    public List<LatLng> getPointList() {
        List<LatLng> list = new ArrayList<>();
        int index = 0, len = m_points.length();
        int lat = 0, lng = 0;
        while (index < len) {
            // Each point always reads two values, latitude and then longitude.
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Subtracting 63 maps the characters '?' to '~' onto 0 to 63.
                    b = m_points.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zigzag sign: result 4 gives 2, and result 3 gives ~1, which is -2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // The sums are in 1e-5 degrees, so 3850000 becomes 38.5.
            list.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return list;
    }
}
