package com.torreza.pc_indoormapoverlaylib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Leg {
    @SerializedName("duration")
    private TextValue m_duration;
    @SerializedName("distance")
    private TextValue m_distance;
    @SerializedName("steps")
    private List<Step> m_stepList;

    /**
     * Seconds in getValue.
     */
    public TextValue getDuration() {
        return m_duration;
    }

    /**
     * Metres in getValue.
     */
    public TextValue getDistance() {
        return m_distance;
    }

    public List<Step> getStepList() {
        return m_stepList;
    }
}
