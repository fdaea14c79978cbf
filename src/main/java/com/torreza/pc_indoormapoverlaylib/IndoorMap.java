/*
 * A pannable, zoomable and rotatable map view that stacks two overlay bitmap layers, an arrows
 * layer and a marker layer as child views. The committed camera (m_center, m_scale, m_rotation) is
 * rendered into oversized bitmaps and marker views, while touch gestures and animations only
 * change a live transform (m_rotScale, m_translation, m_limit) applied on top of what is already
 * drawn. When a gesture or animation ends, recalc folds the live transform back into the committed
 * camera and setMatrixParams resets it and requests redraws. Redraw requests are collected as bits
 * in m_flag and run from a single Handler message. Marker views exist only for markers near the
 * screen, and selecting a marker attaches a callout to its view and raises its z-index.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

final public class IndoorMap extends FrameLayout {
   /**
    * Bits OR-ed into m_flag by wantUpdate and consumed by updateByFlag; each bit selects one
    * redraw step.
    */
   final private static int FLAG_WANT_REDRAW_OVERLAYS_0 = 1;
   final private static int FLAG_WANT_REDRAW_OVERLAYS_1 = 2;
   final private static int FLAG_WANT_REDRAW_ANNOTATIONS = 4;
   final private static int FLAG_WANT_REDRAW_ARROWS = 8;
   final private static int FLAG_WANT_UPDATE_ANNOTATIONS_VISIBILITY = 16;

   /**
    * Message codes dispatched by MyHandler; MSG_DO_LIMIT drives animation frames and
    * MSG_UPDATE_ARROWS reschedules itself every 2000 ms.
    */
   final private static int MSG_UPDATE_BY_FLAG = 0;
   final private static int MSG_DO_LIMIT = 1;
   final private static int MSG_UPDATE_ARROWS = 2;
   final private static int MSG_UPDATE_LONG_PRESS = 3;

   /**
    * Added to the selected marker's z-index by makeCalloutedAnnotation and subtracted again by
    * deselectAnnotation, each followed by dropSorted so the list is re-sorted.
    */
   final private static int s_deltaZIndex = 10000;

   /**
    * Upper scale bound used by recalc when clamping; set from a zoom level by setMaxZoom.
    */
   private double m_maxScale;
   private int m_arrowWidth;
   private int m_arrowHeight;
   private int m_arrowColor;
   /**
    * Pixels the arrow phase m_arrowStep0 moves back on each 2000 ms tick; m_arrowStep is the
    * spacing the phase wraps by.
    */
   private float m_arrowStep0Delta;
   private float m_arrowStep;
   private float m_calloutTitleFontSize;
   private float m_calloutSubtitleFontSize;
   private float m_density;

   /**
    * When not empty, recalc(true) clamps the camera so the center stays within half the diagonal
    * of this rectangle's center and the bounds diagonal fits the shorter view side.
    */
   private Mathe.MapRect m_mapBounds;

   private float m_arrowStep0;
   private View m_calloutView;

   /**
    * Smallest finger distance in pixels that updates the pinch scale; also the floor for
    * m_distOrigin so the scale ratio never divides by a tiny number.
    */
   final private static float s_minDist = 10;

   private List<Ov> m_ovs;

   private ArrayList<Marker> m_annotations;
   private boolean m_sortedAnnotations;         // true when m_annotations is sorted

   /**
    * Holds a view only for markers whose pin rectangle intersected the enlarged screen area at the
    * last redrawAnnotations; markers further away have no entry.
    */
   private HashMap<Marker, MyAnnotationView> m_viewsForAnnotations;

   /**
    * Marker views currently attached to m_annotationsParent; updateAll moves these during gestures
    * without a redraw.
    */
   private HashSet<MyAnnotationView> m_visibleAnnotations;
   private FrameLayout m_annotationsParent;
   /**
    * The selected marker whose view currently carries m_calloutView, or null.
    */
   private Marker m_calloutedAnnotation;
   private IMap.OnShortClickListener m_onShortClickListener;
   private IMap.OnLongPressListener m_onLongPressListener;
   private IMap.CalloutListener m_calloutListener;
   private IMap.OnCameraIdleListener m_onCameraIdleListener;
   private IMap.OnMarkersUpdatedListener m_onMarkersUpdatedListener;
   private IMap.OnChangedUserTrackingModeListener m_onChangedUserTrackingModeListener;

   private ArrayList<Arrows> m_arrows;
   private HashMap<Arrows, List<MyArrowView>> m_viewsForArrows;
   private FrameLayout m_arrowsParent;

   private MyHandler m_handler;
   /**
    * Pending redraw bits; non-zero means an MSG_UPDATE_BY_FLAG message is already queued.
    */
   private int m_flag;

   private PointF[] m_pointerPos; // for move with 1..2 finger
   private PointF m_pressPos;  // coord when single finger pressed down, for LongPressed event
   private boolean m_havePressPos;
   private double m_lastAngle; // last multifinger angle
   private float   m_lastScale;
   private double m_angleOrigin; // multifinger rotation origin (at time of second finger press down)
   private float  m_distOrigin; // multifinger distance origin (at time of second finger press down)
   /**
    * Snapshot of m_rotScale taken when a second finger goes down; each move rebuilds m_rotScale
    * from it.
    */
   private Matrix m_savedRotScale;
   /**
    * Pivot of the pinch scale and rotation: the pointer midpoint at the moment the second finger
    * went down.
    */
   private PointF m_scaleOrigin;
   /**
    * Buffer returned by getResultingMatrix; every caller gets this same object and each call
    * overwrites it.
    */
   private Matrix m_resultingMatrix;

   private Bitmap m_arrowBitmap;

   private Mathe.MapPoint m_userLocation; // user last location in map coordinates
   private float m_bearing; // user last bearing
   /**
    * 0 means no tracking, 1 follows the user location, 2 follows location and bearing, as handled
    * in applyUserLocation.
    */
   private int m_userTrackingMode = 0;

   /**
    * Animates m_limit toward a target matrix over s_duration, one frame per handler message.
    */
   private class LimitUpdate {
      private Mathe.MatrixInterpolator m_interpolator;
      private long m_startTime;

      private static final long s_duration = 250; // msec

      LimitUpdate() {
         m_interpolator = new Mathe.MatrixInterpolator();
      }

      void start(Matrix m) {
         m_interpolator.setMatrix(m);
         m_startTime = System.currentTimeMillis();
         doLimit();
      }

      /**
       * Each frame takes p as elapsed time over 250 ms, e.g. 100 ms gives p 0.4, writes the
       * interpolated matrix into m_limit and reposts itself. Past the duration it writes p 1,
       * shows the arrows layer hidden by setAnimation, and calls recalc(false) to commit the
       * result without bounds clamping, so finishing does not start another animation.
       */
      void doLimit() {
         long curTime = System.currentTimeMillis();
         long delta = curTime - m_startTime;
         if (delta < s_duration) {
            float p = delta / (float) s_duration;
            m_interpolator.get(p, m_limit);
            updateAll();
            m_handler.sendEmptyMessage(MSG_DO_LIMIT);
         } else {
            m_interpolator.get(1, m_limit);
            m_arrowsParent.setVisibility(VISIBLE);
            updateAll();
            recalc(false);
         }
      }
   }

   /**
    * Holds the map only weakly, so queued messages do not keep a discarded view alive; messages
    * arriving after it is collected are dropped.
    */
   private static class MyHandler extends Handler {
      private final WeakReference<IndoorMap> m_indoorMap;

      public MyHandler(IndoorMap indoorMap) {
         m_indoorMap = new WeakReference<IndoorMap>(indoorMap);
      }

      @Override
      public void handleMessage(Message msg) {
         IndoorMap indoorMap = m_indoorMap.get();
         if (indoorMap != null) {
            switch (msg.what) {
            case MSG_UPDATE_BY_FLAG:
               indoorMap.updateByFlag();
               break;
            case MSG_DO_LIMIT:
               indoorMap.m_limitUpdate.doLimit();
               break;
            case MSG_UPDATE_ARROWS:
               indoorMap.doUpdateArrows();
               break;
            case MSG_UPDATE_LONG_PRESS:
               indoorMap.updateLongPress();
               break;
            }
         }
      }
   }

   /**
    * One overlay layer: its overlays, whether they are sorted, and the ImageView showing the
    * rendered bitmap; MATRIX scale type lets updateAll move the bitmap through the image matrix.
    */
   static private class Ov {
      List<MyOverlay> m_overlays;
      boolean m_sorted;
      ImageView m_overlayView;
      Ov(Context context) {
         m_overlays = new ArrayList<MyOverlay>();
         m_sorted = true;
         m_overlayView = new ImageView(context);
         android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                                                      android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                                                      android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
         m_overlayView.setLayoutParams(lp);
         m_overlayView.setScaleType(ImageView.ScaleType.MATRIX);
      }
   }

   // IMPL
   public final void setMaxZoom(double maxZoom) {
      m_maxScale = Mathe.Zoom2Scale_(maxZoom, m_density);
   }

   /**
    * Shifts the arrow phase and wraps it into the step; with defaults 16 and 80 the phase runs 0,
    * 64, 48, 32, 16, 0. Started once from init, it then reposts itself every 2000 ms.
    */
   private void doUpdateArrows() {
      m_arrowStep0 -= m_arrowStep0Delta;
      while (m_arrowStep0 < 0)
         m_arrowStep0 += m_arrowStep;
      redrawArrows();
      m_handler.sendEmptyMessageDelayed(MSG_UPDATE_ARROWS, 2000);
   }

   /**
    * The order matters: m_handler must exist before doUpdateArrows posts to it, and that first
    * call only works because m_hasCenter is still false, so redrawArrows returns before touching
    * m_arrowsParent, which is created later.
    */
   private void init() {
      m_pointerPos = new PointF[2];
      m_pressPos = new PointF();
      m_havePressPos = false;

      m_userTrackingMode = 0;
      m_userLocation = null;

      m_ovs = new ArrayList<Ov>(2);
      Assert.assertTrue(m_ovs.isEmpty());
      for (int i = 0; i < 2; ++i)
         m_ovs.add(new Ov(getContext()));

      m_annotations = new ArrayList<Marker>();
      m_sortedAnnotations = true;
      m_translation = new PointF();
      m_rotScale = new Matrix();
      m_limit = new Matrix();
      m_savedRotScale = new Matrix();
      m_scaleOrigin = new PointF();
      m_scale = 1; m_lastScale = 1;
      m_rotation = 0; m_lastAngle = 0;
      m_hasCenter = false;
      m_center = new Mathe.MapPoint(0);
      m_viewsForAnnotations = new HashMap<Marker, MyAnnotationView>();
      m_visibleAnnotations = new HashSet<MyAnnotationView>();
      m_resultingMatrix = new Matrix();
      m_limitUpdate = new LimitUpdate();

      // Default scale limit, taken from zoom 21 at density 2, until setMaxZoom replaces it.
      m_maxScale = Mathe.Zoom2Scale_(21, 2);
      m_mapBounds = new Mathe.MapRect();
      m_arrowWidth = 16;
      m_arrowHeight = 20;
      m_arrowColor = 0xff00ff00;
      m_arrowStep0Delta = 16; // pixels per update
      m_arrowStep = 80;
      m_calloutTitleFontSize = 0;
      m_calloutSubtitleFontSize = 0;
      m_arrowStep0 = 0;

      m_handler = new MyHandler(this);
      doUpdateArrows();
      setBackgroundColor(Color.WHITE);

      m_arrows = new ArrayList<Arrows>();
      m_viewsForArrows = new HashMap<Arrows, List<MyArrowView>>();

      // Children are drawn in the order added: overlay layer 0, layer 1, arrows, then markers on
      // top.
      addView(m_ovs.get(0).m_overlayView);
      addView(m_ovs.get(1).m_overlayView);

      m_arrowsParent = new FrameLayout(getContext());
      android.widget.FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                                                   FrameLayout.LayoutParams.MATCH_PARENT,
                                                   FrameLayout.LayoutParams.MATCH_PARENT);
      m_arrowsParent.setLayoutParams(lp1);
      addView(m_arrowsParent);

      m_annotationsParent = new FrameLayout(getContext());
      android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                                   FrameLayout.LayoutParams.MATCH_PARENT,
                                                   FrameLayout.LayoutParams.MATCH_PARENT);
      m_annotationsParent.setLayoutParams(lp);
      addView(m_annotationsParent);
   }

   /**
    * Doubles a view dimension, capped at 2048, e.g. 720 gives 1440 and 1080 gives 2048; overlays
    * render to this larger size so panning reveals already drawn margins.
    */
   private static int Ext_(int v) {
      return Math.min((int) (v * 2.f), 2048);
   }

   private Mathe.MyMatrix prepareMatrix(int w, int h) {
      // w, h - destination screen size
      Mathe.MyMatrix theMatrix = Mathe.PrepareMatrix(w, h,
                                                     m_center, m_scale,
                                                     m_rotation);
      return theMatrix;
   }

   /**
    * Renders one layer into a fresh bitmap of the extended size using a matrix built for that
    * size, then centers the ImageView over the view; e.g. w 720 gives ww 1440 and x -360. The
    * image matrix is reset to identity because the new bitmap already reflects the committed
    * camera.
    */
   private void redrawOverlays(int layer) {
      if(!m_hasCenter)
         return;
      int w = getWidth(); // dest screen width
      int h = getHeight();
      int ww = Ext_(w);
      int hh = Ext_(h);
      Bitmap bm = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bm);
      Paint paint = new Paint();

      Mathe.MyMatrix theMatrix = prepareMatrix(ww, hh);

      Ov ov = m_ovs.get(layer);
      // Sorting is lazy: adding overlays only clears m_sorted, and the first redraw sorts.
      if (!ov.m_sorted) {
         Collections.sort(ov.m_overlays);
         ov.m_sorted = true;
      }
      for (MyOverlay overlay : ov.m_overlays)
         overlay.draw(canvas, paint, theMatrix);

      ImageView oview = ov.m_overlayView;
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)oview.getLayoutParams();
      lp.width = ww;
      lp.height = hh;
      oview.setLayoutParams(lp);
      oview.setX((w - ww) * 0.5f);
      oview.setY((h - hh) * 0.5f);
      oview.setImageBitmap(bm);
      oview.setImageMatrix(Mathe.IdentityMatrix);
   }

   private static Bitmap CreateArrowBitmap(int width, int height, int color) {
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(color);

      Path path = new Path();
      path.moveTo(width*0.5f, 0.f);
      path.lineTo(0, height);
      path.lineTo(width, height);
      path.close();
      canvas.drawPath(path, paint);

      return bitmap;
   }

   /**
    * Skipped without a center or while the arrows layer is hidden during an animation. The arrow
    * bitmap is rebuilt lazily after setArrowParams clears it, and each Arrows gets its own
    * reusable view list, created empty on first draw.
    */
   private void redrawArrows() {
      if (!m_hasCenter || m_arrowsParent.getVisibility() != VISIBLE)
         return;
      if (m_arrowBitmap == null) {
         m_arrowBitmap = CreateArrowBitmap(m_arrowWidth, m_arrowHeight, m_arrowColor);
      }

      int w = getWidth(); // dest screen width
      int h = getHeight();

      Mathe.MyMatrix theMatrix = prepareMatrix(w, h);

      Matrix resm = getResultingMatrix();
      for (Arrows arrows: m_arrows) {
         List<MyArrowView> views = m_viewsForArrows.get(arrows);
         if (views == null) {
            views = new ArrayList<MyArrowView>();
            m_viewsForArrows.put(arrows, views);
         }
         arrows.redraw(theMatrix, resm, m_arrowsParent, views, m_arrowBitmap, m_arrowStep0, m_arrowStep);
      }
   }

   /**
    * Projects each marker with the screen-size matrix, offsets its pin rectangle by the pin
    * offsets, and tests it against rc1, the extended area centered on the view; for a 720x1280
    * view rc1 is (-360, -384, 1080, 1664). The test (imv == null) == rectsIntersect is true only
    * on a change: no view but intersecting creates one, a view but not intersecting removes it.
    */
   void redrawAnnotations() {
      if (!m_hasCenter)
         return;

      // Sorted order decides the re-add order below and so which marker is drawn on top.
      ensureAnnotationsSorted();

      int w = getWidth(); int h = getHeight();

      int ww = Ext_(w);
      int hh = Ext_(h);

      Mathe.MyMatrix matrix = prepareMatrix(w, h);

      RectF rc1 = new RectF((w - ww) * 0.5f,  (h - hh) * 0.5f,
                            (w + ww) * 0.5f,
                            (h + hh) * 0.5f);
      RectF rc2 = new RectF();

      Matrix resm = getResultingMatrix();

      PointF c = new PointF();

      for (Marker annotation: m_annotations) {
         MyAnnotationView imv = m_viewsForAnnotations.get(annotation);
         matrix.transformF(annotation.m_annotationObject.m_location.m_coord3D.m_coordinate, c);

         Manager.PinInfo pinInfo = annotation.m_pinInfo;
         Bitmap bm = pinInfo.m_bitmap;
         int bw = bm.getWidth();
         int bh = bm.getHeight();
         float bw2 = bw * 0.5f, bh2 = bh * 0.5f;

         float xOffset = pinInfo.m_xOffset;
         float yOffset = pinInfo.m_yOffset;
         rc2.set(c.x - bw2 + xOffset, c.y - bh2 + yOffset,
                 c.x + bw2 + xOffset, c.y + bh2 + yOffset);

         boolean rectsIntersect = RectF.intersects(rc1, rc2);
         if ((imv == null) == rectsIntersect) {
            if (rectsIntersect) {
               // show
               imv = new MyAnnotationView(getContext(), bw2 - xOffset, bh2 - yOffset);
               ImageView iv = new ImageView(getContext());
               RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(bw, bh);
               iv.setLayoutParams(llp);
               iv.setImageBitmap(bm);

               FrameLayout.LayoutParams lp;
               lp = new FrameLayout.LayoutParams(
                                     FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
               imv.setLayoutParams(lp);
               imv.addView(iv);

               m_viewsForAnnotations.put(annotation, imv);
            } else {
               // hide
               m_viewsForAnnotations.remove(annotation);
               m_annotationsParent.removeView(imv);
               m_visibleAnnotations.remove(imv);
               imv = null;
            }
         }
         // Removing and re-adding moves the view to the last child, so after the loop the children
         // follow the sorted marker order.
         if (imv != null) {
            m_annotationsParent.removeView(imv);
            m_annotationsParent.addView(imv);
            imv.update(c, resm);
            m_visibleAnnotations.add(imv);
         }
      }
      // Called after each pass, even when no view was created or removed.
      if (m_onCameraIdleListener != null)
         m_onCameraIdleListener.onAnnotationsRedrawn();
   }

   private void ensureAnnotationsSorted() {
      if (!m_sortedAnnotations) {
         Collections.sort(m_annotations);
         m_sortedAnnotations = true;
      }
   }

   /**
    * Builds the marker's screen rectangle around the view's getCenter result, using the same
    * bitmap size and pin offsets as redrawAnnotations.
    */
   private static void GetAnnotationRect(Marker mi, MyAnnotationView miv, RectF res) {
      PointF ci = miv.getCenter();
      Manager.PinInfo pinInfo = mi.m_pinInfo;
      Bitmap bmi = pinInfo.m_bitmap;
      float xOffset = pinInfo.m_xOffset;
      float yOffset = pinInfo.m_yOffset;
      float biw2 = bmi.getWidth() * 0.5f;
      float bih2 = bmi.getHeight() * 0.5f;
      res.set(ci.x - biw2 + xOffset, ci.y - bih2 + yOffset, ci.x
            + biw2 + xOffset, ci.y + bih2 + yOffset);
   }

   /**
    * Returns false when the marker currently has no view, i.e. it lies outside the extended area.
    */
   boolean getRect(Marker m, RectF res) {
      MyAnnotationView miv = m_viewsForAnnotations.get(m);
      if (miv == null)
         return false;
      GetAnnotationRect(m, miv, res);
      return true;
   }

   void setMarkerVisible(Marker m, boolean visible) {
      MyAnnotationView mv = m_viewsForAnnotations.get(m);
      if (mv != null)
         mv.setVisibility(visible ? VISIBLE : INVISIBLE);
   }

   float getZoom() {
      return (float)Mathe.Scale2Zoom_(m_scale, m_density);
   }

   /**
    * Runs after the long-press timeout; it does nothing if the finger moved or a second finger
    * arrived, and clears m_havePressPos so the later ACTION_UP is not treated as a tap.
    */
   private void updateLongPress() {
      if (m_onLongPressListener == null || !m_havePressPos)
         return;
      m_havePressPos = false;
      Mathe.MapPoint wp = new Mathe.MapPoint(0);
      boolean ret = screen2World(m_pressPos, wp, null);
      if (ret)
         m_onLongPressListener.onLongPress(wp);
   }

   /**
    * m_flag is cleared before running, so wantUpdate calls made during these redraws post a new
    * message instead of being lost.
    */
   private void updateByFlag() {
      int flag = m_flag;
      m_flag = 0;
      if ((flag & FLAG_WANT_REDRAW_OVERLAYS_0) != 0)
         redrawOverlays(0);
      if ((flag & FLAG_WANT_REDRAW_OVERLAYS_1) != 0)
         redrawOverlays(1);
      if ((flag & FLAG_WANT_REDRAW_ANNOTATIONS) != 0)
         redrawAnnotations();
      if ((flag & FLAG_WANT_REDRAW_ARROWS) != 0)
         redrawArrows();
      if ((flag & FLAG_WANT_UPDATE_ANNOTATIONS_VISIBILITY) != 0) {
         if (m_onCameraIdleListener != null)
            m_onCameraIdleListener.onAnnotationsRedrawn();
      }
   }

   /**
    * Coalesces requests: only the first bit set since the last run posts a message. E.g.
    * OVERLAYS_0 then ANNOTATIONS before the message runs gives one message doing both redraws.
    */
   private void wantUpdate(int flag) {
      boolean first = m_flag == 0;
      m_flag |= flag;
      if (first)
         m_handler.sendEmptyMessage(MSG_UPDATE_BY_FLAG);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      Assert.assertEquals(w, getWidth());
      Assert.assertEquals(h, getHeight());

      // Bitmap sizes and marker culling depend on the view size, so every layer is redrawn.
      wantUpdate(FLAG_WANT_REDRAW_OVERLAYS_0 | FLAG_WANT_REDRAW_OVERLAYS_1 |
                  FLAG_WANT_REDRAW_ANNOTATIONS | FLAG_WANT_REDRAW_ARROWS);
   }

   // IMPL
   IndoorMap(Context context, float density) {
      super(context);
      m_density = density;
      init();
   }

   // IMPL
   final Polygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> rings, int layer) {
      Polygon polygon = new Polygon(this, options, rings, layer);
      Ov ov = m_ovs.get(0);
      ov.m_overlays.add(polygon);
      ov.m_sorted = false;
      wantUpdate(FLAG_WANT_REDRAW_OVERLAYS_0);
      return polygon;
   }

   // IMPL
   final Polyline addPolyline(IndoorPolylineOptions options, List<Mathe.MapPoint> points, int layer) {
      Polyline polyline = new Polyline(this, options, points, layer);
      // The layer indexes m_ovs, which holds two entries, so only 0 and 1 are valid; any non-zero
      // layer requests the layer 1 redraw.
      Ov ov = m_ovs.get(layer);
      ov.m_overlays.add(polyline);
      ov.m_sorted = false;
      wantUpdate(layer == 0 ? FLAG_WANT_REDRAW_OVERLAYS_0 : FLAG_WANT_REDRAW_OVERLAYS_1);
      return polyline;
   }

   // IMPL
   final void setOnLongPressListener(IMap.OnLongPressListener listener) {
      m_onLongPressListener = listener;
   }

   // IMPL
   final void setOnShortClickListener(IMap.OnShortClickListener listener) {
      m_onShortClickListener = listener;
   }

   // IMPL
   final void setCalloutListener(IMap.CalloutListener listener) {
      m_calloutListener = listener;
   }

   // IMPL
   final void setOnCameraIdleListener(IMap.OnCameraIdleListener listener) {
      m_onCameraIdleListener = listener;
   }

   // IMPL
   final void setOnMarkersUpdatedListener(IMap.OnMarkersUpdatedListener listener) {
      m_onMarkersUpdatedListener = listener;
   }

   // IMPL
   final void setOnChangedUserTrackingModeListener(IMap.OnChangedUserTrackingModeListener listener) {
      m_onChangedUserTrackingModeListener = listener;
   }

   // IMPL
   final Marker addMarker(int zOrder, Manager.Location location,
                          Manager.PinInfo pi, String title, String subtitle,
                          boolean alwaysVisible,
                          float minZoomLevel, float maxZoomLevel, boolean immediately,
                          int type) {
      Marker marker = new Marker(this, zOrder, location, pi, title, subtitle, alwaysVisible,
                                 minZoomLevel, maxZoomLevel, type);
      m_annotations.add(marker);
      dropSorted();
      if (immediately)
         redrawAnnotations();
      else
         wantUpdate(FLAG_WANT_REDRAW_ANNOTATIONS);
      return marker;
   }

   // IMPL
   final void removeOverlay(MyOverlay overlay, int layer) {
      // Removal keeps the remaining order, so m_sorted is left as it is.
      Ov ov = m_ovs.get(layer);
      ov.m_overlays.remove(overlay);
      wantUpdate(layer == 0 ? FLAG_WANT_REDRAW_OVERLAYS_0 : FLAG_WANT_REDRAW_OVERLAYS_1);
   }

   // IMPL
   final void removeAnnotation(Marker marker) {
      if (marker == m_calloutedAnnotation) {
         m_calloutedAnnotation = null;
         m_calloutView = null;
         if (m_calloutListener != null)
            m_calloutListener.onDeselectedMarker(new MarkerMyMarker(marker));
      }
      m_annotations.remove(marker);
      MyAnnotationView iv = m_viewsForAnnotations.get(marker);
      if (iv != null) {
         m_viewsForAnnotations.remove(marker);
         m_annotationsParent.removeView(iv);
         m_visibleAnnotations.remove(iv);
         wantUpdate(FLAG_WANT_UPDATE_ANNOTATIONS_VISIBILITY);
      }
   }

   // IMPL
   final Arrows addArrows(int zOrder, List<Mathe.MapPoint> coords) {
      Arrows arrows = new Arrows(this, zOrder, coords);
      m_arrows.add(arrows);
      wantUpdate(FLAG_WANT_REDRAW_ARROWS);
      return arrows;
   }

   // IMPL
   final void removeArrows(Arrows arrows) {
      m_arrows.remove(arrows);
      List<MyArrowView> lv = m_viewsForArrows.get(arrows);
      if (lv != null) {
         m_viewsForArrows.remove(arrows);
         for (MyArrowView v: lv)
            m_arrowsParent.removeView(v);
      }
   }

   // IMPL
   private Matrix m_rotScale, m_limit;
   private PointF m_translation;
   private double m_scale, m_rotation;
   private Mathe.MapPoint m_center;
   private boolean m_hasCenter;

   /**
    * Commits a camera and resets every live transform part, because the requested redraws render
    * the new camera directly. The scale is floored at 0.01; onCameraIdle fires before the redraw
    * message runs.
    */
   final void setMatrixParams(Mathe.MapPoint center, double scale, double rotation) {
      m_hasCenter = true;
      m_center.set(center);
      m_scale = Math.max(scale, 0.01);
      m_rotation = rotation;
      m_limit.reset();
      m_translation.set(0, 0);
      m_rotScale.reset();
      m_savedRotScale.reset();
      m_lastAngle = 0; m_lastScale = 1;
      if (m_onCameraIdleListener != null) {
         m_onCameraIdleListener.onCameraIdle();
      }
      wantUpdate(FLAG_WANT_REDRAW_OVERLAYS_0 | FLAG_WANT_REDRAW_OVERLAYS_1 |
                 FLAG_WANT_REDRAW_ANNOTATIONS | FLAG_WANT_REDRAW_ARROWS);
   }

   // IMPL
   final void setMapBounds(Mathe.MapRect rect) {
      m_mapBounds.set(rect);
   }

   // IMPL
   final IndoorCameraPosition getCameraPosition() {
      float zoom = (float)Mathe.Scale2Zoom_(m_scale, m_density);
      return new IndoorCameraPosition(Mathe.LatLngFromMapPoint(m_center),
                                      zoom, 0, (float)Math.toDegrees(m_rotation));
   }

   // IMPL
   final void setVisibleMapRect(Mathe.MapRect rect, boolean animated) {
      // Fits the longer side of the rectangle into 85% of the shorter view side, keeping rotation;
      // e.g. a 200x100 rectangle in a 720x1280 view gives 720 / 200 * 0.85 = 3.06. A rectangle of
      // 0.001 or less keeps the current scale.
      Mathe.MapPoint center = new Mathe.MapPoint(0);
      rect.getCenter(center);
      int vw = getWidth(), vh = getHeight();
      double s = Math.max(rect.w, rect.h);
      double scale;
      if (s > 0.001) {
         scale = Math.min(vw, vh) / s * 0.85;
      } else
         scale = m_scale;
      if (!animated)
         setMatrixParams(center, scale, m_rotation);
      else
         setAnimation(center.x, center.y, scale, m_rotation);
   }

   // IMPL
   final void setCameraPosition(IndoorCameraPosition cp, boolean animated) {
      Mathe.MapPoint center = new Mathe.MapPoint(0);
      Mathe.MapPointFromLatLng(cp.target, center);
      double scale = Mathe.Zoom2Scale_(cp.zoom, m_density);
      // Bearing arrives in degrees; the committed rotation is kept in radians.
      double r = Math.toRadians(cp.bearing);
      if (!animated)
         setMatrixParams(center, scale, r);
      else
         setAnimation(center.x, center.y, scale, r);
   }

   /**
    * Writes the committed linear transform, scale multiplied by rotation, into ret.
    */
   private static void CalcM(double scale, double rotation, Mathe.MyMatrix ret) {
      Mathe.MyMatrix scaleMatrix = Mathe.MyMatrix.MakeScale(scale);
      Mathe.MyMatrix rotationMatrix = Mathe.MyMatrix.MakeRotation(rotation);
      scaleMatrix.multiply(rotationMatrix, ret);
   }

   // IMPL
   private boolean screen2World(PointF v, Mathe.MapPoint wp, Mathe.MyMatrix m1) { // scr to world
      if (!m_hasCenter)
         return false;

      Mathe.MyMatrix m = new Mathe.MyMatrix(0);
      CalcM(m_scale, m_rotation, m);

      Matrix r = getResultingMatrix();

      Matrix af = new Matrix();
      PointF tran = new PointF();
      Mathe.Split(r, af, tran);

      Mathe.MyMatrix a = new Mathe.MyMatrix(af);
      if (m1 != null)
         a.multiply(m, m1);

      Mathe.MyMatrix mInv = new Mathe.MyMatrix(0);
      boolean ret = m.invert(mInv);
      Assert.assertTrue(ret);

      Matrix aInv = new Matrix();
      Assert.assertTrue(af.invert(aInv));

      int w = getWidth(), h = getHeight();
      PointF cs = new PointF(w * 0.5f, h * 0.5f);
      PointF delta = new PointF(v.x - tran.x, v.y - tran.y);
      PointF aDelta = new PointF();
      Mathe.Transform(aInv, delta, aDelta);
      Mathe.Sub(aDelta, cs, delta);

      Mathe.MapPoint p = mInv.transform(new Mathe.MapPoint(delta));
      wp.set(m_center.x + p.x, m_center.y + p.y);
      return true;
   }

   /**
    * Computes the m_limit target that, applied after the current live transform, makes the drawn
    * content look as if rendered at the new center, scale and rotation. The linear part chains the
    * new committed matrix, the inverse old one and the inverse live linear part; the translation
    * is chosen so the new center lands at the screen center. Arrows are hidden until LimitUpdate
    * finishes and commits.
    */
   private void setAnimation(double nx, double ny, double nscale, double nrotation) {
      int w = getWidth(), h = getHeight();
      Mathe.MyMatrix mm = new Mathe.MyMatrix(0);
      CalcM(m_scale, m_rotation, mm);
      Mathe.MyMatrix mm1 = new Mathe.MyMatrix(0);
      CalcM(nscale, nrotation, mm1);

      Mathe.MyMatrix mmInv = new Mathe.MyMatrix(0);
      boolean ret = mm.invert(mmInv);
      Assert.assertTrue(ret);

      Matrix rm = getResultingMatrix();
      Matrix A = new Matrix();
      PointF b = new PointF();
      Mathe.Split(rm, A, b);

      Matrix limit = new Matrix();
      Mathe.MyMatrix A1 = new Mathe.MyMatrix(0);
      Matrix A_inv = new Matrix();
      Assert.assertTrue(A.invert(A_inv));

      mm1.multiply(mmInv, A1);
      A1.multiply(new Mathe.MyMatrix(A_inv), A1);
      Mathe.Set(A1, limit);

      PointF t = new PointF();
      Mathe.Transform(A_inv, b, t);
      Mathe.MapPoint b1 = new Mathe.MapPoint(w * 0.5 + t.x, h * 0.5 + t.y);
      b1 = mmInv.transform(b1);
      b1.x = m_center.x - nx - b1.x; b1.y = m_center.y - ny - b1.y;
      b1 = mm1.transform(b1);
      b1.x += w * 0.5;
      b1.y += h * 0.5;
      limit.postTranslate((float) b1.x, (float) b1.y);
      m_arrowsParent.setVisibility(INVISIBLE);
      m_limitUpdate.start(limit);
   }

   /**
    * Reads the effective camera at the screen center. With limits and non-empty bounds, the scale
    * is clamped between minScale and m_maxScale, e.g. diagonal 500 in a 720-pixel short side gives
    * minScale 1.44, and minScale wins if it exceeds m_maxScale. Any clamped change is animated,
    * and that animation ends with recalc(false); otherwise the values are committed at once.
    */
   private void recalc(boolean withLimits) {
      if (!m_hasCenter)
         return;
      Mathe.MapPoint newCenter = new Mathe.MapPoint(0);
      int w = getWidth(), h = getHeight();
      PointF cs = new PointF(w * 0.5f, h * 0.5f);

      Mathe.MyMatrix m1 = new Mathe.MyMatrix(0);
      screen2World(cs, newCenter, m1);

      double newScale = m1.getScale();
      double newRotation = m1.getRotation();

      if (!m_mapBounds.isEmpty() && withLimits) {
         int minSize = Math.min(w, h);
         double d = m_mapBounds.getDiagonal(), r = d * 0.5;
         Mathe.MapPoint mapCenter = new Mathe.MapPoint(0);
         m_mapBounds.getCenter(mapCenter);
         double minScale = minSize / d;
         double newNewScale;
         if (minScale <= m_maxScale)
            newNewScale = Mathe.Clamp(newScale, minScale, m_maxScale);
         else
            newNewScale = minScale;
         double newX = Mathe.Clamp(newCenter.x, mapCenter.x - r, mapCenter.x + r);
         double newY = Mathe.Clamp(newCenter.y, mapCenter.y - r, mapCenter.y + r);
         if(newX != newCenter.x || newY != newCenter.y || newNewScale != newScale) {
            setAnimation(newX, newY, newNewScale, newRotation);
            return;
         }
      }

      setMatrixParams(newCenter, newScale, newRotation);
   }

   /**
    * Returns -1 when either slot is empty.
    */
   private float calcDist() {
      if (m_pointerPos[0] == null || m_pointerPos[1] == null)
         return -1;
      float x = m_pointerPos[1].x - m_pointerPos[0].x;
      float y = m_pointerPos[1].y - m_pointerPos[0].y;
      return (float) Math.sqrt(x * x + y * y);
   }

   /**
    * Returns -10 when either slot is empty, a value outside the range of atan2, which onTouchEvent
    * rejects with its -5 tests.
    */
   private double calcAngle() {
      if (m_pointerPos[0] == null || m_pointerPos[1] == null)
         return -10;
      float x = m_pointerPos[1].x - m_pointerPos[0].x;
      float y = m_pointerPos[1].y - m_pointerPos[0].y;
      return Math.atan2(y, x);
   }

   /**
    * Averages the tracked pointers, so with one finger it is that finger and with two their
    * midpoint; false when none is tracked.
    */
   private boolean calcMoveCenter(PointF ret) {
      int n = 0;
      float x = 0, y = 0;
      for (int i = 0; i < 2; ++i) {
         if (m_pointerPos[i] != null) {
            ++n;
            x += m_pointerPos[i].x;
            y += m_pointerPos[i].y;
         }
      }
      if (n == 0)
         return false;
      x /= n;
      y /= n;
      ret.set(x, y);
      return true;
   }

   /**
    * Order: gesture scale and rotation, then pan, then animation limit; the shared buffer is
    * overwritten on every call.
    */
   private Matrix getResultingMatrix() {
      m_resultingMatrix.set(m_rotScale);
      m_resultingMatrix.postTranslate(m_translation.x, m_translation.y);
      m_resultingMatrix.postConcat(m_limit);
      return m_resultingMatrix;
   }

   // IMPL
   private LimitUpdate m_limitUpdate;

   /**
    * Difference between a, as adjusted by Mathe.NearestAngle relative to b, and b.
    */
   static double DeltaAngle_(double a, double b) {
      double a1 = Mathe.NearestAngle(a, b);
      return a1 - b;
   }

   /**
    * Applies the live transform to existing views without redrawing anything. The marker and arrow
    * views must be updated before the postTranslate below, which changes the shared resm.
    */
   private void updateAll() { // set new image matrix
      int w = getWidth(), h = getHeight();
      int ww = Ext_(w);
      int hh = Ext_(h);

      Matrix resm = getResultingMatrix();
      for (MyAnnotationView iv : m_visibleAnnotations)
         iv.update(resm);
      for (List<MyArrowView> list : m_viewsForArrows.values())
         for (MyArrowView view : list)
            view.update(resm);

      Matrix A = new Matrix();
      PointF b = new PointF();
      Mathe.Split(resm, A, b);
      // ksi is where the screen origin falls inside the extended bitmap. Translating by ksi minus
      // A·ksi makes each bitmap pixel q appear where resm sends its unmoved screen position q -
      // ksi.
      PointF ksi = new PointF((ww - w) * 0.5f, (hh - h) * 0.5f);
      Mathe.Transform(A, ksi, b);
      resm.postTranslate(ksi.x - b.x, ksi.y - b.y);

      for (Ov ov : m_ovs)
         ov.m_overlayView.setImageMatrix(resm);
   }

   // IMPL
   public void setArrowParams(int width, int height, int color, float stepDelta, float step) {
      m_arrowWidth = width;
      m_arrowHeight = height;
      m_arrowColor = color;
      m_arrowStep0Delta = stepDelta;
      m_arrowStep = step;
      // Clearing the bitmap makes the next redrawArrows rebuild it with the new size and color; no
      // redraw is requested here.
      m_arrowBitmap = null;
   }

   // IMPL
   public void setCalloutFontSize(float titleSize, float subtitleSize) {
      m_calloutTitleFontSize = titleSize;
      m_calloutSubtitleFontSize = subtitleSize;
   }

   // IMPL
   public void selectAnnotation(Marker mi) {
      // Has no effect when the marker has no view, e.g. when it lies off screen.
      MyAnnotationView imv = m_viewsForAnnotations.get(mi);
      if (imv != null)
         makeCalloutedAnnotation(mi, imv);
   }

   // IMPL
   public void deselectAnnotation(Marker mi) {
      if (mi == null || mi != m_calloutedAnnotation)
         return;
      deselectAnnotationFull();
   }

   // IMPL
   private void dropSorted() {
      // Every z-order or list change goes through here, so the marker list is re-sorted before the
      // next redraw or hit test.
      m_sortedAnnotations = false;
      if (m_onMarkersUpdatedListener != null)
         m_onMarkersUpdatedListener.onMarkersUpdated();
   }

   /**
    * The listener may supply the callout view; otherwise a bitmap callout is built only when the
    * title is non-empty and the title font size is positive. The view must already carry
    * RelativeLayout.LayoutParams; a negative width or height, as with the MATCH_PARENT and
    * WRAP_CONTENT constants, is replaced by an unspecified measure.
    */
   private void makeCalloutedAnnotation(Marker mi, MyAnnotationView imv) {
      if (mi == m_calloutedAnnotation)
         return;

      deselectAnnotation();

      IMarker ima = new MarkerMyMarker(mi);

      if (m_calloutListener != null) {
         m_calloutView = m_calloutListener.createCalloutView(getContext(), ima);
      }

      if (m_calloutView == null &&
               mi.m_title != null && !mi.m_title.isEmpty() && m_calloutTitleFontSize > 0) {
         Bitmap bm = Utils.CreateBitmapForText(mi.m_title,
                                               m_calloutTitleFontSize, Color.BLACK,
                                               mi.m_subtitle,
                                               m_calloutSubtitleFontSize,
                                               0, 0, 0,
                                               null);
         m_calloutView = new CalloutView(getContext(), bm);
         m_calloutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (m_calloutListener != null && m_calloutedAnnotation != null)
                  m_calloutListener.onCalloutClick(new MarkerMyMarker(m_calloutedAnnotation));
            }
         });
      }

      if (m_calloutView != null) {
         RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)m_calloutView.getLayoutParams();
         int w = llp.width;
         int h = llp.height;
         if (w < 0 || h < 0) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            m_calloutView.measure(spec, spec);
            if (w < 0)
               w = m_calloutView.getMeasuredWidth();
            if (h < 0)
               h = m_calloutView.getMeasuredHeight();
         }

         m_calloutedAnnotation = mi;
         m_calloutedAnnotation.deltaZIndex(s_deltaZIndex);
         dropSorted();
         imv.addView(m_calloutView);

         // The callout is centered on the pin's callout point with its bottom there. If it would
         // start left of or above the view origin, the callout sits at 0 and the pin image and
         // anchor shift instead; e.g. calloutX 10 and width 100 give cLeft -40, so the image moves
         // right 40 and m_width2 grows by 40.
         float cLeft = mi.m_pinInfo.m_calloutX - w * 0.5f;
         float cTop = mi.m_pinInfo.m_calloutY - h;

         float zeroX = Math.min(cLeft, 0.f);
         float zeroY = Math.min(cTop, 0.f);

         llp.leftMargin = Math.round(cLeft - zeroX);
         llp.topMargin = Math.round(cTop - zeroY);
         m_calloutView.setLayoutParams(llp);

         View imageView = imv.getChildAt(0);
         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
         lp.leftMargin = Math.round(-zeroX);
         lp.topMargin = Math.round(-zeroY);
         imageView.setLayoutParams(lp);

         imv.m_width2 -= zeroX;
         imv.m_height2 -= zeroY;
         imv.update(getResultingMatrix());

         if (m_calloutListener != null)
            m_calloutListener.onSelectedMarker(ima);
      }
      // Runs even when no callout view was produced, in which case the previous selection has
      // still been removed.
      redrawAnnotations();
   }

   /**
    * Undoes the z-index raise, removes the callout, and restores the anchor and image margins to
    * the values redrawAnnotations uses for a new view. Returns true only if a marker was selected;
    * m_calloutView is cleared in both cases.
    */
   private boolean deselectAnnotation() {
      boolean ret = false;
      if (m_calloutedAnnotation != null) {
         IMarker ima = new MarkerMyMarker(m_calloutedAnnotation);
         m_calloutedAnnotation.deltaZIndex(-s_deltaZIndex);
         dropSorted();
         MyAnnotationView vo = m_viewsForAnnotations.get(m_calloutedAnnotation);
         if (vo != null) {
            vo.removeView(m_calloutView);
            Manager.PinInfo pinInfo = m_calloutedAnnotation.m_pinInfo;
            Bitmap bitmap = pinInfo.m_bitmap;
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            float bw2 = bw * 0.5f, bh2 = bh * 0.5f;
            float xOffset = pinInfo.m_xOffset;
            float yOffset = pinInfo.m_yOffset;

            vo.m_width2 = bw2 - xOffset;
            vo.m_height2 = bh2 - yOffset;

            View imageView = vo.getChildAt(0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            lp.topMargin = 0;
            lp.leftMargin = 0;
            imageView.setLayoutParams(lp);

            vo.update(getResultingMatrix());
         }

         m_calloutedAnnotation = null;
         ret = true;

         if (m_calloutListener != null) {
            m_calloutListener.onDeselectedMarker(ima);
         }
      }
      m_calloutView = null;
      return ret;
   }

   private void deselectAnnotationFull() {
      // Redraws only when a selection was actually removed.
      if (deselectAnnotation())
         redrawAnnotations();
   }

   // IMPL
   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      int action = ev.getActionMasked();
      switch (action) {
      case MotionEvent.ACTION_DOWN: {
         float x = ev.getX(), y = ev.getY();
         m_pointerPos[0] = new PointF(x, y);
         m_pressPos.set(x, y);
         m_havePressPos = true;
         m_handler.sendEmptyMessageDelayed(MSG_UPDATE_LONG_PRESS,
                                           ViewConfiguration.getLongPressTimeout());
         break;
      }
      case MotionEvent.ACTION_POINTER_DOWN:
         break;
      // Only slots 0 and 1 are tracked; here a slot is chosen by action index, while ACTION_MOVE
      // looks slots up by pointer id.
      case MotionEvent.ACTION_POINTER_UP:
         {
            int index = ev.getActionIndex();
            if (index < 2)
               m_pointerPos[index] = null;
         }
         break;
      case MotionEvent.ACTION_MOVE: {
         if (m_havePressPos) {
            Assert.assertEquals(ev.getPointerCount(), 1);
            if (ev.getPointerId(0) != 0)
               return true;
            m_pointerPos[0].set(ev.getX(0), ev.getY(0));
            // Beyond a Mathe.Dist2 value of 50 the press becomes a drag and the long press is
            // cancelled; smaller moves are ignored.
            if (Mathe.Dist2(m_pointerPos[0], m_pressPos) > 50) {
               m_handler.removeMessages(MSG_UPDATE_LONG_PRESS);
               m_havePressPos = false;
            } else
               return true;
         }

         int numPointers = ev.getPointerCount();
         boolean needUpdate = false;
         PointF oldCenter = new PointF();
         // The old midpoint is taken before positions update, so dx and dy are the midpoint's
         // movement, which accumulates into the pan.
         boolean haveOldCenter = calcMoveCenter(oldCenter);
         for (int i = 0; i < numPointers; ++i) {
            int index = ev.getPointerId(i);
            if (index < 2 && m_pointerPos[index] != null) {
               m_pointerPos[index].set(ev.getX(i), ev.getY(i));
               needUpdate = true;
            }
         }
         if (needUpdate) {
            if (haveOldCenter) {
               PointF center = new PointF();
               calcMoveCenter(center);
               float dx = center.x - oldCenter.x;
               float dy = center.y - oldCenter.y;
               m_translation.offset(dx, dy);
            }
            float dist = calcDist();
            // Below s_minDist, or with one finger where calcDist returns -1, the previous scale is
            // kept; e.g. origin 200 and current 300 give 1.5.
            if (dist >= s_minDist)
               m_lastScale = dist / m_distOrigin;
            double angle = calcAngle();
            // Both angles must be real, not the -10 marker, so a gesture that began with one
            // tracked slot never rotates.
            if (angle >= -5 && m_angleOrigin >= -5)
               m_lastAngle = DeltaAngle_(angle, m_angleOrigin);
            // Rebuilding from the snapshot makes scale and rotation relative to the gesture start
            // instead of compounding every move.
            m_rotScale.set(m_savedRotScale);
            m_rotScale.postScale(m_lastScale, m_lastScale, m_scaleOrigin.x, m_scaleOrigin.y);
            m_rotScale.postRotate((float) Math.toDegrees(m_lastAngle), m_scaleOrigin.x,
                                  m_scaleOrigin.y);
            updateAll();
            // Any pan or pinch switches user tracking off.
            setUserTrackingMode(0);
         }
         break;
      }

      case MotionEvent.ACTION_UP:
         m_handler.removeMessages(MSG_UPDATE_LONG_PRESS);
         // Scans from the end of the sorted list so the top marker wins. Negative insets grow
         // small hit rectangles to at least 25 dp; e.g. a 16-pixel pin at density 2 is inset by
         // -17 on each side, giving 50 pixels.
         if (m_havePressPos) {
            ensureAnnotationsSorted();
            float scale = getResources().getDisplayMetrics().density;
            float minSize = 25 * scale;
            RectF ar = new RectF();
            int i;
            for (i = m_annotations.size() - 1; i >= 0; --i) {
               Marker mi = m_annotations.get(i);
               MyAnnotationView imv = m_viewsForAnnotations.get(mi);
               if (imv == null || imv.getVisibility() != VISIBLE)
                  continue;
               GetAnnotationRect(mi, imv, ar);
               ar.inset(Math.min((ar.width() - minSize) * 0.5f, 0),
                        Math.min((ar.height() - minSize) * 0.5f, 0));
               if (ar.contains(m_pressPos.x, m_pressPos.y)) {
                  makeCalloutedAnnotation(mi, imv);
                  break;
               }
            }
            // The short-click listener below is called whether or not a marker was hit.
            if (i == -1) // nothing found
               deselectAnnotationFull();
            if (m_onShortClickListener != null) {
               Mathe.MapPoint wp = new Mathe.MapPoint(0);
               if (screen2World(m_pressPos, wp, null))
                  m_onShortClickListener.onShortClick(wp);
            }
         } else {
            recalc(true);
         }
         m_pointerPos[0] = null;
         m_pointerPos[1] = null;
         break;

      default:
         break;
      }

      // Cancels any pending press, fills the slot, snapshots m_rotScale and sets the pivot,
      // distance and angle origins; with one slot filled the distance floors to s_minDist and the
      // angle origin stays -10.
      if (action == MotionEvent.ACTION_POINTER_DOWN) {
         m_handler.removeMessages(MSG_UPDATE_LONG_PRESS);
         m_havePressPos = false;
         int index = ev.getActionIndex();
         if (index < 2) {
            m_pointerPos[index] = new PointF(ev.getX(index), ev.getY(index));
            m_savedRotScale.set(m_rotScale);
            calcMoveCenter(m_scaleOrigin);
            m_distOrigin = calcDist();
            m_angleOrigin = calcAngle();
            m_lastAngle = 0;
            m_lastScale = 1;
            m_distOrigin = Math.max(m_distOrigin, s_minDist);
         }
      }
      return true;
   }

   /**
    * Mode 1 animates to the last location keeping rotation, mode 2 also turns the map by the
    * negative bearing, and any other mode does nothing; scale is kept.
    */
   private void applyUserLocation() {
      if (m_userLocation == null)
         return;
      double newRotation = m_rotation;
      switch (m_userTrackingMode) {
      case 1: // follow
         break;
      case 2: // follow with bearing
         newRotation = -Math.toRadians(m_bearing);
         break;
      default:
         return;
      }

      setAnimation(m_userLocation.x, m_userLocation.y, m_scale, newRotation);
   }

   // IMPL
   final int getUserTrackingMode() {
      return m_userTrackingMode;
   }

   /**
    * Repeated calls with the same mode do nothing; entering a tracking mode immediately animates
    * to the last known location if there is one.
    */
   final void setUserTrackingMode(int mode) {
      if (m_userTrackingMode == mode)
         return;
      m_userTrackingMode = mode;
      applyUserLocation();
      if (m_onChangedUserTrackingModeListener != null)
         m_onChangedUserTrackingModeListener.onChangedUserTrackingMode(m_userTrackingMode);
   }

   /**
    * Each update starts a new 250 ms animation while a tracking mode is on; otherwise the location
    * is only stored.
    */
   final void onUserLocation(Manager.Location location, float bearing) {
      m_bearing = bearing;
      if (m_userLocation == null)
         m_userLocation = new Mathe.MapPoint(0);
      m_userLocation.set(location.m_coord3D.m_coordinate);
      applyUserLocation();
   }

   final void addEval() {
      Utils.AddEval_(this);
   }
}
