/*
 * Shows an image as an arrow hanging from a point. The pivot is set at (m_width2, 0), and update
 * places that pivot on the transformed center. The view is then rotated by the arrow's own angle
 * plus the map matrix's rotation, both in radians, converted to degrees.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ImageView;

class MyArrowView extends ImageView {

    private float m_width2;
    private PointF m_center = new PointF();
    private PointF m_c = new PointF();
    private double m_angle;

    MyArrowView(Context context, float width2) {
        super(context);
        m_width2 = width2;
        setPivotX(m_width2);
        setPivotY(0);
    }


    void update(Matrix m) {

        Mathe.Transform(m, m_center, m_c);

        setX(m_c.x - m_width2);
        setY(m_c.y);
        // Adding the map rotation keeps the arrow's heading fixed relative to the map as the map
        // turns.
        setRotation((float) Math.toDegrees(m_angle + Mathe.GetRotation(m)));
    }


    void update(PointF center, double angle, Matrix m) {
        m_center.set(center);
        m_angle = angle;
        update(m);
    }


}
