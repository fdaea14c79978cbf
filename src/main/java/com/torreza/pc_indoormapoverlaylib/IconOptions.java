/*
 * Holds an icon bitmap with its priority and the zoom range given for it.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;

public class IconOptions {
    public IconOptions(Bitmap bitmap, int priority, float minZoomLevel, float maxZoomLevel)
    {
        m_bitmap = bitmap;
        m_priority = priority;
        m_minZoomLevel = minZoomLevel;
        m_maxZoomLevel = maxZoomLevel;
    }
    public Bitmap m_bitmap;
    public int m_priority;
    public float m_minZoomLevel, m_maxZoomLevel;
};
