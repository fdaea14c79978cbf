/*
 * Adapts the Google Maps SDK to the IMap interface, so the rest of the library can drive a
 * GoogleMap with its own map-plane types. Camera calls and the click and long-press callbacks
 * convert between Mathe map points and Google LatLng values. The add methods convert shapes and
 * pins into Google polylines, polygons and markers, then wrap each one in a Google-backed
 * IPolyline, IPolygon or IMarker. Screen hit-testing and visibility work in two steps:
 * getReadyToCalcRect caches a map-to-screen matrix and the view size from the current camera.
 * getRect and both updateVisibility overloads then read those cached values, so the first call
 * must come before the others whenever the camera moves.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class MapImplGoogle implements IMap {
    /**
     * Screen density, passed to Mathe's zoom and scale conversions in setVisibleMapRect and
     * getReadyToCalcRect so that zoom levels match physical pixels.
     */
    private float m_density;
    private GoogleMap m_googleMap;
    private View m_view;

    public MapImplGoogle(GoogleMap gm, View view, float density){
        m_googleMap = gm;
        m_view = view;
        m_density = density;
    }

    @Override
    public final float getZoom(){
        return m_googleMap.getCameraPosition().zoom;
    }

    @Override
    public final boolean isOverlayMode(){
        return true;
    }

    /**
     * Wraps the position in one CameraUpdate; animated chooses animateCamera for a smooth
     * transition, otherwise moveCamera jumps there at once.
     */
    private void setCP(CameraPosition cp, boolean animated){
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
        if (animated)
            m_googleMap.animateCamera(cu);
        else{
            m_googleMap.moveCamera(cu);
        }
    }

    @Override
    public final void setCameraPosition(IndoorCameraPosition icp, boolean animated){
        // Copies the library's camera fields one by one into a Google CameraPosition, with target,
        // zoom, tilt and bearing in the order its constructor expects.
        CameraPosition cp = new CameraPosition(new LatLng(icp.target.latitude, icp.target.longitude), icp.zoom, icp.tilt, icp.bearing);
        setCP(cp, animated);
    }

    @Override
    public final void setVisibleMapRect(Mathe.MapRect rect, boolean animated){
        Mathe.MapPoint center = new Mathe.MapPoint(0);
        rect.getCenter(center);
        Mathe.IndoorLatLng ill = Mathe.LatLngFromMapPoint(center);
        int vw = m_view.getWidth();
        int vh = m_view.getHeight();
        // Fits the longer side of the rect into the shorter side of the view, e.g. a 1080x1920
        // view and a rect 540 wide and 300 high gives a scale of 1080/540 = 2.
        double scale = Math.min(vw, vh)/Math.max(rect.w, rect.h);
        // Taking half a zoom level off the computed zoom pulls the camera back a little, so the
        // rect keeps a margin instead of touching the view edges.
        float zoom = (float) Mathe.Scale2Zoom_(scale, m_density) - 0.5f;
        float bearing = m_googleMap.getCameraPosition().bearing;
        // Tilt is reset to 0, while the current bearing is kept so the map does not rotate while
        // fitting.
        CameraPosition cp = new CameraPosition(new LatLng(ill.latitude, ill.longitude), zoom, 0, bearing);
        setCP(cp, animated);
    }

    @Override
    public final IndoorCameraPosition getCameraPosition() {
        CameraPosition cp = m_googleMap.getCameraPosition();
        return new IndoorCameraPosition(new Mathe.IndoorLatLng(cp.target.latitude, cp.target.longitude), cp.zoom, cp.tilt, cp.bearing);
    }

    @Override
    public final void setOnCameraIdleListener(final OnCameraIdleListener listener){
        // Forwards Google's idle event unchanged; each call replaces any listener set before.
        m_googleMap.setOnCameraIdleListener( new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                listener.onCameraIdle();
            }
        });
    }

    @Override
    public final void setOnMarkersUpdatedListener(final OnMarkersUpdatedListener listener){
    }

    @Override
    public final void setOnLongPressListener(final OnLongPressListener listener){
        m_googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener(){
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A new MapPoint is built for each event, so a listener may keep the point it
                // receives.
                Mathe.MapPoint p= new Mathe.MapPoint(0);
                Mathe.MapPointFromLatLng(latLng.latitude, latLng.longitude, p);
                listener.onLongPress(p);
            }
        });
    }

    @Override
    public final void setOnShortClickListener(final OnShortClickListener listener){
        m_googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
            @Override
            public void onMapClick(LatLng latLng) {
                Mathe.MapPoint p= new Mathe.MapPoint(0);
                Mathe.MapPointFromLatLng(latLng.latitude, latLng.longitude, p);
                listener.onShortClick(p);
            }
        });
    }

    @Override
    public final void setCalloutListener(final CalloutListener listener){
        m_googleMap.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker maker) {
                // A fresh wrapper is created for every click, so it is a different object from the
                // one addMarker returned, though both share the same Google marker and tag.
                listener.onCalloutClick(new MarkerGoogleMarker(maker));
            }
        });
    }

    @Override
    public final void setOnChangedUserTrackingModeListener(OnChangedUserTrackingModeListener listener){
    }

    @Override
    public void setMyLocationEnabled(boolean enabled){
        try{
            // If the SDK throws SecurityException, for example when location permission is
            // missing, the exception is swallowed and the location layer is left as it was.
            m_googleMap.setMyLocationEnabled(enabled);
        }
        catch(SecurityException ignore){}
    }

    @Override
    public final void setUserTrackingMode(int mode){
    }

    @Override
    public final int getUserTrackingMode(){
        return 0;
    }

    @Override
    public final void onUserLocation(Manager.Location location, float bearing){
    }

    @Override
    public final void addEval(){
        // Only a ViewGroup can hold what Utils.AddEval_ adds; for any other view the call does
        // nothing.
        if (m_view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) m_view;
            Utils.AddEval_(vg);
        }
    }

    @Override
    public final IArrows addArrows(int zOrder, List<Mathe.MapPoint> points){
        return new ArrowsGoogleArrows();
    }

    @Override
    public final IPolyline addPolyline(IndoorPolylineOptions options, List<Mathe.MapPoint> points, Mathe.MapRect bounds, int layer){
        // One IndoorLatLng is reused as scratch for every point, while each point still gets its
        // own Google LatLng.
        Mathe.IndoorLatLng ll = new Mathe.IndoorLatLng(0);
        ArrayList<LatLng> coords = new ArrayList<LatLng>(points.size());
        for (Mathe.MapPoint p: points){
            Mathe.LatLngFromMapPoint(p, ll);
            coords.add(new LatLng(ll.latitude, ll.longitude));
        }
        PolylineOptions options1 = new PolylineOptions();
        // The layer is folded into the z-index in steps of 1000, e.g. m_zIndex 3 on layer 2 gives
        // 2003, so every polyline in a higher layer draws above a lower one as long as m_zIndex
        // stays under 1000.
        options1.zIndex(options.m_zIndex + layer*1000).color(options.m_color).width(options.m_width);
        if (options.m_pattern != null){
            List<PatternItem> pat = new ArrayList<PatternItem>();
            boolean gap = false;
            // Pattern entries alternate dash and gap, starting with a dash: {10, 5, 2} becomes
            // Dash(10), Gap(5), Dash(2).
            for (float p: options.m_pattern){
                if (gap)
                    pat.add(new Gap(p));
                else
                    pat.add(new Dash(p));
                if (!gap)
                    gap = true;
                else
                    gap = false;
            }
            options1.pattern(pat);
        }
        options1.addAll(coords);
        Mathe.MapPoint center = null;
        double theRadius = 0;
        // With no bounds the center stays null and the radius 0, and updateVisibility then never
        // changes this polyline's visibility on screen grounds.
        if (bounds != null) {
            center = new Mathe.MapPoint(0);
            bounds.getCenter(center);
            // The radius runs from the rect's center to its (x, y) corner, giving a circle that
            // holds the whole rect; updateVisibility uses it for a cheap on-screen test.
            theRadius = Math.sqrt(Mathe.Dist2(center, bounds.x, bounds.y));
        }
        return new PolylineGooglePolyline(m_googleMap.addPolyline(options1), center, theRadius);
    }

    @Override
    public final IPolygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> rings) {
        // An empty ring list adds nothing to the map and returns null, so callers must handle a
        // null IPolygon.
        int n = rings.size();
        PolygonGooglePolygon polygon;
        if (n == 0)
            polygon = null;
        else {
            Utils.MyLineString r0 = rings.get(0);
            List<Mathe.MapPoint> points0 = r0.m_points;
            Mathe.IndoorLatLng ll = new Mathe.IndoorLatLng(0);
            ArrayList<LatLng> coords = new ArrayList<LatLng>(points0.size());
            for (Mathe.MapPoint p : points0) {
                Mathe.LatLngFromMapPoint(p, ll);
                coords.add(new LatLng(ll.latitude, ll.longitude));
            }
            PolygonOptions options1 = new PolygonOptions();
            // Unlike addPolyline, the z-index is used as given, with no layer offset.
            options1.zIndex(options.m_zIndex).strokeColor(options.m_strokeColor).fillColor(options.m_fillColor).strokeWidth(options.m_strokeWidth);
            options1.addAll(coords);
            // Ring 0 is the outer boundary; every later ring is cut out of it as a hole.
            for (int i=1; i<n; i++){
                List<Mathe.MapPoint> pointsi = rings.get(i).m_points;
                ArrayList<LatLng> hole = new ArrayList<LatLng>(pointsi.size());
                for (Mathe.MapPoint point: pointsi){
                    Mathe.LatLngFromMapPoint(point, ll);
                    hole.add(new LatLng(ll.latitude, ll.longitude));
                }
                options1.addHole(hole);
            }
            Mathe.MapPoint center = new Mathe.MapPoint(0);
            // The bounding circle comes from the outer ring's bounds only, which is enough because
            // the holes lie inside it.
            r0.m_bounds.getCenter(center);
            double theRadius = Math.sqrt(Mathe.Dist2(center, r0.m_bounds.x, r0.m_bounds.y));
            polygon = new PolygonGooglePolygon(m_googleMap.addPolygon(options1), center, theRadius);
        }
        return polygon;
    }

    @Override
    public final IMarker addMarker(int zOrder, Manager.Location location, Manager.PinInfo pinInfo, String title, String subtitle, boolean alwaysVisible, float minZoomLevel, float maxZoomLevel, boolean immediately, int type){
        MarkerOptions markerOptions = new MarkerOptions();
        Mathe.IndoorLatLng ll = Mathe.LatLngFromMapPoint(location.m_coord3D.m_coordinate);
        Bitmap bm = pinInfo.m_bitmap;
        int bw = bm.getWidth();
        int bh = bm.getHeight();
        // Google anchors are fractions of the bitmap size, with 0.5 meaning centered; the pin's
        // pixel offsets are divided by the bitmap width and height to shift the anchor away from
        // the center.
        float ax = 0.5f - pinInfo.m_xOffset/bw;
        float ay = 0.5f - pinInfo.m_yOffset/bh;
        float iax = pinInfo.m_calloutX/bw;
        float iay = pinInfo.m_calloutY/bh;
        markerOptions.position(new LatLng(ll.latitude, ll.longitude)).icon(BitmapDescriptorFactory.fromBitmap(bm)).title(title).snippet((subtitle == null || subtitle.isEmpty()) ? null : subtitle).anchor(ax, ay).infoWindowAnchor(iax, iay);
        com.google.android.gms.maps.model.Marker m = m_googleMap.addMarker(markerOptions);
        // The tag keeps the location, type, zoom range, visibility flag, half the bitmap size and
        // the pixel offsets; getRect and MarkerGoogleMarker read them back later.
        m.setTag(new IMarker.MyAnnotationObj(location, type, minZoomLevel, maxZoomLevel, alwaysVisible, bw*0.5f, bh*0.5f, pinInfo.m_xOffset, pinInfo.m_yOffset));
        return new MarkerGoogleMarker(m);
    }

    @Override
    public void selectMarker(IMarker marker){
        // Only markers made by this class work here; any other IMarker type throws
        // ClassCastException at this cast.
        MarkerGoogleMarker mm = (MarkerGoogleMarker) marker;
        mm.m_marker.showInfoWindow();
    }

    @Override
    public void deselectMarker(IMarker marker){
        MarkerGoogleMarker mm = (MarkerGoogleMarker) marker;
        mm.m_marker.hideInfoWindow();
    }

    @Override
    public final void setMapBounds(Mathe.MapRect rect){
    }

    @Override
    public final boolean getRect(IMarker marker, RectF rect){
        // Needs m_preparedMatrix, so getReadyToCalcRect must have run for the current camera.
        IMarker.MyAnnotationObj aobj = marker.getAnnotationObject();
        Mathe.MapPoint coord = aobj.m_location.m_coord3D.m_coordinate;
        m_preparedMatrix.transformF(coord, m_cachedScreenPos);
        rect.left = m_cachedScreenPos.x - aobj.m_width2 + aobj.m_offsetX;
        rect.right = m_cachedScreenPos.x + aobj.m_width2 + aobj.m_offsetX;
        rect.top = m_cachedScreenPos.y - aobj.m_height2 + aobj.m_offsetY;
        rect.bottom = m_cachedScreenPos.y + aobj.m_height2 + aobj.m_offsetY;
        int w = m_view.getWidth();
        int h = m_view.getHeight();
        // True if the marker rect overlaps the view at all; the strict comparisons count an edge
        // that just touches, e.g. left == width, as visible.
        return !(rect.left > w || rect.right < 0 || rect.top > h || rect.bottom < 0);
    }

    // Matrix(screen)
    private Mathe.MyMatrix m_preparedMatrix;

    @Override
    public final void getReadyToCalcRect()
    {
        // Builds the screen matrix from the camera's target, zoom and bearing; call again after
        // each camera change before getRect or updateVisibility.
        CameraPosition cp = m_googleMap.getCameraPosition();
        int w = m_view.getWidth();
        int h = m_view.getHeight();
        Mathe.MapPoint center = new Mathe.MapPoint(0);
        Mathe.MapPointFromLatLng(cp.target.latitude, cp.target.longitude, center);
        double scale = Mathe.Zoom2Scale_(cp.zoom, m_density);
        // Bearing is negated and turned into radians so the matrix rotates map points against the
        // camera's turn.
        m_preparedMatrix = Mathe.PrepareMatrix(w, h, center, scale, -Math.toRadians(cp.bearing));
        // Only right and bottom are set; left and top stay 0 from the field's initial value, so
        // the display rect always spans the whole view.
        m_cachedDisplayRect.right = w;
        m_cachedDisplayRect.bottom = h;
    }

    @Override
    public void updateVisibility(IPolygon polygon, boolean visibleByZ) // 回転OK
    {
        PolygonGooglePolygon pgp = (PolygonGooglePolygon) polygon;
        // Hidden by z-order means hidden, with no screen test.
        if (!visibleByZ)
            pgp.m_polygon.setVisible(false);
        else {
            int w = m_view.getWidth();
            int h = m_view.getHeight();

            // The bounding circle is projected to screen and turned into its enclosing square,
            // e.g. a center at (500, 300) with a screen radius of 50 gives the rect 450..550 by
            // 250..350.
            m_preparedMatrix.transformF(pgp.m_center, m_cachedScreenPos);
            float rF = m_preparedMatrix.transformRadiusF(pgp.m_radius);
            m_cachedScreenRect.left = m_cachedScreenPos.x - rF;
            m_cachedScreenRect.right = m_cachedScreenPos.x + rF;
            m_cachedScreenRect.top = m_cachedScreenPos.y - rF;
            m_cachedScreenRect.bottom = m_cachedScreenPos.y + rF;
            // RectF.intersects(a, b) is the static overlap test; it leaves both rects unchanged.
            boolean isVisible = m_cachedScreenRect.intersects(m_cachedScreenRect, m_cachedDisplayRect);
            pgp.m_polygon.setVisible(isVisible);
        }
    }


    @Override
    public void updateVisibility(IPolyline polyline, boolean visibleByZ) // 回転OK
    {
        PolylineGooglePolyline pgp = (PolylineGooglePolyline) polyline;
        if (!visibleByZ)
            pgp.m_polyline.setVisible(false);
        else if (pgp.m_center == null)
            ;
        else {
            int w = m_view.getWidth();
            int h = m_view.getHeight();

            m_preparedMatrix.transformF(pgp.m_center, m_cachedScreenPos);
            float rF = m_preparedMatrix.transformRadiusF(pgp.m_radius);
            m_cachedScreenRect.left = m_cachedScreenPos.x - rF;
            m_cachedScreenRect.right = m_cachedScreenPos.x + rF;
            m_cachedScreenRect.top = m_cachedScreenPos.y - rF;
            m_cachedScreenRect.bottom = m_cachedScreenPos.y + rF;
            boolean isVisible = m_cachedScreenRect.intersects(m_cachedScreenRect, m_cachedDisplayRect);
            pgp.m_polyline.setVisible(isVisible);
        }
    }

    /**
     * Scratch objects reused across calls to avoid allocating on every hit test; each result is
     * valid only until the next call.
     */
    private Mathe.IndoorLatLng m_bufIndoorLatLng = new Mathe.IndoorLatLng(0);
    private PointF m_cachedScreenPos = new PointF();
    private RectF m_cachedScreenRect = new RectF();
    /**
     * Sized by getReadyToCalcRect; until then it is zero-sized and no shape passes the visibility
     * test.
     */
    private RectF m_cachedDisplayRect = new RectF(0, 0, 0, 0);



}
