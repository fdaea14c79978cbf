package com.torreza.pc_indoormapoverlaylib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Route {
    @SerializedName("legs")
    private List<Leg> m_legList;

    /**
     * Null when the reply has no legs field.
     */
    public List<Leg> getLegList() {
        return m_legList;
    }
}
