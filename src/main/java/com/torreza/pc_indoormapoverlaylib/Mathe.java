/*
 * Gathers the geometry used by the indoor map: a spherical Mercator conversion between
 * latitude/longitude and a square map plane centred on WORLD_HALF_SIZE, zoom/scale conversion,
 * clamping, and point-in-polygon and point-to-segment tests. MyMatrix holds affine transforms in
 * double precision. PrepareMatrix composes one from a view size, centre, scale and rotation, and
 * Set copies a MyMatrix into an Android Matrix for drawing. MapPoint, MapRect and IndoorLatLng are
 * plain mutable holders, and many helpers fill them through an out parameter instead of
 * allocating. MatrixInterpolator blends from identity toward a stored Android Matrix.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.List;

import junit.framework.Assert;

public final class Mathe {
    //constants
    private static final double WORLD_HALF_SIZE = 128 * 256 * 4096;
    /**
     * Map units per degree of longitude; x grows linearly with longitude.
     */
    public static final double Lng2MapFactor = 745654;
    /**
     * Reciprocal of Lng2MapFactor, so the conversions multiply rather than divide.
     */
    public static final double Lng2MapFactorInv = 1.3411045873823517e-06;
    /**
     * Turns a natural logarithm into a base-2 logarithm in Scale2Zoom_.
     */
    private static final double s_log2Inv = 1 / Math.log(2);
    /**
     * A new Android Matrix starts as identity; this single instance is shared, so a change to it
     * would be seen by every user.
     */
    public static final Matrix IdentityMatrix = new Matrix();


    //general
    private static final double R_deg = Math.toDegrees(Lng2MapFactor);
    private static final double R_degInv = 1.0 / R_deg;


    /**
     * Zoom is the base-2 logarithm of 360 * scale * Lng2MapFactor / (256 * density); Zoom2Scale_
     * solves the same equation for scale, so the two undo each other.
     */
    static double Scale2Zoom_(double scale, float density) {
        return Math.log(360.0 * scale * Lng2MapFactor / (256.0 * density)) * s_log2Inv;
    }

    /**
     * Each unit of zoom doubles the scale, and the scale grows in proportion to density.
     */
    static double Zoom2Scale_(double zoom, float density) {
        return Math.pow(2, zoom) * density * (256.0 / 360.0) * Lng2MapFactorInv;
    }

    /**
     * Requires m <= M and fails the JUnit assertion otherwise; a NaN v comes back as NaN because
     * Math.min and Math.max propagate it.
     */
    static double Clamp(double v, double m, double M) {
        Assert.assertTrue(M >= m);
        return Math.max(m, Math.min(v, M));
    }

    /**
     * This variant tolerates a reversed or single-value range by returning its midpoint instead of
     * tripping Clamp's assertion; for example, Clamp1(5, 10, 4) returns 7.
     */
    static double Clamp1(double v, double m, double M) {
        if (m >= M) {
            return (m + M) * 0.5;
        } else {
            return Clamp(v, m, M);
        }
    }

    static double Sqr(double x) {
        return x * x;
    }

    static float Sqr(float x) {
        return x * x;
    }

    /**
     * Squared distance, enough for comparing distances without a square root.
     */
    static float Dist2(PointF a, PointF b) {
        return Sqr(a.x - b.x) + Sqr(a.y - b.y);
    }

    /**
     * Returns a1 shifted by whole turns of 360 to the copy closest to a2, stepping toward a2 while
     * the squared gap keeps shrinking. Example: a1 = 10, a2 = 350 steps to 370 (gap 20); 730 would
     * widen the gap, so 370 is returned.
     */
    static double NearestAngle(double a1, double a2) {
        double delta;
        if (a1 < a2)
            delta = 360;
        else
            delta = -360;

        double dist = Sqr(a1 - a2);
        for (; ; ) {
            double a1d = a1 + delta;
            double dd = Sqr(a1d - a2);
            if (dd < dist) {
                dist = dd;
                a1 = a1d;
            } else
                break;
        }

        return a1;
    }

    public static double MapPointNorm2(MapPoint p) {
        return Sqr(p.x) + Sqr(p.y);
    }

    public static double Dist2(MapPoint a, double x, double y) {
        return Sqr(x - a.x) + Sqr(y - a.y);
    }

    public static double Dist2(MapPoint a, MapPoint b) {
        return Dist2(a, b.x, b.y);
    }

    public static void GetTranslation(float[] values, PointF ret) {
        ret.set(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * Reads the scale of a matrix made of rotation and uniform scale only: MSCALE_X and MSKEW_X
     * are scale*cos and -scale*sin, so their norm is the scale.
     */
    public static float GetScale(float[] values) {
        return (float) Math.sqrt(Sqr(values[Matrix.MSCALE_X]) + Sqr((values[Matrix.MSKEW_X])));
    }

    /**
     * Rotation in radians from the first column, atan2(scale*sin, scale*cos); shear or uneven
     * scale would distort the result.
     */
    public static float GetRotation(float[] values) {
        return (float) Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]);
    }

    public static float GetScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return GetScale(values);
    }

    public static float GetRotation(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return GetRotation(values);
    }

    /**
     * Copies the six affine terms into an Android Matrix, narrowing to float, and sets the
     * perspective row to 0, 0, 1 so the result stays affine.
     */
    public static void Set(MyMatrix m, Matrix ret) {
        float[] values = new float[9];
        values[Matrix.MSCALE_X] = (float) m.a;
        values[Matrix.MSKEW_X] = (float) m.c;
        values[Matrix.MTRANS_X] = (float) m.x;
        values[Matrix.MSKEW_Y] = (float) m.b;
        values[Matrix.MSCALE_Y] = (float) m.d;
        values[Matrix.MTRANS_Y] = (float) m.y;
        values[6] = 0;
        values[7] = 0;
        values[8] = 1;
        ret.setValues(values);
    }

    /**
     * Splits m into its linear part rs, with translation zeroed, and the translation t, so that m
     * equals translation by t applied after rs; the perspective row is copied unchanged.
     */
    public static void Split(Matrix m, Matrix rs, PointF t) {
        float[] values = new float[9];
        m.getValues(values);
        t.set(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
        values[Matrix.MTRANS_Y] = 0;
        values[Matrix.MTRANS_X] = 0;
        rs.setValues(values);
    }

    /**
     * Blends from identity at p = 0 to a stored rotation, uniform scale and translation at p = 1.
     * It interpolates each part separately rather than the raw matrix elements, so in-between
     * frames stay unsheared. A default-constructed instance has scale 1, rotation 0 and no
     * translation, so get yields identity.
     */
    public static class MatrixInterpolator {
        //methods
        public MatrixInterpolator() {
            m_scale = 1.0f;
        }

        public MatrixInterpolator(Matrix m) {
            setMatrix(m);
        }

        /**
         * Decomposes m once with GetScale, GetRotation and GetTranslation; later changes to m are
         * not seen.
         */
        public void setMatrix(Matrix m) {
            m.getValues(m_values);
            m_scale = Mathe.GetScale(m_values);
            m_rotation = Mathe.GetRotation(m_values);
            Mathe.GetTranslation(m_values, m_translation);
        }

        //public
        public void get(float p, Matrix ret) {
            // Linear blend from 1 to m_scale; for example, m_scale = 3 at p = 0.5 gives 2.
            // Rotation and translation start from zero, so they are simply multiplied by p.
            float scale = 1.0f - p + m_scale * p;
            float rotation = p * m_rotation;

            float rcos = (float) Math.cos(rotation);
            float rsin = (float) Math.sin(rotation);

            float c = scale * rcos;
            float s = scale * rsin;

            // Builds the scaled rotation in the m_values buffer, which setMatrix also fills, so
            // both calls reuse one array.
            m_values[Matrix.MSCALE_X] = c;
            m_values[Matrix.MSKEW_X] = -s;
            m_values[Matrix.MTRANS_X] = m_translation.x * p;

            m_values[Matrix.MSKEW_Y] = s;
            m_values[Matrix.MSCALE_Y] = c;
            m_values[Matrix.MTRANS_Y] = m_translation.y * p;

            m_values[6] = 0.0f;
            m_values[7] = 0.0f;
            m_values[8] = 1.0f;
            ret.setValues(m_values);
        }

        //private
        private float m_scale;
        private float m_rotation;
        private PointF m_translation = new PointF();
        private float[] m_values = new float[9];
    }

    /**
     * Maps one point through m, translation included, via the array form of mapPoints; res may be
     * the same object as p, since p is read before res is written.
     */
    static void Transform(Matrix m, PointF p, PointF res) {
        float[] dst = new float[2];
        float[] src = new float[2];
        src[0] = p.x;
        src[1] = p.y;
        m.mapPoints(dst, src);
        res.x = dst[0];
        res.y = dst[1];
    }


    static void Add(PointF a, PointF b, PointF res) {
        res.x = a.x + b.x;
        res.y = a.y + b.y;
    }

    static void Sub(PointF a, PointF b, PointF res) {
        res.x = a.x - b.x;
        res.y = a.y - b.y;
    }

    // crossing-number test over the edges v[i] -> v[i + 1]
    static boolean IsPointInside(MapPoint p, List<MapPoint> v) {
        // Only the edges between consecutive list entries are tested, and none joins the last
        // vertex back to the first, so a closed ring must repeat its first vertex at the end;
        // fewer than two points give false.
        int count = v.size() - 1;
        int cn = 0;
        for (int i = 0; i < count; i++) {
            MapPoint vi = v.get(i);
            MapPoint vii = v.get(i + 1);
            // Half-open rule: an edge counts when p.y lies in [lower y, upper y) of that edge.
            // This keeps a vertex shared by two edges from being counted twice, and it never picks
            // horizontal edges, which would divide by zero below.
            if ((vi.y <= p.y && vii.y > p.y) || (vi.y > p.y && vii.y <= p.y)) {
                double vt = (p.y - vi.y) / (vii.y - vi.y);
                // Counts the edge only if its x at height p.y lies right of p, so a ray cast
                // toward +x crosses it; an odd total means inside.
                if (p.x < vi.x + (vii.x - vi.x) * vt)
                    cn++;
            }
        }
        return (cn & 1) == 1;
    }

    /**
     * Returns lambda such that a + lambda * d is the foot of the perpendicular from p to the line
     * through a along direction d: the dot product of p - a with d, divided by |d|^2. Here d is a
     * direction, not an end point. Example: p = (2, 3), a = (0, 0), d = (4, 0) gives 8 / 16 = 0.5.
     * A zero d yields 0 / 0, which is NaN.
     */
    static double MyProjPointToLineLambda(MapPoint p, MapPoint a, MapPoint d) {
        double dx = p.x - a.x;
        double dy = p.y - a.y;
        double r = d.x * dx + d.y * dy;
        return r / MapPointNorm2(d);
    }


    static double MyProjPointToSegmentLambda(MapPoint p, MapPoint a, MapPoint d) {
        double r;
        r = MyProjPointToLineLambda(p, a, d);

        // Restricts the foot to the segment from a to a + d; values below 0 or above 1 snap to the
        // nearer end.
        return Clamp(r, 0, 1);
    }

    /**
     * Squared distance from p to its nearest point on the segment; the example above lands at (2,
     * 0), giving 9.
     */
    static double Dist2PointToSegment(MapPoint p, MapPoint a, MapPoint d) {
        double lambda = MyProjPointToSegmentLambda(p, a, d);
        double x = a.x + d.x * lambda;
        double y = a.y + d.y * lambda;
        return Dist2(p, x, y);
    }

    /**
     * Multiplies the equator value 0.149 by the cosine of latitude, because a Mercator map
     * stretches east-west distances by 1 / cos(latitude).
     */
    static double MetersPerMapPointAtLatitude(double latitude) {
        return 0.149 * Math.cos(Math.toRadians(latitude));
    }

    /**
     * Mutable double-precision point in map coordinates; the arithmetic methods write into ret,
     * which may be this object, since both coordinates are computed before set.
     */
    public static class MapPoint {
        public double x, y;

        // leaves the point at (0, 0)
        public MapPoint(int x) {
        }

        public MapPoint(double x_, double y_) {
            x = x_;
            y = y_;
        }

        MapPoint(MapPoint p) {
            x = p.x;
            y = p.y;
        }

        MapPoint(PointF p) {
            x = p.x;
            y = p.y;
        }

        public void set(PointF p) {
            x = p.x;
            y = p.y;
        }

        public void set(double x_, double y_) {
            x = x_;
            y = y_;
        }

        public void set(MapPoint p) {
            x = p.x;
            y = p.y;
        }

        public void negative(MapPoint ret) {
            ret.set(-x, -y);
        }

        public void add(MapPoint mp, MapPoint ret) {
            ret.set(x + mp.x, y + mp.y);
        }

        public void subtract(MapPoint mp, MapPoint ret) {
            ret.set(x - mp.x, y - mp.y);
        }
    }

    /**
     * Axis-aligned box stored as origin plus size. Empty is encoded as origin +BIG_NUMBER with
     * size -2 * BIG_NUMBER, so right and bottom are -BIG_NUMBER and the first include or union
     * simply adopts the new bounds.
     */
    public static class MapRect {
        /**
         * About a tenth of Double.MAX_VALUE, so doubling it in makeEmpty does not overflow to
         * infinity.
         */
        private static final double BIG_NUMBER = 1.7976931348623158E307;
        public double x, y, w, h;

        public MapRect() {
            makeEmpty();
        }

        public void makeEmpty() {
            x = y = +BIG_NUMBER;
            w = h = -BIG_NUMBER * 2; //should be negative
        }

        public MapRect(double x_, double y_, double w_, double h_) {
            x = x_;
            y = y_;
            w = w_;
            h = h_;
        }

        public void set(MapRect rect) {
            x = rect.x;
            y = rect.y;
            w = rect.w;
            h = rect.h;
        }

        /**
         * Tests only x, so any rect whose x equals BIG_NUMBER also reads as empty.
         */
        public final boolean isEmpty() {
            return x == +BIG_NUMBER;
        }

        public final double getDiagonal() {
            Assert.assertTrue(!isEmpty());
            return Math.sqrt(w * w + h * h);
        }

        public double getRight() {
            return x + w;
        }

        public double getBottom() {
            return y + h;
        }

        /**
         * Grows the box to cover p by working on the right and bottom edges, then turning them
         * back into w and h. Example on an empty rect: p = (3, 4) gives x = 3, y = 4, w = h = 0.
         */
        public void include(MapPoint p) {
            double r = getRight();
            double b = getBottom();

            x = Math.min(x, p.x);
            y = Math.min(y, p.y);
            r = Math.max(r, p.x);
            b = Math.max(b, p.y);

            w = r - x;
            h = b - y;
        }

        /**
         * A union with an empty rect leaves this one unchanged, because its +BIG_NUMBER origin
         * never wins the min and its -BIG_NUMBER far edges never win the max.
         */
        public void union(MapRect rect) {
            double r = getRight();
            double b = getBottom();

            x = Math.min(x, rect.x);
            y = Math.min(y, rect.y);
            r = Math.max(r, rect.getRight());
            b = Math.max(b, rect.getBottom());

            w = r - x;
            h = b - y;
        }

        /**
         * Edges are inclusive; an empty rect contains no ordinary point, since its x exceeds any
         * such coordinate.
         */
        public boolean contains(MapPoint p) {
            return x <= p.x && p.x <= getRight() && y <= p.y && p.y <= getBottom();
        }

        public void getCenter(MapPoint ret) {
            Assert.assertTrue(!isEmpty());
            ret.set(x + w * 0.5, y + h * 0.5);
        }
    }

    /**
     * Mutable latitude/longitude pair in degrees, filled by the LatLngFrom helpers.
     */
    public static class IndoorLatLng {
        //public
        public double latitude;
        public double longitude;

        //public methods -----------------------------------------------------------

        // leaves latitude and longitude at 0
        public IndoorLatLng(int dummy) {
        }

        public IndoorLatLng(double latitude_, double longitude_) {
            latitude = latitude_;
            longitude = longitude_;
        }

        public void set(double latitude_, double longitude_) {
            latitude = latitude_;
            longitude = longitude_;
        }
    }

    /**
     * Inverse spherical Mercator: latitude is 2 * atan(exp((WORLD_HALF_SIZE - y) / R)) - pi/2,
     * longitude is linear in x, and both come out in degrees. y grows southward, so a smaller y
     * means a higher latitude.
     */
    public static void LatLngFromXY(double x, double y, IndoorLatLng ret) {
        double phiRad = 2 * Math.atan(Math.exp((WORLD_HALF_SIZE - y) * R_degInv)) - Math.PI / 2;

        ret.latitude = Math.toDegrees(phiRad);
        ret.longitude = (x - WORLD_HALF_SIZE) * Lng2MapFactorInv;
    }

    public static void LatLngFromMapPoint(MapPoint p, IndoorLatLng ret) {
        LatLngFromXY(p.x, p.y, ret);
    }

    /**
     * Allocating forms of the out-parameter conversions.
     */
    public static IndoorLatLng LatLngFromXY(double x, double y) {
        IndoorLatLng ret = new IndoorLatLng(0);
        LatLngFromXY(x, y, ret);
        return ret;
    }

    public static IndoorLatLng LatLngFromMapPoint(MapPoint p) {
        IndoorLatLng ret = new IndoorLatLng(0);
        LatLngFromMapPoint(p, ret);
        return ret;
    }

    /**
     * Forward spherical Mercator: latitude 0, longitude 0 maps to (WORLD_HALF_SIZE,
     * WORLD_HALF_SIZE), and latitudes near +-90 drive the logarithm toward infinity.
     */
    public static void MapPointFromLatLng(double lat, double lng, MapPoint ret) {
        double x = WORLD_HALF_SIZE + Lng2MapFactor * (lng);
        double y = WORLD_HALF_SIZE - R_deg * Math.log(Math.tan((Math.PI / 4) + 0.5 * Math.toRadians(lat)));

        ret.set(x, y);
    }

    static void MapPointFromLatLng(IndoorLatLng latLng, MapPoint ret) {
        MapPointFromLatLng(latLng.latitude, latLng.longitude, ret);
    }

    /**
     * Double-precision affine transform; PrepareMatrix builds one, and Mathe.Set converts it to an
     * Android Matrix.
     */
    static class MyMatrix {
        // affine transform [a c x; b d y; 0 0 1]
        //methods

        // leaves all elements at 0
        public MyMatrix(int i) {
        }

        public MyMatrix() {
            a = 1.0;
            c = 0.0;
            x = 0.0;
            b = 0.0;
            d = 1.0;
            y = 0.0;
        }

        public MyMatrix(double a_, double c_, double x_, double b_, double d_, double y_) {
            a = a_;
            c = c_;
            x = x_;
            b = b_;
            d = d_;
            y = y_;
        }

        /**
         * Keeps only the affine terms; the perspective row of m is dropped.
         */
        public MyMatrix(Matrix m) {
            float[] values = new float[9];
            m.getValues(values);

            a = values[Matrix.MSCALE_X];
            c = values[Matrix.MSKEW_X];
            x = values[Matrix.MTRANS_X];
            b = values[Matrix.MSKEW_Y];
            d = values[Matrix.MSCALE_Y];
            y = values[Matrix.MTRANS_Y];
        }

        /**
         * Returns a new matrix and leaves this one unchanged.
         */
        public MyMatrix removeTranslation() {
            return new MyMatrix(a, c, 0, b, d, 0);
        }

        public void set(double a_, double c_, double x_, double b_, double d_, double y_) {
            a = a_;
            c = c_;
            x = x_;
            b = b_;
            d = d_;
            y = y_;
        }

        public MapPoint transform(double x_, double y_) {
            return new MapPoint(a * x_ + c * y_ + x,
                    b * x_ + d * y_ + y);
        }

        public MapPoint transform(MapPoint mapPoint) {
            return transform(mapPoint.x, mapPoint.y);
        }

        public PointF transformF(double x, double y) {
            MapPoint p = transform(x, y);
            return new PointF((float) p.x, (float) p.y);
        }

        public PointF transformF(MapPoint mapPoint) {
            return transformF(mapPoint.x, mapPoint.y);
        }

        public void transformF(MapPoint mapPoint, PointF ret) {
            MapPoint p = transform(mapPoint);
            ret.set((float) p.x, (float) p.y);
        }

        /**
         * Scales a length by getScale, which matches the transform only when scale is uniform, as
         * in PrepareMatrix.
         */
        public float transformRadiusF(double radius) {
            return (float) (getScale() * radius);
        }

        /**
         * Sets ret = this * m, so m is applied first and this second. All six terms are computed
         * into locals before ret.set, which lets ret be this or m; PrepareMatrix relies on that by
         * passing the same object as m and ret.
         */
        public void multiply(MyMatrix m, MyMatrix ret) {

            double e00 = a * m.a + c * m.b;
            double e02 = a * m.c + c * m.d;
            double e04 = a * m.x + c * m.y + x;

            double e10 = b * m.a + d * m.b;
            double e12 = b * m.c + d * m.d;
            double e14 = b * m.x + d * m.y + y;

            ret.set(e00, e02, e04, e10, e12, e14);
        }

        public static MyMatrix MakeTranslation(double x, double y) {
            return new MyMatrix(1.0, 0.0, x, 0.0, 1.0, y);
        }

        public static MyMatrix MakeTranslation(MapPoint pt) {
            return MakeTranslation(pt.x, pt.y);
        }

        public static MyMatrix MakeScale(double scale) {
            return new MyMatrix(scale, 0.0, 0.0, 0.0, scale, 0.0);
        }

        /**
         * Rotation by an angle in radians; with y pointing down, as on an Android screen, a
         * positive angle turns clockwise.
         */
        public static MyMatrix MakeRotation(double rotation) {
            double s = Math.sin(rotation);
            double c = Math.cos(rotation);
            return new MyMatrix(c, -s, 0.0, s, c, 0.0);
        }

        /**
         * Writes the inverse into out and returns true; when |det| is below 1e-7 it returns false
         * and leaves out untouched. The linear part becomes [d -c; -b a] / det, and the
         * translation is the negated translation run through that inverse. out may be this object,
         * since every term is read before out.set.
         */
        public boolean invert(MyMatrix out) {
            double det = a * d - c * b;

            boolean ok = !(Math.abs(det) < 1e-7);
            if (ok) {

                det = 1.0 / det;

                out.set(d * det, -c * det, (y * c - d * x) * det,
                        -b * det, a * det, (x * b - a * y) * det
                );
            }
            return ok;
        }

        /**
         * Like Mathe.GetScale, this assumes rotation with uniform scale only.
         */
        public double getScale() {
            return Math.sqrt(Sqr(a) + Sqr(c));
        }

        public double getRotation() {
            return Math.atan2(b, a);
        }

        //public
        public double a, c, x, b, d, y;
    }

    /**
     * Builds the map-to-screen matrix for a w by h view: translate center to the origin, scale,
     * rotate by radians, then move the origin to the view's middle. Each step left-multiplies, so
     * the steps apply in written order. Example: center (100, 50), scale 2, rotation 0, w = 800, h
     * = 600 sends (110, 50) to (10, 0), then (20, 0), then (420, 300).
     */
    static MyMatrix PrepareMatrix(int w, int h, MapPoint center, double scale, double rotation) {
        MyMatrix matrix = MyMatrix.MakeTranslation(-center.x, -center.y);
        MyMatrix.MakeScale(scale).multiply(matrix, matrix);
        MyMatrix.MakeRotation(rotation).multiply(matrix, matrix);
        MyMatrix.MakeTranslation(w * 0.5, h * 0.5).multiply(matrix, matrix);
        return matrix;
    }
}
