/*
 * Polyline style with chainable setters. By default it is opaque black, 1 wide, at z 0, with a
 * null pattern until pattern is called.
 */
package com.torreza.pc_indoormapoverlaylib;

public class IndoorPolylineOptions {
    public int m_zIndex = 0;
    public int m_color = 0xff000000;
    public float m_width = 1;
    public float[] m_pattern;

    public IndoorPolylineOptions zIndex(int zIndex) {
        m_zIndex = zIndex;
        return this;
    }
    public IndoorPolylineOptions color(int color_) {
        m_color = color_;
        return this;
    }
    public IndoorPolylineOptions width(float width_) {
        m_width = width_;
        return this;
    }
    public IndoorPolylineOptions pattern(float[] pattern) {
        m_pattern = pattern;
        return this;
    }
}
