/*
 * Polygon style with chainable setters. By default the fill is fully transparent ARGB, the stroke
 * is opaque black, the width is 1 and z is 0.
 */
package com.torreza.pc_indoormapoverlaylib;

public class IndoorPolygonOptions {
    public int m_zIndex = 0;
    public int m_fillColor = 0x00000000;
    public int m_strokeColor = 0xff000000;
    public float m_strokeWidth = 1;

    public IndoorPolygonOptions zIndex(int zIndex) {
        m_zIndex = zIndex;
        return this;
    }
    public IndoorPolygonOptions fillColor(int fillColor_) {
        m_fillColor = fillColor_;
        return this;
    }
    public IndoorPolygonOptions strokeColor(int strokeColor_) {
        m_strokeColor = strokeColor_;
        return this;
    }
    public IndoorPolygonOptions strokeWidth(float strokeWidth_) {
        m_strokeWidth = strokeWidth_;
        return this;
    }
}
