/*
 * Places a row of arrow images along a path of map points, spaced by a fixed screen distance at
 * any zoom. The constructor works out the segment lengths once. redraw turns the screen spacing
 * into map units and walks the segments backward from the last point to collect arrow positions.
 * It then reuses, trims or adds MyArrowView children of the parent so that each position has one
 * view, and SetLayerByPP_ moves and turns each view. The caller owns the views list and has to
 * pass the same list on every redraw.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class Arrows extends MyZOrdered {

    private IndoorMap m_mapView;
    /**
     * Path vertices in map coordinates, kept by reference.
     */
    List<Mathe.MapPoint> m_coords;
    /**
     * m_lengths[i] is the length from point i to point i+1. It stays null for fewer than two
     * points, and then redraw draws nothing.
     */
    double[] m_lengths;

    Arrows(IndoorMap mapView, int zOrder, List<Mathe.MapPoint> coords) {
        super(zOrder);
        m_mapView = mapView;
        m_coords = coords;
        int n = m_coords.size();
        if (n > 1) {
            m_lengths = new double[n - 1];
            for (int i = 0; i < n - 1; ++i) {
                m_lengths[i] = Math.sqrt(Mathe.Dist2(m_coords.get(i), m_coords.get(i+1)));
            }
        }
    }

    /**
     * Detaches this path from its map through removeArrows.
     */
    public final void remove() {
        m_mapView.removeArrows(this);
    }

    /**
     * An arrow position: a segment index and the distance from that segment's start point, in map
     * units.
     */
    private static class PathPoint {
        PathPoint(int index, double distFromStart) {
            m_index = index;
            m_distFromStart = distFromStart;
        }
        int m_index;
        double m_distFromStart;
    };

    /**
     * Removes views from index from to the end, both from the parent and from the list, so the two
     * stay in step. from may equal the size, which removes nothing.
     */
    private void removeTail(int from, List<MyArrowView> views, ViewGroup parent) {
        int n = views.size();
        Assert.assertTrue(from <= views.size());
        for (int i = from; i < n; ++i) {
            View view = views.get(i);
            parent.removeView(view);
        }
        views.subList(from, n).clear();
    }

    /**
     * Puts one view at a PathPoint: it finds the head along the segment, maps it to the screen
     * with matrix, and takes the rotation from the segment direction.
     */
    private static void SetLayerByPP_(MyArrowView view, PathPoint p, List<Mathe.MapPoint> pts, double[] lns,
                                      Mathe.MyMatrix matrix, Matrix resm) {
        int idx = p.m_index;
        Mathe.MapPoint pCur = pts.get(idx);
        Mathe.MapPoint pNext = pts.get(idx + 1);
        double dx = pNext.x - pCur.x;
        double dy = pNext.y - pCur.y;
        double space = p.m_distFromStart;
        double lnsInv = 1 / lns[idx];
        // ksi is the fraction along the segment. A segment from (0,0) to (10,0) with distance 5
        // gives ksi 0.5 and a head at (5,0).
        double ksi = space * lnsInv;
        double arrowHeadX = pCur.x + dx * ksi;
        double arrowHeadY = pCur.y + dy * ksi;
        PointF c = matrix.transformF(arrowHeadX, arrowHeadY);
        // The direction vector is mapped without translation, because only scale and rotation
        // should act on it.
        Mathe.MyMatrix matrixNoTranslation = matrix.removeTranslation();
        PointF dir = matrixNoTranslation.transformF(dx, dy);
        // atan2 gives the segment's screen angle in radians, and a quarter turn is added before it
        // goes to the view.
        double angle = Math.atan2(dir.y, dir.x) + Math.PI * 0.5;
        view.update(c, angle, resm);
    }

    public final void redraw(Mathe.MyMatrix matrix, Matrix resm, ViewGroup parent,
                             List<MyArrowView> views, Bitmap bm, double arrowStep0, double arrowStep) {
        if (m_lengths == null) {
            return;
        }
        // Divides by the combined scale of matrix and resm. At scale 2, a 40 px step becomes 20
        // map units.
        double scaleInv = 1.0 / (matrix.getScale() * Mathe.GetScale(resm));
        ArrayList<PathPoint> pp = new ArrayList<>();
        // delta is the distance left before the next arrow. The first arrow uses arrowStep0 and
        // later arrows use arrowStep.
        double delta = arrowStep0 * scaleInv;
        double step = arrowStep * scaleInv;
        // With lengths [10, 7], delta 2 and step 5, segment 1 yields arrows at 5 and 0 from its
        // start and leaves delta 5. Segment 0 then yields 5 and 0.
        for (int i = m_lengths.length - 1; i >= 0; --i) {
            double ls = m_lengths[i];
            while (ls >= delta) {
                ls -= delta;
                delta = step;
                pp.add(new PathPoint(i, ls));
            }
            // The segment's leftover length shortens the distance needed in the previous segment,
            // so the spacing carries across vertices.
            if (ls >= 0) {
                delta -= ls;
            }
        }
        // Views match positions by index: extra views are removed, the rest are moved, and missing
        // ones are created below.
        int npp = pp.size();
        int ac = views.size();
        if (npp < ac) {
            removeTail(npp, views, parent);
            Assert.assertEquals(views.size(), npp);
            ac = npp;
        }
        int j;
        for (j = 0; j < ac; ++j) {
            MyArrowView view = views.get(j);
            SetLayerByPP_(view, pp.get(j), m_coords, m_lengths, matrix, resm);
        }

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        float bmWidth2 = bmWidth * 0.5f;
        for (; j < npp; ++j) {
            MyArrowView view = new MyArrowView(parent.getContext(), bmWidth2);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bmWidth, bmHeight);
            view.setLayoutParams(lp);
            view.setImageBitmap(bm);
            views.add(view);
            parent.addView(view);
            SetLayerByPP_(view, pp.get(j), m_coords, m_lengths, matrix, resm);
        }
    }
}
