package com.torreza.pc_indoormapoverlaylib.model;

import com.google.gson.annotations.SerializedName;

public class Step {
    @SerializedName("html_instructions")
    private String m_htmlInstruction;
    @SerializedName("polyline")
    private RoutePolyline m_polyline;

    /**
     * This holds HTML markup as sent, not plain text.
     */
    public String getHtmlInstruction() {
        return m_htmlInstruction;
    }

    public RoutePolyline getPolyline() {
        return m_polyline;
    }
}
