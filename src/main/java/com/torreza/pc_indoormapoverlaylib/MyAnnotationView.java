/*
 * Keeps a view pinned to a point: update maps the stored m_center through the given Matrix and
 * places the view's top-left m_width2 left of and m_height2 above the result.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.RelativeLayout;

class MyAnnotationView extends RelativeLayout {

    float m_width2, m_height2;
    private PointF m_center = new PointF();
    private PointF m_c = new PointF();

    MyAnnotationView(Context context, float width2, float height2) {
        super(context);
        m_width2 = width2;
        m_height2 = height2;
    }

    void update(Matrix m) {
        Mathe.Transform(m, m_center, m_c);
        setX(m_c.x - m_width2);
        setY(m_c.y - m_height2);
    }


    void update(PointF center, Matrix m) {
        m_center.set(center);
        update(m);
    }

    /**
     * Returns the internal screen point itself, which the next update overwrites.
     */
    PointF getCenter() {
        return m_c;
    }
}
