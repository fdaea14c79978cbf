package com.torreza.pc_indoormapoverlaylib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A duration or distance: the number in value (read as a string), and its text for people.
 */
public class TextValue {
    @SerializedName("value")
    private String m_value;

    /**
     * The number is kept as a string, so callers parse it themselves.
     */
    public String getValue() {
        return m_value;
    }
}
