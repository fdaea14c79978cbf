/*
 * Base for items drawn on an IndoorMap: each keeps its map and layer so remove can hand itself
 * back to that map, and carries a visibility flag that starts true. Subclasses draw with the
 * canvas, paint and current MyMatrix.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class MyOverlay extends MyZOrdered {

    // Constructor
    public MyOverlay(IndoorMap mapView, int zIndex, int layer) {
        super(zIndex);
        m_mapView = mapView;
        m_layer = layer;
    }

    // Public
    public final void remove() {
        m_mapView.removeOverlay(this, m_layer);
    }

    // Package
    final boolean isVisible() {
        return m_visible;
    }

    final void setVisible(boolean vis) {
        m_visible = vis;
    }

    // Abstract
    abstract void draw(Canvas canvas, Paint paint, Mathe.MyMatrix mat);

    // Data for the class
    private int m_layer;
    private IndoorMap m_mapView;
    private boolean m_visible = true;
}
