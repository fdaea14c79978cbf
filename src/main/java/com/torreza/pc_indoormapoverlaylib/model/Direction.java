package com.torreza.pc_indoormapoverlaylib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Google Directions reply.
 */
public class Direction {
    @SerializedName("status")
    private String m_status;
    @SerializedName("routes")
    private List<Route> m_routeList;

    public boolean isOK() {
        // The constant comes first, so a missing (null) status reads as not OK.
        return "OK".equals(m_status);
    }

    public List<Route> getRouteList() {
        // Null when the reply has no routes field, because Gson leaves absent fields unset.
        return m_routeList;
    }
}
