/*
 * Loads an indoor venue from a folder of layer files, either GeoJSON or a versioned binary form,
 * and draws one level (ordinal) at a time on an IMap. initializeAsync parses every file into
 * MyFeatureObject entries whose list positions serve as feature indices everywhere else, grouped
 * per ordinal in descending z-index order. showOrdinal tears down and redraws the polygons,
 * polylines, icon and label markers, marks and routes for the chosen level. Camera-idle callbacks
 * then show or hide them by zoom band and label overlap. Search, feature hit tests and route
 * calculation all read the same feature tables, so initialization must finish before they are
 * used.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager {
    /**
     * Sentinel ordinal for "no level shown". initialize resets m_ordinal to it, and showOrdinal
     * with this value removes every overlay and draws nothing.
     */
    public final static int kPC_IndoorMapInvalidLevel = -100000;
    /**
     * Marks whose zOrder is at or above this value are created always-visible, so
     * updateAnnotationsVisibility never hides them for overlapping other markers. setUserLocation
     * creates the user mark with exactly this value.
     */
    public final static int kIgnoreIntersectionsZIndex = 1000;

    /**
     * Key of the user-location entry in m_marks, kept apart from caller-chosen mark ids.
     */
    private final static String s_userLocationId = "__pc_user_location_";
    /**
     * Sentinel feature index. getTitleForFeatureIndex turns it into the "leave the building"
     * title, and CalcRouteTask gives it to the end of the indoor leg when a route leaves the
     * venue.
     */
    private final static int s_goOutdoorMarker = -22;
    /**
     * A gjbin file whose leading int differs from this is closed without reading any features.
     */
    private final static int s_binVersion = 1;
    /**
     * Marker kinds kept in the annotation object's m_type. Mark pins use s_thisIsNone, feature
     * icons use s_thisIsIcon and feature labels use s_thisIsLabel. getMarker and setZoomLevels
     * filter on these kinds.
     */
    static final int s_thisIsNone = 0;
    static final int s_thisIsIcon = 1;
    static final int s_thisIsLabel = 2;

    /**
     * Ordinal currently drawn. MarkObject.update and RouteObject.update compare against it to
     * decide what to draw.
     */
    private int m_ordinal = kPC_IndoorMapInvalidLevel;
    private AbstractFolder m_folder;
    /**
     * Layer name to the property keys whose values give a feature's title (index 0) and subtitle
     * (index 1), read through GetT_.
     */
    private Map<String, String[]> m_titleFieldsForMapLayer;
    /**
     * Venue outline, used for map bounds and inside-venue tests. It is set by the Venue layer file
     * and stays null when no such file is loaded.
     */
    private MyGeometry m_venueGeometry;
    private Navigation m_navigation;
    private GoogleNavigation m_googleNavigation;
    /**
     * Venue entry point used as the hand-over between outdoor and indoor legs in CalcRouteTask. It
     * is null when the Venue file has no POI data.
     */
    private Location m_venuePOI;
    /**
     * Passed to the Navigation constructor by loadNav. setNavIndex refuses to change it while a
     * route task is running.
     */
    private int m_navIndex;
    private IMap.OnChangedUserTrackingModeListener m_userOnChangedUserTrackingModeListener;

    // all features, in the order of appearance
    private ArrayList<MyFeatureObject> m_featureObjects;
    /**
     * Route point id to the features linked to it, filled by MakeLink_.
     * instructionForOrdinalAndWaypoint reads it back.
     */
    private Map<Integer, List<MyFeatureObject>> m_featuresAtRoutePoints;
    /**
     * For each ordinal, feature indices kept sorted by descending z-index. featuresAt
     * relies on this order, so the first hit is the topmost feature.
     */
    private SparseArray<List<Integer>> m_featureIdsForOrdinals; // z-index descending
    /**
     * Per ordinal, indices of "Zones" layer features in insertion order, not sorted. These indices
     * also appear in m_featureIdsForOrdinals.
     */
    private SparseArray<List<Integer>> m_zoneIdsForOrdinals;
    private List<MyCategoryKeywords> m_categoryKeywords;

    /**
     * Every marker currently on the map for the shown level: feature icons, feature labels and
     * mark pins. Its order decides which marker wins an overlap in updateAnnotationsVisibility.
     */
    private List<IMarker> m_markers;
    private List<PolygonNZ> m_onMapPolygons;
    private List<PolylineNZ> m_onMapPolylines;
    /**
     * Cleared only by the map's markers-updated callback. The next visibility pass then re-sorts
     * m_markers before using its order.
     */
    private boolean m_sortedMarkers = true;

    // all feature names
    private Map<String, List<Integer>> m_featureNames = new HashMap<>();
    // all location marks
    private Map<String, MarkObject> m_marks = new HashMap<>();
    // all routes
    private Map<String, RouteObject> m_routes = new HashMap<>();
    /**
     * Last location given to setUserLocation. The tracking-mode listener uses its ordinal to
     * switch levels.
     */
    private Location m_userLocation;
    private IMap m_map;
    /**
     * True from calcRoute until CalcRouteTask.onPostExecute. It blocks a second calcRoute and
     * blocks setNavIndex.
     */
    private boolean m_hasTask;

    /**
     * Callbacks for styling, instructions and events. Rendering paths check it for null, but the
     * instruction methods and CalcRouteTask call it directly, so it must be set before those run.
     */
    public Delegate m_delegate;

    /**
     * Gathers the layer and properties of each feature linked to the route point and asks the
     * delegate for the text. A route point with no linked features makes the delegate receive null
     * instead of an empty list.
     */
    String instructionForOrdinalAndWaypoint(int ordinal, int waypointIndex) {
        List<FeatureParams> arr;
        String instruction;
        List<MyFeatureObject> farr = m_featuresAtRoutePoints.get(waypointIndex);
        if (farr == null)
            instruction = m_delegate.getInstruction(null, ordinal);
        else {
            arr = new ArrayList<>(farr.size());
            for (MyFeatureObject fobj : farr) {
                arr.add(new FeatureParams(fobj.m_mapLayer, fobj.m_theProps));
            }
            instruction = m_delegate.getInstruction(arr, ordinal);
        }
        return instruction;
    }

    /**
     * Same request for a single feature. Any index outside the list, including negative sentinels
     * such as s_goOutdoorMarker, sends a null list to the delegate.
     */
    String instructionForOrdinalAndFeatureIndex(int ordinal, int featureIndex) {
        int n = m_featureObjects.size();
        List<FeatureParams> arr = null;
        if (featureIndex >= 0 && featureIndex < n) {
            MyFeatureObject fobj = m_featureObjects.get(featureIndex);
            FeatureParams p = new FeatureParams(fobj.m_mapLayer, fobj.m_theProps);
            // Arrays.asList gives a fixed-size one-element list, so the delegate must not add to
            // it.
            arr = Arrays.asList(p);
        }
        return m_delegate.getInstruction(arr, ordinal);
    }

    /**
     * Attaches a route-point set to a feature and indexes the feature under each point id. A
     * feature may be linked only once (asserted). Features of one suite receive the same set
     * object. A null set leaves the feature unlinked and indexes nothing.
     */
    private static void MakeLink_(MyFeatureObject obj, Set<Integer> set, Map<Integer, List<MyFeatureObject>> featuresAtRoutePoints) {
        assert obj.m_routePointsSet == null;
        obj.m_routePointsSet = set;
        if (set != null)
            for (Integer pi : set) {
                List<MyFeatureObject> arr = featuresAtRoutePoints.get(pi);
                if (arr != null)
                    arr.add(obj);
                else {
                    // A growable copy is needed because later features sharing this point append
                    // to the list.
                    List<MyFeatureObject> arr1 = new ArrayList<>(Arrays.asList(obj));
                    featuresAtRoutePoints.put(pi, arr1);
                }
            }
    }

    /**
     * Splits a 3D path into runs of consecutive points that lie on the given ordinal. Example:
     * ordinals [1,1,2,1] for ordinal 1 give [[p0,p1],[p3]]. A path that never touches the level
     * gives an empty list.
     */
    private static List<List<Mathe.MapPoint>> GetPathFor(List<Coordinate3D> path, int ordinal) {
        ArrayList<List<Mathe.MapPoint>> al = new ArrayList<>();
        List<Mathe.MapPoint> curList = null;
        for (Coordinate3D c : path) {
            boolean isOk = (c.m_ordinal == ordinal);
            if (isOk) {
                if (curList == null) {
                    curList = new ArrayList<>();
                    al.add(curList);
                }
                curList.add(c.m_coordinate);
            } else {
                // Leaving the level ends the current run, so the next matching point opens a new
                // list rather than bridging the gap.
                curList = null;
            }
        }
        return al;
    }

    public final int getOrdinal() {
        return m_ordinal;
    }

    /**
     * Linear scan of m_markers that returns the first marker whose annotation has this feature
     * index and kind. It returns null when the feature has no icon or label on the shown level.
     */
    public IMarker getMarker(int featureIndex, boolean isIcon) {
        int desiredType = isIcon ? s_thisIsIcon : s_thisIsLabel;
        for (IMarker marker : m_markers) {
            IMarker.MyAnnotationObj obj = marker.getAnnotationObject();
            if (obj.m_location.m_featureIndex == featureIndex && obj.m_type == desiredType) {
                return marker;
            }
        }
        return null;
    }

    // orders feature indices by descending z-index
    private class MyComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer i1, Integer i2) {
            MyFeatureObject o1 = m_featureObjects.get(i1);
            MyFeatureObject o2 = m_featureObjects.get(i2);
            // Reversed subtraction sorts higher z first. For z-indices 5 and 2, compare(2-feature,
            // 5-feature) returns 3, so the z 5 feature comes first.
            return o2.m_zIndex - o1.m_zIndex;
        }
    }

    /**
     * Sorting runs only when onMarkersUpdated has cleared the flag. Markers added by
     * createOverlays or MarkObject do not clear it themselves.
     */
    private void ensureMarkersSorted() {
        if (!m_sortedMarkers) {
            Collections.sort(m_markers, IMarker.IMarkerComparator);
            m_sortedMarkers = true;
        }
    }

    /**
     * Fills titles[0] and titles[1], so the array needs at least two slots. s_goOutdoorMarker and
     * out-of-range indices get fixed texts. Real features read their layer's title fields.
     */
    private void getTitleForFeatureIndex(int featureIndex, String[] titles) {
        if (featureIndex == s_goOutdoorMarker) {
            titles[0] = "leave the building";
            titles[1] = null;
        } else if (featureIndex >= m_featureObjects.size() || featureIndex < 0) {
            // Covers -1 from a long press on empty floor and any other index with no feature
            // behind it.
            titles[0] = "Dropped pin";
            titles[1] = null;
        } else {
            MyFeatureObject fobj = m_featureObjects.get(featureIndex);
            // tt is null for layers without configured title fields, and GetT_ then yields null
            // for both slots.
            String[] tt = m_titleFieldsForMapLayer.get(fobj.m_mapLayer);
            Map<String, String> props = fobj.m_theProps;
            titles[0] = GetT_(props, tt, 0);
            titles[1] = GetT_(props, tt, 1);
        }
    }

    /**
     * An explicit place name wins over any feature title; the subtitle is then cleared.
     */
    public void getTitleForLocation(Location location, String[] titles) {
        if (location.m_placeName != null) {
            titles[0] = location.m_placeName;
            titles[1] = null;
        } else {
            getTitleForFeatureIndex(location.m_featureIndex, titles);
        }
    }

    /**
     * Collects every "Zones" feature on the coordinate's level whose geometry contains the point.
     * Only polygon kinds can match. A level with no zones gives none.
     */
    private void zonesAt(Coordinate3D c3d, List<Integer> output, float zoomLevel) {
        List<Integer> level = m_zoneIdsForOrdinals.get(c3d.m_ordinal);
        if (level == null)
            return;
        for (Integer featureIndex : level) {
            MyFeatureObject fobj = m_featureObjects.get(featureIndex);
            // search passes -1 here, so containment is tested against the base geometry,
            // geometries[0], regardless of zoom.
            MyGeometry geo = fobj.getGeometry(zoomLevel);
            if (geo != null && geo.contains(c3d.m_coordinate))
                output.add(featureIndex);
        }
    }

    /**
     * Walks the level's indices in descending z-index. With a null output it returns the first,
     * topmost hit. With a list it appends every hit in that order and returns -1. An unknown
     * ordinal returns -1. Only polygon kinds can contain a point, so line and point features never
     * match.
     */
    public int featuresAt(Mathe.MapPoint coordinate, int ordinal, boolean onlySelectable, List<Integer> output, float zoomLevel) {
        List<Integer> level = m_featureIdsForOrdinals.get(ordinal);
        if (level == null)
            return -1;
        for (Integer featureIndex : level) {
            MyFeatureObject fobj = m_featureObjects.get(featureIndex);
            if (onlySelectable && !fobj.m_selectable)
                continue;
            MyGeometry geo = fobj.getGeometry(zoomLevel);
            if (geo == null || !geo.contains(coordinate))
                continue;
            // Stopping at the first hit is correct only because the level list is kept in
            // descending z order.
            if (output == null)
                return featureIndex;
            output.add(featureIndex);
        }
        return -1;
    }

    /**
     * Topmost selectable feature under the point, or -1 when none.
     */
    public int featureAt(Mathe.MapPoint coordinate, int ordinal, float zoomLevel) {
        return featuresAt(coordinate, ordinal, true, null, zoomLevel);
    }

    public final Mathe.MapRect getMapBounds() {
        // Returns an empty MapRect before a venue geometry exists, so callers always get a
        // rectangle.
        return (m_venueGeometry == null) ? new Mathe.MapRect() : m_venueGeometry.bounds();
    }

    /**
     * Splits at the last dot. "Rooms.geojson" gives ["Rooms","geojson"], "a.b.gjbin" gives
     * ["a.b","gjbin"], and a name without a dot gives [name, ""].
     */
    private static String[] SplitFilename_(String filename) {
        String[] arr = new String[2];
        int index = filename.lastIndexOf('.');
        if (index < 0) {
            arr[0] = filename;
            arr[1] = "";
        } else {
            arr[0] = filename.substring(0, index);
            arr[1] = filename.substring(index + 1);
        }
        return arr;
    }

    /**
     * Reads available() bytes into a buffer, closes the stream and parses the buffer as a UTF-8
     * JSON object. A null stream or an I/O or JSON error yields null; errors are logged.
     */
    private static JSONObject LoadDictionary_(InputStream inputStream) {
        JSONObject obj = null;
        if (inputStream != null) {
            try {
                int sizeOfJSONFile = inputStream.available();
                byte[] bytes = new byte[sizeOfJSONFile];
                inputStream.read(bytes);
                inputStream.close();
                String jsonString = new String(bytes, "UTF-8");
                obj = new JSONObject(jsonString);
            } catch (JSONException ex) {
                Utils.Log("Load dictionary JSON: " + ex.toString());
            } catch (IOException ex) {
                Utils.Log("Load dictionary: " + ex.toString());
            }
        }
        return obj;
    }

    /**
     * Same as LoadDictionary_, but the text must be a top-level JSON array.
     */
    private static JSONArray LoadArray_(InputStream inputStream) {
        JSONArray ar = null;
        if (inputStream != null) {
            try {
                int sizeOfJSONFile = inputStream.available();
                byte[] bytes = new byte[sizeOfJSONFile];
                inputStream.read(bytes);
                inputStream.close();
                String jsonString = new String(bytes, "UTF-8");
                ar = new JSONArray(jsonString);
            } catch (JSONException ex) {
                Utils.Log("Load dictionary JSON: " + ex.toString());
            } catch (IOException ex) {
                Utils.Log("Load dictionary: " + ex.toString());
            }
        }
        return ar;
    }

    private static JSONObject LoadDictionary_(AbstractFile file) {
        return LoadDictionary_(file.getInputStream());
    }

    private static JSONArray LoadArray_(AbstractFile file) {
        return LoadArray_(file.getInputStream());
    }

    /**
     * Returns the "features" array of a GeoJSON FeatureCollection. It is null when the file does
     * not parse or has no such array.
     */
    static JSONArray LoadLayer_(AbstractFile file) {
        JSONObject dict = LoadDictionary_(file);
        return (dict == null) ? null : dict.optJSONArray("features");
    }

    /**
     * Writes the centre of the feature's base geometry bounds and the feature's ordinal into ret.
     * ret is left untouched when the base geometry is null. The index must be a valid position in
     * m_featureObjects.
     */
    public void getFeatureCoordinate3D(int featureIndex, Coordinate3D ret) {
        MyFeatureObject fObj = m_featureObjects.get(featureIndex);
        Mathe.MapPoint coord = new Mathe.MapPoint(0);
        // getGeometry(-1) always returns geometries[0], so the centre does not depend on the
        // current zoom.
        MyGeometry geo = fObj.getGeometry(-1);
        if (geo == null)
            return;
        geo.m_bounds.getCenter(coord);
        int ordinal = fObj.m_ordinal;
        ret.set(coord, ordinal);
    }

    /**
     * Ordinals that have features, in ascending order, or null before initialization. Example:
     * keys 2, -1, 0 give [-1, 0, 2].
     */
    public List<Integer> getLevelOrdinals() {
        List<Integer> keysList;
        if (m_featureIdsForOrdinals == null)
            keysList = null;
        else {
            int n = m_featureIdsForOrdinals.size();
            keysList = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                int key = m_featureIdsForOrdinals.keyAt(i);
                keysList.add(key);
            }
            Collections.sort(keysList);
        }
        return keysList;
    }

    /**
     * Adds one polygon and records it with its zoom band so the visibility passes can show or hide
     * it. A delegate may suppress the polygon by returning null options. Without a delegate a
     * 2-pixel black outline with no fill is used. The feature's own zIndex always overrides the
     * z-index in the options.
     */
    private void renderPolygon(MyPolygon polygon, String mapLayer, Map<String, String> props, int zIndex, float zFrom, float zTo) {
        IndoorPolygonOptions polygonOptions;
        if (m_delegate != null) {
            polygonOptions = m_delegate.getPolygonOptions(mapLayer, props);
            if (polygonOptions == null)
                return;
        } else
            polygonOptions = new IndoorPolygonOptions().zIndex(0).fillColor(0).strokeColor(0xFF000000).strokeWidth(2);
        polygonOptions.zIndex(zIndex);
        List<Utils.MyLineString> rings = polygon.m_rings;
        int n = rings.size();
        Assert.assertTrue(n > 0);
        IPolygon poly = m_map.addPolygon(polygonOptions, rings);
        m_onMapPolygons.add(new PolygonNZ(poly, zFrom, zTo));
    }

    /**
     * Registers map callbacks that read and change this manager's state. From here on, camera,
     * press and tracking events reach the manager.
     */
    public Manager(IMap map) {
        m_map = map;
        m_map.setOnChangedUserTrackingModeListener(new IMap.OnChangedUserTrackingModeListener() {
            @Override
            public void onChangedUserTrackingMode(int userTrackingMode) {
                // When tracking turns on (any non-zero mode) and a user location is known, the
                // user's level is shown. needPause is false so this does not set tracking mode
                // back to 0.
                if (m_userLocation != null && userTrackingMode != 0)
                    showOrdinal(m_userLocation.m_coord3D.m_ordinal, false);
                if (m_userOnChangedUserTrackingModeListener != null)
                    m_userOnChangedUserTrackingModeListener.onChangedUserTrackingMode(userTrackingMode);
            }
        });
        m_map.setOnMarkersUpdatedListener(new IMap.OnMarkersUpdatedListener() {
            @Override
            public void onMarkersUpdated() {
                // Any marker change invalidates the sort order that updateAnnotationsVisibility
                // relies on.
                m_sortedMarkers = false;
            }
        });
        m_map.setOnCameraIdleListener(new IMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Called before the visibility passes, which read marker rectangles through
                // m_map.getRect.
                m_map.getReadyToCalcRect();
                float zoomLevel = m_map.getZoom();
                // Overlap hiding runs on camera idle only in overlay mode. Shape visibility is
                // updated on every idle.
                if (m_map.isOverlayMode())
                    updateAnnotationsVisibility(zoomLevel);
                updatePolygonsVisibility(zoomLevel);
                updatePolylinesVisibility(zoomLevel);
            }

            @Override
            public void onAnnotationsRedrawn() {
                m_map.getReadyToCalcRect();
                float zoomLevel = m_map.getZoom();
                updateAnnotationsVisibility(zoomLevel);
            }
        });
        m_map.setOnLongPressListener(new IMap.OnLongPressListener() {
            @Override
            public void onLongPress(Mathe.MapPoint coordinate) {
                if (m_delegate != null) {
                    // Resolves the topmost selectable feature on the shown level. A -1 result
                    // gives a Location that keeps the pressed coordinate instead.
                    int featureIndex = featureAt(coordinate, m_ordinal, m_map.getZoom());
                    Location location = new Location(Manager.this, featureIndex, new Coordinate3D(coordinate, m_ordinal), null, null);
                    m_delegate.onLongPress(location);
                }
            }
        });
        m_map.setOnShortClickListener(new IMap.OnShortClickListener() {
            @Override
            public void onShortClick(Mathe.MapPoint coordinate) {
                if (m_delegate != null)
                    m_delegate.onShortClick(coordinate);
            }
        });
    }

    /**
     * Point of interest handed between the manager, its delegate and callers. It is either a
     * feature reference whose coordinate is the feature centre, or a bare coordinate, with an
     * optional place id and name. Being Parcelable, it can travel in Android Bundles and Intents.
     */
    public static class Location implements Parcelable {
        public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel source) {
                return new Location(source);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        /**
         * Preferred display title; when set, getTitleForLocation ignores the feature index.
         */
        public String m_placeName;
        public String m_placeId;
        public Coordinate3D m_coord3D;
        /**
         * Index into m_featureObjects, or a negative value for a bare coordinate or
         * s_goOutdoorMarker.
         */
        public int m_featureIndex;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Location(Parcel) constructor: name, id, x, y,
            // ordinal, feature index. m_coord3D must be non-null.
            dest.writeString(m_placeName);
            dest.writeString(m_placeId);
            dest.writeDouble(m_coord3D.m_coordinate.x);
            dest.writeDouble(m_coord3D.m_coordinate.y);
            dest.writeInt(m_coord3D.m_ordinal);
            dest.writeInt(m_featureIndex);
        }

        public Location(Parcel parcel) {
            m_placeName = parcel.readString();
            m_placeId = parcel.readString();
            double x = parcel.readDouble();
            double y = parcel.readDouble();
            int ordinal = parcel.readInt();
            m_coord3D = new Coordinate3D(new Mathe.MapPoint(x, y), ordinal);
            m_featureIndex = parcel.readInt();
        }

        public Location(Location rhs) {
            m_coord3D = new Coordinate3D(rhs.m_coord3D);
            m_featureIndex = rhs.m_featureIndex;
            m_placeId = rhs.m_placeId;
            m_placeName = rhs.m_placeName;
        }

        /**
         * A non-negative feature index takes its coordinate from that feature's centre and ignores
         * coordinate3D, so manager must then be non-null. A negative index uses a new Coordinate3D
         * built from coordinate3D. With neither, m_coord3D stays null. The venue POI is built with
         * a null manager and -1 for this reason.
         */
        public Location(Manager manager, int featureIndex, Coordinate3D coordinate3D, String placeId, String placeName) {
            m_featureIndex = featureIndex;
            if (featureIndex >= 0) {
                m_coord3D = new Coordinate3D(0);
                manager.getFeatureCoordinate3D(featureIndex, m_coord3D);
            } else if (coordinate3D != null)
                m_coord3D = new Coordinate3D(coordinate3D);
            m_placeId = placeId;
            m_placeName = placeName;
        }
    }

    /**
     * Drawn polyline plus the zoom band [m_zFrom, m_zTo) in which updatePolylinesVisibility shows
     * it.
     */
    static class PolylineNZ {
        IPolyline m_polyline;
        float m_zFrom;
        float m_zTo;

        PolylineNZ(IPolyline polyline, float zFrom, float zTo) {
            m_polyline = polyline;
            m_zFrom = zFrom;
            m_zTo = zTo;
        }
    }

    /**
     * Drawn polygon plus the zoom band [m_zFrom, m_zTo) in which updatePolygonsVisibility shows
     * it.
     */
    static class PolygonNZ {
        IPolygon m_polygon;
        float m_zFrom;
        float m_zTo;

        PolygonNZ(IPolygon polygon, float zFrom, float zTo) {
            m_polygon = polygon;
            m_zFrom = zFrom;
            m_zTo = zTo;
        }
    }

    /**
     * One parsed feature. m_index equals its position in m_featureObjects. m_geometries holds one
     * geometry per detail level, and m_lodLevels holds the zoom thresholds between them, one fewer
     * than the geometries.
     */
    private static class MyFeatureObject {
        final int m_index;
        final int m_ordinal;
        String m_mapLayer;
        final Map<String, String> m_theProps;
        boolean m_selectable;
        /**
         * Set once by MakeLink_. Features of one suite share the same set object.
         */
        Set<Integer> m_routePointsSet;
        MyGeometry[] m_geometries;
        int m_zIndex;
        /**
         * Zoom thresholds in descending order. Element k is the lowest zoom at which
         * m_geometries[k] is used.
         */
        float[] m_lodLevels;

        MyFeatureObject(int index, int ordinal, String mapLayer, Map<String, String> props, boolean selectable, MyGeometry[] geometries, int zIndex, float[] lodLevels) {
            m_index = index;
            m_ordinal = ordinal;
            m_mapLayer = mapLayer;
            m_theProps = props;
            m_selectable = selectable;
            m_geometries = geometries;
            m_zIndex = zIndex;
            m_lodLevels = lodLevels;
        }

        /**
         * Picks the geometry for a zoom. With lodLevels [18,16]: zoom 19 gives geometries[0], zoom
         * 17 gives [1], and zoom 10 falls through to [2]. Any negative zoom gives geometries[0].
         * Without LODs there is exactly one geometry.
         */
        MyGeometry getGeometry(float zoomLevel) {
            MyGeometry geometry;
            if (m_lodLevels == null) {
                Assert.assertEquals(m_geometries.length, 1);
                geometry = m_geometries[0];
            } else {
                Assert.assertEquals(m_geometries.length, m_lodLevels.length + 1);
                if (zoomLevel < 0) {
                    geometry = m_geometries[0];
                } else {
                    // k ends at lodLevels.length when no threshold matched, which is the index of
                    // the last, coarsest geometry.
                    int k = 0;
                    for (float z : m_lodLevels) {
                        if (zoomLevel >= z)
                            return m_geometries[k];
                        k += 1;
                    }
                    geometry = m_geometries[k];
                }
            }
            return geometry;
        }
    }

    /**
     * Shape behind a feature. buildBounds must run after the shape data is set and before bounds()
     * or getCenter is used. Subclasses define containment, rendering into the map, and the outline
     * drawn when the feature is selected.
     */
    private static abstract class MyGeometry {
        private Mathe.MapRect m_bounds;

        /**
         * Fills a fresh rectangle through the subclass, so rebuilding never keeps stale extents.
         */
        final void buildBounds() {
            m_bounds = new Mathe.MapRect();
            buildBoundsImpl(m_bounds);
        }

        final Mathe.MapRect bounds() {
            return m_bounds;
        }

        abstract void buildBoundsImpl(Mathe.MapRect rect);

        abstract boolean contains(Mathe.MapPoint point);

        abstract void render(String mapLayer, Map<String, String> props, Manager man, int zIndex, float zFrom, float zTo);

        abstract IPolygon[] renderSelection(Manager man, int color, float lineWidth, int zIndex);
    }

    private static class MyGeometryLineString extends MyGeometry {
        Utils.MyLineString m_lineString;

        MyGeometryLineString() {
        }

        MyGeometryLineString(DataInputStream dis) throws IOException {
            m_lineString = Utils.ReadLineString(dis);
        }

        /**
         * Draws only when a delegate exists and returns options. The polyline is recorded with its
         * zoom band for visibility updates.
         */
        @Override
        void render(String mapLayer, Map<String, String> props, Manager man, int zIndex, float zFrom, float zTo) {
            if (man.m_delegate != null) {
                IndoorPolylineOptions polylineOptions = man.m_delegate.getPolylineOptions(mapLayer, props);
                if (polylineOptions != null) {
                    polylineOptions.zIndex(zIndex);
                    IPolyline polyline = man.m_map.addPolyline(polylineOptions, m_lineString.m_points, m_lineString.m_bounds, 0);
                    man.m_onMapPolylines.add(new PolylineNZ(polyline, zFrom, zTo));
                }
            }
        }

        @Override
        void buildBoundsImpl(Mathe.MapRect rect) {
            m_lineString.buildBounds(rect);
        }

        @Override
        IPolygon[] renderSelection(Manager man, int color, float lineWidth, int zIndex) {
            Assert.assertTrue(false);
            return null;
        }

        @Override
        boolean contains(Mathe.MapPoint p) {
            // Lines never contain a point, so line features are never hits in featuresAt or
            // zonesAt.
            return false;
        }
    }

    private static class MyGeometryMultiLineString extends MyGeometry {
        MyMultiLineString m_multiLineString;

        MyGeometryMultiLineString() {
        }

        MyGeometryMultiLineString(DataInputStream dis) throws IOException {
            m_multiLineString = new MyMultiLineString();
            m_multiLineString.m_lineStrings = Utils.ReadLineStrings(dis);
        }

        /**
         * Draws one polyline per part. Only the color, width and pattern are taken from the
         * delegate's sample options, and z-index comes from the feature.
         */
        @Override
        void render(String mapLayer, Map<String, String> props, Manager man, int zIndex, float zFrom, float zTo) {
            if (man.m_delegate != null) {
                IndoorPolylineOptions polylineOptionsSample = man.m_delegate.getPolylineOptions(mapLayer, props);
                if (polylineOptionsSample != null)
                    for (Utils.MyLineString lineString : m_multiLineString.m_lineStrings) {
                        IndoorPolylineOptions polylineOptions = new IndoorPolylineOptions();
                        polylineOptions.color(polylineOptionsSample.m_color);
                        polylineOptions.width(polylineOptionsSample.m_width);
                        polylineOptions.pattern(polylineOptionsSample.m_pattern);
                        polylineOptions.zIndex(zIndex);
                        IPolyline polyline = man.m_map.addPolyline(polylineOptions, lineString.m_points, lineString.m_bounds, 0);
                        man.m_onMapPolylines.add(new PolylineNZ(polyline, zFrom, zTo));
                    }
            }
        }

        @Override
        void buildBoundsImpl(Mathe.MapRect rect) {
            m_multiLineString.buildBounds(rect);
        }

        @Override
        IPolygon[] renderSelection(Manager man, int color, float lineWidth, int zIndex) {
            Assert.assertTrue(false);
            return null;
        }

        @Override
        boolean contains(Mathe.MapPoint p) {
            return false;
        }
    }

    /**
     * Points draw no shape and no selection outline. Their icon and label come from
     * createOverlays, which anchors them at this point, since the bounds are the single point.
     */
    private static class MyGeometryPoint extends MyGeometry {
        Mathe.MapPoint m_point = new Mathe.MapPoint(0);

        MyGeometryPoint(DataInputStream dis) throws IOException {
            Utils.ReadCoord(dis, m_point);
        }

        MyGeometryPoint(JSONArray coords) {
            Utils.ReadCoord(coords, m_point);
        }

        @Override
        void render(String mapLayer, Map<String, String> props, Manager man, int zIndex, float zFrom, float zTo) {
        }

        @Override
        void buildBoundsImpl(Mathe.MapRect rect) {
            rect.include(m_point);
        }

        /**
         * A null selection makes MarkObject.update fall back to a pin.
         */
        @Override
        IPolygon[] renderSelection(Manager man, int color, float lineWidth, int zIndex) {
            return null;
        }

        @Override
        boolean contains(Mathe.MapPoint p) {
            return false;
        }
    }

    private static class MyGeometryPolygon extends MyGeometry {
        MyPolygon m_polygon;

        MyGeometryPolygon() {
        }

        MyGeometryPolygon(DataInputStream dis) throws IOException {
            m_polygon = new MyPolygon(dis);
        }


        @Override
        void render(String mapLayer, Map<String, String> props, Manager man, int zIndex, float zFrom, float zTo) {
            man.renderPolygon(m_polygon, mapLayer, props, zIndex, zFrom, zTo);
        }

        /**
         * Selection is the outline only: fill 0, stroked in the mark's color and width.
         */
        @Override
        IPolygon[] renderSelection(Manager man, int color, float lineWidth, int zIndex) {
            IndoorPolygonOptions po = new IndoorPolygonOptions();
            po.strokeColor(color).fillColor(0).strokeWidth(lineWidth).zIndex(zIndex);
            IPolygon poly = man.m_map.addPolygon(po, m_polygon.m_rings);
            return new IPolygon[]{poly};
        }

        @Override
        void buildBoundsImpl(Mathe.MapRect rect) {
            m_polygon.buildBounds(rect);
        }

        @Override
        boolean contains(Mathe.MapPoint p) {
            return m_polygon.contains(p);
        }
    }

    /**
     * Binary layout: an int part count followed by that many polygons.
     */
    private static class MyGeometryMultiPolygon extends MyGeometry {
        MyMultiPolygon m_multiPolygon;

        MyGeometryMultiPolygon() {
        }

        MyGeometryMultiPolygon(DataInputStream dis) throws IOException {
            m_multiPolygon = new MyMultiPolygon();
            int nc = dis.readInt();
            m_multiPolygon.m_polygons = new ArrayList<>(nc);
            ArrayList<MyPolygon> polygons = m_multiPolygon.m_polygons;
            for (int j = 0; j < nc; j++) {
                MyPolygon polygon = new MyPolygon(dis);
                polygons.add(polygon);
            }
        }

        @Override
        void render(String mapLayer, Map<String, String> props, Manager man, int zIndex, float zFrom, float zTo) {
            for (MyPolygon polygon : m_multiPolygon.m_polygons) {
                man.renderPolygon(polygon, mapLayer, props, zIndex, zFrom, zTo);
            }
        }

        @Override
        void buildBoundsImpl(Mathe.MapRect rect) {
            m_multiPolygon.buildBounds(rect);
        }

        /**
         * One outline per part, returned so MarkObject can remove them later.
         */
        @Override
        IPolygon[] renderSelection(Manager man, int color, float lineWidth, int zIndex) {
            List<MyPolygon> polygons = m_multiPolygon.m_polygons;
            int n = polygons.size();
            IPolygon[] ret = new IPolygon[n];
            for (int i = 0; i < n; i++) {
                IndoorPolygonOptions po = new IndoorPolygonOptions();
                po.strokeColor(color).fillColor(0).strokeWidth(lineWidth).zIndex(zIndex);
                MyPolygon pg = polygons.get(i);
                IPolygon poly = man.m_map.addPolygon(po, pg.m_rings);
                ret[i] = poly;
            }
            return ret;
        }

        /**
         * A point is inside if any part contains it.
         */
        @Override
        boolean contains(Mathe.MapPoint p) {
            for (MyPolygon pl : m_multiPolygon.m_polygons) {
                if (pl.contains(p))
                    return true;
            }
            return false;
        }
    }

    private static class MyMultiLineString {
        public List<Utils.MyLineString> m_lineStrings;

        void buildBounds(Mathe.MapRect rect) {
            for (Utils.MyLineString lineString : m_lineStrings)
                lineString.buildBounds(rect);
        }
    }

    /**
     * First ring is the outer boundary; further rings are holes.
     */
    private static class MyPolygon {
        public List<Utils.MyLineString> m_rings;

        public MyPolygon(JSONArray arr) {
            m_rings = Utils.ReadLineStrings(arr);
        }

        public MyPolygon(DataInputStream dis) throws IOException {
            m_rings = Utils.ReadLineStrings(dis);
        }

        /**
         * Builds every ring's own bounds, but only the outer ring is unioned into rect. An empty
         * polygon leaves rect unchanged.
         */
        void buildBounds(Mathe.MapRect rect) {
            if (!m_rings.isEmpty()) {
                for (Utils.MyLineString ls : m_rings) {
                    ls.buildBounds();
                }
                Utils.MyLineString ls = m_rings.get(0);
                rect.union(ls.m_bounds);
            }
        }

        /**
         * Logs "cw error" when the first ring's getCw() is not positive, or when a later ring's is
         * positive.
         */
        void checkCw() {
            boolean isFirst = true;
            for (Utils.MyLineString mls : m_rings) {
                if (isFirst != (mls.getCw() > 0))
                    Utils.Log("cw error");
                isFirst = false;
            }
        }

        /**
         * Inside means inside the outer ring and inside no hole. A point in a courtyard hole
         * returns false, and a polygon without rings contains nothing.
         */
        public boolean contains(Mathe.MapPoint p) {
            int n = m_rings.size();
            if (n == 0)
                return false;
            if (!m_rings.get(0).contains(p))
                return false;
            for (int i = 1; i < n; i++) {
                if (m_rings.get(i).contains(p))
                    return false;
            }
            return true;
        }
    }

    private static class MyMultiPolygon {
        public ArrayList<MyPolygon> m_polygons;

        void buildBounds(Mathe.MapRect rect) {
            for (MyPolygon polygon : m_polygons) {
                polygon.buildBounds(rect);
            }
        }
    }

    /**
     * A caller-owned marking of a Location, drawn either as a selection outline around its feature
     * or as a pin. update redraws it whenever the level or the location changes.
     */
    private static class MarkObject {
        private Location m_location;
        private IMarker m_pin;
        private int m_color;
        private float m_lineWidth;
        private IPolygon[] m_polygons;
        private int m_pinColor;
        /**
         * Feature whose outline m_polygons currently shows, or -1. A changed location index forces
         * a new outline.
         */
        private int m_selectedFeatureIndex = -1;
        private int m_zOrder;

        public MarkObject(Location location, int color, float lineWidth, int pinColor, int zOrder) {
            m_location = location;
            m_color = color;
            m_lineWidth = lineWidth;
            m_pinColor = pinColor;
            m_zOrder = zOrder;
        }

        /**
         * Also removes the pin from m_markers, so visibility passes never touch a removed marker.
         */
        void dropPin(Manager manager) {
            if (m_pin != null) {
                manager.m_markers.remove(m_pin);
                m_pin.remove();
                m_pin = null;
            }
        }

        void dropSelection() {
            if (m_polygons != null) {
                for (IPolygon p : m_polygons)
                    p.remove();
                m_polygons = null;
            }
            m_selectedFeatureIndex = -1;
        }

        void dropAll(Manager manager) {
            dropSelection();
            dropPin(manager);
        }

        /**
         * Off-level marks are removed. On the shown level, a non-zero color and a real feature
         * give an outline one z below the mark's order. Only when no outline results is a pin
         * created, or an existing pin moved. needSelect also selects a newly created pin on the
         * map.
         */
        void update(Manager manager, boolean needSelect, float zoomLevel) {
            boolean alwaysVisible = true;
            if (m_location.m_coord3D.m_ordinal != manager.m_ordinal)
                dropAll(manager);
            else {
                if (m_color != 0) {
                    if (m_selectedFeatureIndex != m_location.m_featureIndex)
                        dropSelection();
                    if (m_polygons == null && m_location.m_featureIndex >= 0) {
                        m_selectedFeatureIndex = m_location.m_featureIndex;
                        m_polygons = manager.selectFeatureIndex(m_location.m_featureIndex, m_color, m_lineWidth, m_zOrder - 1, zoomLevel);
                    }
                }
                if (m_polygons == null) {
                    if (m_pin == null) {
                        PinInfo pi;
                        if (manager.m_delegate != null)
                            pi = manager.m_delegate.getPinInfo(m_pinColor);
                        else
                            pi = null;
                        String[] titles = new String[2];
                        manager.getTitleForLocation(m_location, titles);
                        // Pins below kIgnoreIntersectionsZIndex take part in overlap hiding. The
                        // -1 to 1000000 zoom range keeps the zoom test from hiding the pin.
                        m_pin = manager.m_map.addMarker(m_zOrder, m_location, pi, titles[0], titles[1], (m_zOrder < kIgnoreIntersectionsZIndex) ? false : alwaysVisible, -1, 1000000, needSelect, s_thisIsNone);
                        manager.m_markers.add(m_pin);
                        if (needSelect)
                            manager.m_map.selectMarker(m_pin);
                    } else
                        m_pin.setPosition(m_location.m_coord3D.m_coordinate);
                } else
                    dropPin(manager);
            }
        }
    }

    /**
     * A caller-owned path drawn as one polyline plus arrows per run on the shown level.
     */
    private static class RouteObject {
        IndoorPolylineOptions m_options;
        List<Coordinate3D> m_path;
        IPolyline[] m_polylines;
        IArrows[] m_arrows;

        public RouteObject(List<Coordinate3D> path, IndoorPolylineOptions options) {
            m_path = path;
            m_options = options;
        }

        void dropAll() {
            if (m_polylines != null) {
                for (IPolyline p : m_polylines)
                    p.remove();
                m_polylines = null;
            }
            if (m_arrows != null) {
                for (IArrows a : m_arrows)
                    a.remove();
                m_arrows = null;
            }
        }

        /**
         * Always redraws from scratch for the current ordinal. A path that does not touch the
         * level leaves empty arrays. Arrows sit one z above their line.
         */
        void update(Manager manager) {
            dropAll();
            List<List<Mathe.MapPoint>> lines = GetPathFor(m_path, manager.m_ordinal);
            m_polylines = new IPolyline[lines.size()];
            m_arrows = new IArrows[lines.size()];
            int i = 0;
            for (List<Mathe.MapPoint> lst : lines) {
                m_polylines[i] = manager.m_map.addPolyline(m_options, lst, null, 1);
                m_arrows[i] = manager.m_map.addArrows(m_options.m_zIndex + 1, lst);
                ++i;
            }
        }
    }

    /**
     * Collects the features sharing a SUITE property so they can all link to one union of their
     * route points.
     */
    private static class MySuiteObj {
        Set<Integer> m_set;
        ArrayList<MyFeatureObject> m_features = new ArrayList<>();

        MySuiteObj(Set<Integer> set, MyFeatureObject fobj) {
            m_set = set;
            m_features.add(fobj);
        }

        /**
         * With no set yet, a new set is built from rhs. Otherwise rhs is added into the existing
         * set, which may be the first member's own route-point set.
         */
        void insert(Set<Integer> rhs) {
            if (m_set == null)
                m_set = new HashSet<>(rhs);
            m_set.addAll(rhs);
        }

        /**
         * Runs after all features are processed, so every member links to the final union rather
         * than a partial one.
         */
        void apply(Map<Integer, List<MyFeatureObject>> featuresAtRoutePoints) {
            for (MyFeatureObject fo : m_features)
                MakeLink_(fo, m_set, featuresAtRoutePoints);
        }
    }

    /**
     * Marker bitmap with its anchor offsets and callout position, passed to IMap.addMarker.
     */
    public static final class PinInfo {
        Bitmap m_bitmap;
        float m_xOffset;
        float m_yOffset;
        float m_calloutX;
        float m_calloutY;

        public PinInfo(Bitmap bitmap, float xOffset, float yOffset, float calloutX, float calloutY) {
            m_bitmap = bitmap;
            m_xOffset = xOffset;
            m_yOffset = yOffset;
            m_calloutX = calloutX;
            m_calloutY = calloutY;
        }
    }

    private static final class MyCategoryKeywords {
        private String m_category;
        private List<String> m_words;

        MyCategoryKeywords(String category, List<String> words) {
            m_category = category;
            m_words = words;
        }
    }

    /**
     * Logs the elapsed time in milliseconds since construction or the previous step. For example,
     * 2,500,000 ns logs 2.
     */
    private static class Measure_ {
        long m_time = System.nanoTime();

        Measure_() {
        }

        void step(String msg) {
            long tm = System.nanoTime();
            long delta = (tm - m_time) / 1000000;
            Utils.Log(msg + delta);
            m_time = tm;
        }
    }

    /**
     * Host hooks for styling features, placing pins, writing instructions and reacting to level
     * loads and presses.
     */
    public interface Delegate {
        IndoorPolygonOptions getPolygonOptions(String mapLayerName, Map<String, String> props);

        IndoorPolylineOptions getPolylineOptions(String mapLayerName, Map<String, String> props);

        PinInfo getPinInfo(int pinColor);

        IconOptions getIconOptions(String layerName, Map<String, String> props);

        TextOptions getTextOptions(String layerName, Map<String, String> props);

        FeatureOptions getFeatureOptions(String layerName, Map<String, String> props);

        /**
         * Receives the geometric inside test as inside and returns the final decision. isTo is
         * false for the start and true for the destination.
         */
        boolean isPointInsideVenue(Location location, boolean isTo, boolean inside);

        String getInstruction(Location location);

        /**
         * props is null when no feature applies, for example a route point with no linked features
         * or an invalid feature index.
         */
        String getInstruction(List<FeatureParams> props, int ordinal);

        void onLevelLoaded(int ordinal);

        void onLongPress(Location location);

        void onShortClick(Mathe.MapPoint coordinate);
    }

    /**
     * One route leg. Indoor legs carry a duration from GetPedestrianTime_ and the length truncated
     * to int.
     */
    public static class RouteResult {
        public int m_duration;
        public int m_length;
        public List<Coordinate3D> m_lines;
        public List<IndoorMapStep> m_steps;
        public boolean m_isIndoor;

        public RouteResult(List<Coordinate3D> lines, int duration, int length, List<IndoorMapStep> steps, boolean isIndoor) {
            m_lines = lines;
            m_duration = duration;
            m_length = length;
            m_steps = steps;
            m_isIndoor = isIndoor;
        }
    }

    public static final class FeatureDesc {
        public final String m_name;
        public final int m_featureIndex;

        FeatureDesc(String name, int featureIndex) {
            m_name = name;
            m_featureIndex = featureIndex;
        }
    }

    public static final class IndoorMapStep {
        public final String m_instructions;
        public final List<Mathe.MapPoint> m_polyline;
        public final int m_ordinal;

        IndoorMapStep(String instructions, List<Mathe.MapPoint> polyline, int ordinal) {
            m_instructions = instructions;
            m_polyline = polyline;
            m_ordinal = ordinal;
        }
    }

    public static class FeatureParams {
        public final String m_mapLayer;
        public final Map<String, String> m_props;

        FeatureParams(String mapLayer, Map<String, String> props) {
            m_mapLayer = mapLayer;
            m_props = props;
        }
    }

    public interface InitializationCallback {
        void onIndoorMapManagerInitialized();
    }

    /**
     * Runs initialize off the main thread. onPostExecute, on the main thread, applies the map
     * bounds and reports completion.
     */
    private class InitializeTask extends AsyncTask<Void, Void, Void> {

        private Map<String, String[]> m_titleFieldsForMapLayer;
        private InitializationCallback m_cCallback;

        public InitializeTask(Map<String, String[]> titleFieldsForMapLayer, InitializationCallback cCallback) {
            m_titleFieldsForMapLayer = titleFieldsForMapLayer;
            m_cCallback = cCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            initialize(m_titleFieldsForMapLayer);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Bounds are the venue's, or an empty rectangle when no venue geometry was loaded.
            if (m_map != null)
                m_map.setMapBounds(getMapBounds());
            m_cCallback.onIndoorMapManagerInitialized();
        }
    }

    public interface SearchCallback {
        void onSearchDone(List<FeatureDesc> results);
    }

    /**
     * Runs search off the main thread and delivers the sorted list on the main thread.
     */
    private class SearchTask extends AsyncTask<String, Void, List<FeatureDesc>> {

        private final SearchCallback m_callback;
        private Coordinate3D m_c3d;

        public SearchTask(SearchCallback callback, Coordinate3D c3d) {
            m_callback = callback;
            // Keeps its own Coordinate3D built from c3d. A null c3d means search sorts by name.
            if (c3d != null)
                m_c3d = new Coordinate3D(c3d);
        }

        @Override
        protected List<FeatureDesc> doInBackground(String... searchStr) {
            // Parameter order matters: the search string first, then the property key compared
            // with categories.
            return search(searchStr[0], searchStr[1], m_c3d);
        }

        @Override
        protected void onPostExecute(List<FeatureDesc> result) {
            m_callback.onSearchDone(result);
        }
    }

    public interface CalcRouteCallback {
        void onIndoorMapManagerRouteCalculated(RouteResult[] routes);
    }

    public interface EnumerateFeaturesCallback {
        boolean onEnumeratingFeature(int featureIndex, String layerName, Map<String, String> props);
    }

    public interface SetZoomLevelsCallback {
        void onMarker(String layerName, Map<String, String> props, boolean isIcon, float[] zoomLevels);
    }

    /**
     * Visits the level's features in descending z-index until the callback returns true. The
     * ordinal must have features.
     */
    public void enumerateFeatures(int ordinal, EnumerateFeaturesCallback enumCallback) {
        List<Integer> level = m_featureIdsForOrdinals.get(ordinal);
        for (Integer featureIndex : level) {
            MyFeatureObject fobj = m_featureObjects.get(featureIndex);
            Map<String, String> props = fobj.m_theProps;
            String mapLayer = fobj.m_mapLayer;
            if (enumCallback.onEnumeratingFeature(featureIndex, mapLayer, props)) {
                break;
            }
        }
    }

    public void searchAsync(String searchStr, String searchField, Coordinate3D c3d, SearchCallback callback) {
        new SearchTask(callback, c3d).execute(searchStr, searchField);
    }

    /**
     * Folder and nav index are stored before the task starts, because initialize and loadNav read
     * them on the background thread.
     */
    public void initializeAsync(AbstractFolder folder, Map<String, String[]> titleFieldsForMapLayer, int navIndex, InitializationCallback cCallback) {
        m_navIndex = navIndex;
        m_folder = folder;
        new InitializeTask(titleFieldsForMapLayer, cCallback).execute();
    }

    public int getNavIndex() {
        return m_navIndex;
    }

    /**
     * Returns false only when a different index is requested while a route is calculating.
     * Requesting the current index returns true without reloading navigation.
     */
    public boolean setNavIndex(int navIndex) {
        boolean changed = true;
        if (m_navIndex != navIndex) {
            if (m_hasTask)
                changed = false;
            else {
                m_navIndex = navIndex;
                loadNav();
            }
        }
        return changed;
    }

    /**
     * Prefers the binary Routes.jbin and falls back to Routes.json when the binary stream is null.
     * On a read error m_navigation keeps its previous value, which is null during initialize.
     */
    private void loadNav() {
        AbstractFile navFile = m_folder.file("Routes.jbin");
        InputStream inputStream = navFile.getInputStream();
        if (inputStream != null) {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            DataInputStream dis = new DataInputStream(bis);
            try {
                m_navigation = new Navigation(dis, m_navIndex);
                dis.close();
                bis.close();
            } catch (IOException ex) {
                Utils.Log("Filed load navigation: " + ex.toString());
            }
        } else {
            JSONObject nav = LoadDictionary_(m_folder.file("Routes.json"));
            if (nav != null)
                m_navigation = new Navigation(nav, m_navIndex);
        }
    }

    /**
     * A null key disables outdoor routing. CalcRouteTask's mixed indoor and outdoor cases then
     * return no result.
     */
    public void setGoogleApiKey(String key) {
        if (key != null)
            m_googleNavigation = new GoogleNavigation(key);
        else
            m_googleNavigation = null;
    }

    /**
     * Reads an int type tag: 0 means no geometry and returns null without bounds. 1 to 5 are
     * point, line string, multi line string, polygon and multi polygon. Any other tag is asserted
     * to be 5.
     */
    private MyGeometry ReadMyGeometry(DataInputStream dis) throws IOException {
        int type = dis.readInt();
        MyGeometry geo;
        switch (type) {
            case 0:
                return null;
            case 1:
                geo = new MyGeometryPoint(dis);
                break;
            case 2:
                geo = new MyGeometryLineString(dis);
                break;
            case 3:
                geo = new MyGeometryMultiLineString(dis);
                break;
            case 4:
                geo = new MyGeometryPolygon(dis);
                break;
            default:
                Assert.assertEquals(type, 5);
                geo = new MyGeometryMultiPolygon(dis);
                break;
        }
        geo.buildBounds();
        return geo;
    }

    /**
     * A feature parsed before level ids can be mapped to ordinals. It waits here until
     * initialize's second pass.
     */
    private static class PendingFeature {
        final String m_layerName;
        final Set<Integer> m_routePoints;
        final MyGeometry[] m_geometries;
        final Map<String, String> m_props;
        final float[] m_lodLevels;

        PendingFeature(String layerName, Set<Integer> routePoints, Map<String, String> props, float[] lodLevels, MyGeometry[] geometries) {
            m_layerName = layerName;
            m_routePoints = routePoints;
            m_props = props;
            m_lodLevels = lodLevels;
            m_geometries = geometries;
        }
    }

    /**
     * Two passes. The first reads every file, collecting level id to ordinal pairs and pending
     * features grouped by level id or marked venue-wide. The second maps level ids to ordinals and
     * builds the feature tables per ordinal, then links suites and loads navigation and category
     * keywords.
     */
    private void initialize(Map<String, String[]> titleFieldsForMapLayer) {
        Measure_ ms = new Measure_();
        // Cleared first so a repeated initialization rebuilds the tables instead of mixing them
        // with old ones.
        m_ordinal = kPC_IndoorMapInvalidLevel;
        m_titleFieldsForMapLayer = null;
        m_venuePOI = null;
        m_featureObjects = null;
        m_featuresAtRoutePoints = null;
        m_featureIdsForOrdinals = null;
        m_zoneIdsForOrdinals = null;
        m_navigation = null;
        m_categoryKeywords = new ArrayList<>();
        // The comparator reads m_featureObjects, so it is valid only while that list holds every
        // index being compared.
        Comparator<Integer> descendingComparator = new MyComparator();
        AbstractFile[] files = m_folder.listFiles();
        if (files != null) {
            Map<String, List<PendingFeature>> featuresForLevels = new HashMap<>();
            List<PendingFeature> featuresForVenue = new ArrayList<>();
            HashMap<String, Integer> levelId2Ordinal = new HashMap<>();

            for (AbstractFile file : files) {
                String[] s = SplitFilename_(file.getName());
                String layerName = s[0];

                boolean isLevels = layerName.equals("Levels");
                boolean isVenue = layerName.equals("Venue");

                String ext = s[1];
                if (ext.equals("geojson")) {
                    JSONArray features = LoadLayer_(file);
                    if (features != null) {
                        int nf = features.length();

                        // The Levels layer supplies the LEVEL_ID to ORDINAL mapping. Its features
                        // are still added as ordinary features by the loop below.
                        if (isLevels) {
                            for (int i = 0; i < nf; i++) {
                                JSONObject dict = features.optJSONObject(i);
                                JSONObject props = dict.optJSONObject("properties");
                                int ord = props.optInt("ORDINAL");
                                String levelId = Utils.OptString(props, "LEVEL_ID");
                                levelId2Ordinal.put(levelId, ord);
                            }
                        } else if (layerName.equals("Venue")) {
                            // The Venue layer must hold exactly one feature. Its POI and outline
                            // are read before the general loop also adds it as a feature.
                            Assert.assertEquals(nf, 1);

                            JSONObject dict = features.optJSONObject(0);
                            JSONObject props = dict.optJSONObject("properties");

                            JSONObject poi_google = props.optJSONObject("POI_Google");
                            if (poi_google != null) {
                                String placeId = poi_google.optString("place_id");
                                // optString gives "" for a missing place_id, which is turned into
                                // null.
                                if (placeId.isEmpty())
                                    placeId = null;
                                JSONArray ca = poi_google.optJSONArray("coordinate");
                                Mathe.MapPoint mp = null;
                                // A coordinate needs at least two numbers; otherwise the POI keeps
                                // a null point.
                                if (ca != null && ca.length() >= 2) {
                                    mp = new Mathe.MapPoint(0);
                                    Utils.ReadCoord(ca, mp);
                                }
                                // A null manager is allowed because index -1 skips the feature
                                // lookup.
                                m_venuePOI = new Location(null, -1, new Coordinate3D(mp, 0), placeId, null);
                            }

                            JSONObject g = dict.optJSONObject("geometry");
                            if (g != null) {
                                String type = Utils.OptString(g, "type");
                                JSONArray coords = g.optJSONArray("coordinates");

                                switch (type) {
                                    case "Polygon": {
                                        MyGeometryPolygon geometryPolygon = new MyGeometryPolygon();
                                        geometryPolygon.m_polygon = new MyPolygon(coords);
                                        m_venueGeometry = geometryPolygon;
                                    }
                                    break;
                                    case "MultiPolygon": {
                                        MyGeometryMultiPolygon geometryMultiPolygon = new MyGeometryMultiPolygon();
                                        geometryMultiPolygon.m_multiPolygon = new MyMultiPolygon();
                                        int nc = coords.length();
                                        geometryMultiPolygon.m_multiPolygon.m_polygons = new ArrayList<>(nc);
                                        ArrayList<MyPolygon> polygons = geometryMultiPolygon.m_multiPolygon.m_polygons;
                                        for (int i = 0; i < nc; i++) {
                                            MyPolygon polygon = new MyPolygon(coords.optJSONArray(i));
                                            polygons.add(polygon);
                                        }
                                        m_venueGeometry = geometryMultiPolygon;
                                    }
                                    break;
                                    default:
                                        Assert.assertTrue(false);
                                }
                                // Bounds are built once here; getMapBounds and isPointInsideVenue
                                // rely on them.
                                m_venueGeometry.buildBounds();
                            }
                        }

                        // Every feature of every geojson file, Levels and Venue included, becomes
                        // a pending feature.
                        for (int i = 0; i < nf; i++) {
                            JSONObject dict = features.optJSONObject(i);

                            if (dict != null) {
                                String thisLevelId;
                                float[] lodLevels = null;

                                int numLods = 0;
                                // "lods" lists zoom thresholds. Each threshold i has an alternate
                                // geometry under the key "geometry_" + (i+1).
                                JSONArray lods = dict.optJSONArray("lods");
                                if (lods != null) {
                                    numLods = lods.length();
                                    lodLevels = new float[numLods];
                                    for (int ii = 0; ii < numLods; ii++) {
                                        lodLevels[ii] = (float) lods.optDouble(ii);
                                    }
                                }

                                MyGeometry[] geometries = new MyGeometry[numLods + 1];
                                geometries[0] = CreateMyGeometry(dict, "geometry");
                                // Alternates are read only when a base geometry exists. Otherwise
                                // the array stays all null and createOverlays skips the feature.
                                if (geometries[0] != null) {
                                    for (int ii = 0; ii < numLods; ii++) {
                                        String name = "geometry_" + Integer.toString(ii + 1);
                                        geometries[ii + 1] = CreateMyGeometry(dict, name);
                                    }
                                }

                                JSONObject props = dict.optJSONObject("properties");
                                if (props == null)
                                    props = new JSONObject();

                                JSONArray jroutePoints = props.optJSONArray("RoutePoints");
                                Set<Integer> routePoints = null;
                                if (jroutePoints != null) {
                                    routePoints = new HashSet<>();
                                    Arr2Set_(jroutePoints, routePoints);
                                }

                                // Only string-valued properties are kept. Numeric ones such as
                                // ORDINAL are dropped here, which is why the Levels branch reads
                                // ORDINAL from the JSON directly.
                                Map<String, String> propsMap = new HashMap<>();
                                Iterator<String> keys = props.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Object obj = props.opt(key);
                                    if (obj != null && obj instanceof String)
                                        propsMap.put(key, (String) obj);
                                }

                                PendingFeature p = new PendingFeature(layerName, routePoints, propsMap, lodLevels, geometries);
                                thisLevelId = Utils.OptString(props, "LEVEL_ID");
                                // An empty LEVEL_ID marks a venue-wide feature, which is later
                                // added to every level.
                                if (thisLevelId.equals(""))
                                    featuresForVenue.add(p);
                                else {
                                    List<PendingFeature> arr = featuresForLevels.get(thisLevelId);
                                    if (arr == null) {
                                        arr = new ArrayList<>();
                                        featuresForLevels.put(thisLevelId, arr);
                                    }
                                    arr.add(p);
                                }
                            }
                        }
                    }
                } else if (ext.equals("gjbin")) {
                    InputStream inputStream = file.getInputStream();
                    if (inputStream != null) {
                        try {
                            BufferedInputStream bis = new BufferedInputStream(inputStream);
                            DataInputStream dis = new DataInputStream(bis);

                            // Files with another version skip straight to closing, so none of
                            // their features load.
                            int version = dis.readInt();
                            if (version == s_binVersion) {
                                if (isVenue) {
                                    String placeId = dis.readUTF();
                                    // "~" means no POI is stored; when present, the id (empty
                                    // becomes null) is followed by the coordinate.
                                    if (!placeId.equals("~")) {
                                        if (placeId.isEmpty())
                                            placeId = null;
                                        Mathe.MapPoint mp = new Mathe.MapPoint(0);
                                        Utils.ReadCoord(dis, mp);
                                        m_venuePOI = new Location(null, -1, new Coordinate3D(mp, 0), placeId, null);
                                    }
                                }
                                // Per feature: route-point count and ids, property count and UTF
                                // key/value pairs, LOD count and float thresholds, then the base
                                // geometry and one geometry per LOD.
                                int numFeatures = dis.readInt();
                                for (int i = 0; i < numFeatures; i++) {
                                    Set<Integer> routePoints = null;
                                    int numRoutePoints = dis.readInt();
                                    if (numRoutePoints > 0) {
                                        routePoints = new HashSet<>();
                                        for (int j = 0; j < numRoutePoints; j++)
                                            routePoints.add(dis.readInt());
                                    }

                                    Map<String, String> props = new HashMap<>();
                                    int numProps = dis.readInt();
                                    if (numProps > 0) {
                                        props = new HashMap<>(numProps);
                                        for (int k = 0; k < numProps; k++) {
                                            String key = dis.readUTF();
                                            String value = dis.readUTF();
                                            props.put(key, value);
                                        }
                                    }

                                    float[] lodLevels = null;
                                    int numLods = dis.readInt();
                                    if (numLods > 0) {
                                        lodLevels = new float[numLods];
                                        for (int q = 0; q < numLods; q++)
                                            lodLevels[q] = dis.readFloat();
                                    }

                                    MyGeometry[] geometries = new MyGeometry[numLods + 1];
                                    geometries[0] = ReadMyGeometry(dis);

                                    // In a Venue file each feature's base geometry replaces the
                                    // venue outline, so the last one read wins.
                                    if (isVenue)
                                        m_venueGeometry = geometries[0];

                                    for (int t = 0; t < numLods; t++)
                                        geometries[t + 1] = ReadMyGeometry(dis);

                                    PendingFeature p = new PendingFeature(layerName, routePoints, props, lodLevels, geometries);
                                    // In the binary form a missing LEVEL_ID key, rather than an
                                    // empty value, marks a venue-wide feature.
                                    String thisLevelId = props.get("LEVEL_ID");
                                    if (thisLevelId == null)
                                        featuresForVenue.add(p);
                                    else {
                                        List<PendingFeature> arr = featuresForLevels.get(thisLevelId);
                                        if (arr == null) {
                                            arr = new ArrayList<>();
                                            featuresForLevels.put(thisLevelId, arr);
                                        }
                                        arr.add(p);
                                        // Binary Levels features store ORDINAL as a string
                                        // property, parsed here into the level id map.
                                        if (isLevels) {
                                            String ordS = props.get("ORDINAL");
                                            if (ordS != null)
                                                levelId2Ordinal.put(thisLevelId, Integer.parseInt(ordS));
                                        }
                                    }
                                }
                            }

                            dis.close();
                            bis.close();
                            inputStream.close();
                        } catch (IOException ex) {
                            Utils.Log("Load binary: " + ex.toString());
                        }
                    }
                }

            }

            // Level ids with no known ordinal are dropped. Several level ids with the same ordinal
            // are merged into one list, in HashMap iteration order.
            SparseArray<List<PendingFeature>> featuresForOrdinals = new SparseArray<>();
            for (Map.Entry<String, List<PendingFeature>> entry : featuresForLevels.entrySet()) {
                String levelId = entry.getKey();
                Integer number = levelId2Ordinal.get(levelId);
                if (number != null) {
                    List<PendingFeature> features = entry.getValue();
                    List<PendingFeature> ma = featuresForOrdinals.get(number);
                    if (ma == null) {
                        ma = new ArrayList<>();
                        featuresForOrdinals.put(number, ma);
                    }
                    for (PendingFeature ft : features) {
                        ma.add(ft);
                    }
                }
            }
            HashMap<String, MySuiteObj> routePointsForSuites = new HashMap<>();
            m_titleFieldsForMapLayer = titleFieldsForMapLayer;
            m_featureObjects = new ArrayList<>();
            m_featuresAtRoutePoints = new HashMap<>();
            m_featureIdsForOrdinals = new SparseArray<>();
            m_zoneIdsForOrdinals = new SparseArray<>();
            // SparseArray.keyAt runs in ascending key order, so feature indices are assigned level
            // by level from the lowest ordinal up.
            int m = featuresForOrdinals.size();
            for (int index = 0; index < m; index++) {
                int ordinal = featuresForOrdinals.keyAt(index);
                List<PendingFeature> features = featuresForOrdinals.get(ordinal);

                proceedFeatures(features, ordinal, routePointsForSuites, titleFieldsForMapLayer, descendingComparator);
                // Venue-wide features are appended to every ordinal, so each gets a separate
                // feature object and index per level.
                proceedFeatures(featuresForVenue, ordinal, routePointsForSuites, titleFieldsForMapLayer, descendingComparator);
            }
            // Suite links are applied only after all levels are built, so members on different
            // levels share one union set.
            for (MySuiteObj obj : routePointsForSuites.values())
                obj.apply(m_featuresAtRoutePoints);
        }

        // Navigation loads even when the folder lists no files.
        loadNav();

        // Expects a JSON array of objects with "cat" and "keywords". Keywords are lower-cased to
        // match the lower-cased query in search.
        JSONArray ar = LoadArray_(m_folder.file("CategoryKeywords.txt"));
        if (ar != null) {
            int n = ar.length();
            for (int i = 0; i < n; i++) {
                JSONObject d = ar.optJSONObject(i);
                String categoryName = d.optString("cat");
                JSONArray keywords = d.optJSONArray("keywords");
                int m = keywords.length();
                List<String> kw = new ArrayList<>(m);
                for (int j = 0; j < m; j++)
                    kw.add(keywords.optString(j).toLowerCase());
                MyCategoryKeywords kk = new MyCategoryKeywords(categoryName, kw);
                m_categoryKeywords.add(kk);
            }
        }

        ms.step("Initialization done");
    }

    /**
     * Turns pending features into feature objects on one ordinal. Each object gets the next index,
     * links its route points, joins the name index and is inserted into the level lists.
     */
    private void proceedFeatures(List<PendingFeature> features, int ordinal, Map<String, MySuiteObj> routePointsForSuites, Map<String, String[]> titleFieldsForMapLayer, Comparator<Integer> descendingComparator) {
        for (PendingFeature p : features) {
            String gj = p.m_layerName;
            // The new feature's index is the list size before it is added, so it matches its
            // position after m_featureObjects.add.
            int n = m_featureObjects.size(); // featureIndex
            Integer fullId = n;

            FeatureOptions featureOptions = null;
            if (m_delegate != null)
                featureOptions = m_delegate.getFeatureOptions(gj, p.m_props);
            // Without delegate options the feature is not selectable and has z-index 0.
            if (featureOptions == null)
                featureOptions = new FeatureOptions(false, 0);

            String suiteStr = p.m_props.get("SUITE");
            if (suiteStr == null)
                suiteStr = "";
            Set<Integer> theSet = p.m_routePoints;
            Set<Integer> setToSet = null;
            // Features without a suite link their own route points immediately. Suite members wait
            // for MySuiteObj.apply.
            if (theSet != null && suiteStr.isEmpty())
                setToSet = theSet;
            MyFeatureObject fobj = new MyFeatureObject(n, ordinal, gj, p.m_props, featureOptions.m_selectable, p.m_geometries, featureOptions.m_zIndex, p.m_lodLevels);
            if (setToSet != null)
                MakeLink_(fobj, setToSet, m_featuresAtRoutePoints);
            if (!suiteStr.isEmpty()) {
                MySuiteObj suiteObj = routePointsForSuites.get(suiteStr);
                if (suiteObj != null) {
                    suiteObj.m_features.add(fobj);
                    // A member without route points still joins the suite and receives the union
                    // later.
                    if (theSet != null)
                        suiteObj.insert(theSet);
                } else {
                    MySuiteObj suiteObj1 = new MySuiteObj(theSet, fobj);
                    routePointsForSuites.put(suiteStr, suiteObj1);
                }
            }

            // titleFieldsForMapLayer must be non-null; a layer missing from it simply has no
            // title.
            String[] tt = titleFieldsForMapLayer.get(gj);
            String title = GetT_(p.m_props, tt, 0);
            // Features sharing a title share one list. Venue-wide features add one index per
            // level.
            if (title != null && !title.isEmpty()) {
                List<Integer> lst = m_featureNames.get(title);
                if (lst != null)
                    lst.add(n);
                else
                    m_featureNames.put(title, new ArrayList<>(Arrays.asList(n)));
            }

            m_featureObjects.add(fobj);

            // all features at this ordinal, descending z-index
            List<Integer> arr;
            // Zones are also inserted into the general list below, so they remain hit-testable and
            // drawn.
            if (gj.equals("Zones")) {
                arr = m_zoneIdsForOrdinals.get(ordinal);
                if (arr == null) {
                    List<Integer> arr1 = new ArrayList<>(Arrays.asList(fullId));
                    m_zoneIdsForOrdinals.put(ordinal, arr1);
                } else {
                    arr.add(fullId);
                }
            }
            arr = m_featureIdsForOrdinals.get(ordinal);
            if (arr == null) {
                List<Integer> arr1 = new ArrayList<>(Arrays.asList(fullId));
                m_featureIdsForOrdinals.put(ordinal, arr1);
            } else {
                // fullId is not in the list yet, so the search compares only z-indices. Example:
                // z-indices [5,3,1] and a new z 4 return -2, giving ip 1 and [5,4,3,1]. An equal
                // z-index returns the position of some equal entry, and the new index is inserted
                // there.
                int ip = Collections.binarySearch(arr, fullId, descendingComparator);
                if (ip < 0)
                    ip = -ip - 1;
                arr.add(ip, fullId);
            }
        }
    }

    /**
     * Queries of at least n characters match as a prefix; shorter ones must equal the word
     * ignoring case. With n=3, "caf" matches "cafe", while "ca" matches only "ca".
     */
    private static boolean StartsWith_(String bigString, String smallString, int n) {
        return (smallString.length() >= n) ? bigString.startsWith(smallString) : bigString.equalsIgnoreCase(smallString);
    }

    /**
     * Pairwise check whether two small index lists share any value.
     */
    private static boolean DoIntersect_(List<Integer> l1, List<Integer> l2) {
        for (int id1 : l1) {
            for (int id2 : l2) {
                if (id1 == id2)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns features whose title contains the query, or whose searchField value names a category
     * with a keyword matching the query. Queries under two characters give null. With c3d, results
     * sharing a zone with it come first, then nearer levels, then shorter distance. Without c3d
     * they are sorted by title.
     */
    public final List<FeatureDesc> search(final String searchStr, String searchField, final Coordinate3D c3d) {
        if (searchStr.length() < 2)
            return null;
        String searchStrL = searchStr.toLowerCase();
        List<String> categories = new ArrayList<>();
        for (MyCategoryKeywords kk : m_categoryKeywords) {
            for (String s : kk.m_words) {
                if (StartsWith_(s, searchStrL, 3)) {
                    categories.add(kk.m_category);
                    break;
                }
            }
        }

        List<FeatureDesc> ret = new ArrayList<>();
        for (String name : m_featureNames.keySet()) {
            List<Integer> v = m_featureNames.get(name);

            boolean nameContains = name.toLowerCase().contains(searchStrL);

            for (Integer featureIndex : v) {
                // A feature with no value for searchField gives null, which is never in
                // categories.
                if (nameContains || categories.contains(m_featureObjects.get(featureIndex).m_theProps.get(searchField))) {
                    FeatureDesc fd = new FeatureDesc(name, featureIndex);
                    ret.add(fd);
                }
            }
        }

        final List<Integer> zones = new ArrayList<>();
        final List<Integer> zones1 = new ArrayList<>();
        final List<Integer> zones2 = new ArrayList<>();
        // Zones containing the reference point, used to rank results in the same zone first.
        if (c3d != null)
            zonesAt(c3d, zones, -1);

        // Scratch coordinates shared by every comparison, so this comparator must not be used
        // concurrently.
        final Coordinate3D c3d1 = new Coordinate3D(0);
        final Coordinate3D c3d2 = new Coordinate3D(0);
        Collections.sort(ret, new Comparator<FeatureDesc>() {
            @Override
            public int compare(FeatureDesc d1, FeatureDesc d2) {
                // The starting value 1 covers the case where only d2 shares a zone with the
                // reference: d1 then sorts after d2.
                int i = 1;
                if (c3d != null) {
                    int fi1 = d1.m_featureIndex;
                    int fi2 = d2.m_featureIndex;
                    getFeatureCoordinate3D(fi1, c3d1);
                    getFeatureCoordinate3D(fi2, c3d2);
                    zones1.clear();
                    zones2.clear();
                    zonesAt(c3d1, zones1, -1);
                    zonesAt(c3d2, zones2, -1);
                    boolean inters1 = DoIntersect_(zones1, zones);
                    boolean inters2 = DoIntersect_(zones2, zones);
                    // Reached when d1 shares a zone or neither does. Only d1 sharing ranks it
                    // first; otherwise both are compared by level, then distance.
                    if (inters1 || !inters2) {
                        if (inters1 && !inters2)
                            i = -1;
                        else {
                            // Squared level differences. With the reference on level 2, d1 on 0
                            // gives 4 and d2 on 3 gives 1, so d2 sorts first.
                            int deltaLevel1 = c3d.m_ordinal - c3d1.m_ordinal;
                            int deltaLevel2 = c3d.m_ordinal - c3d2.m_ordinal;
                            deltaLevel1 = deltaLevel1 * deltaLevel1;
                            deltaLevel2 = deltaLevel2 * deltaLevel2;
                            if (deltaLevel1 > deltaLevel2)
                                i = 1;
                            else if (deltaLevel1 < deltaLevel2)
                                i = -1;
                            else
                                i = (Mathe.Dist2(c3d.m_coordinate, c3d1.m_coordinate) > Mathe.Dist2(c3d.m_coordinate, c3d2.m_coordinate)) ? 1 : -1;
                        }
                    }
                } else
                    i = d1.m_name.compareTo(d2.m_name);
                return i;
            }
        });
        return ret;
    }

    /**
     * Adds each array entry as an int. optInt gives 0 for entries that are not numbers.
     */
    private static void Arr2Set_(JSONArray arr, Set<Integer> set) {
        int n = arr.length();
        for (int i = 0; i < n; i++)
            set.add(arr.optInt(i));
    }

    /**
     * Null when the layer has no title fields or too few. With tt = ["NAME"], index 1 gives null.
     */
    private static String GetT_(Map<String, String> props, String[] tt, int index) {
        return (tt == null || index >= tt.length) ? null : props.get(tt[index]);
    }

    /**
     * Returns the next line, or null at the end of input or on an I/O error.
     */
    private String MyReadLine_(BufferedReader r) {
        String ret = null;
        try {
            ret = r.readLine();
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * Builds the geometry stored under key. A missing key yields null; known types get their
     * bounds built. An unknown type is asserted and yields null.
     */
    private static MyGeometry CreateMyGeometry(JSONObject dict, String key) {
        MyGeometry geometry;
        JSONObject geoDb = dict.optJSONObject(key);
        if (geoDb == null)
            geometry = null;
        else {
            String type = Utils.OptString(geoDb, "type");
            JSONArray coords = geoDb.optJSONArray("coordinates");
            switch (type) {
                case "Point":
                    geometry = new MyGeometryPoint(coords);
                    break;
                case "LineString": {
                    MyGeometryLineString geometryLineString = new MyGeometryLineString();
                    geometryLineString.m_lineString = Utils.ReadLineString(coords);
                    geometry = geometryLineString;
                }
                break;
                case "MultiLineString": {
                    MyGeometryMultiLineString geometryMultiLineString = new MyGeometryMultiLineString();
                    geometryMultiLineString.m_multiLineString = new MyMultiLineString();
                    geometryMultiLineString.m_multiLineString.m_lineStrings = Utils.ReadLineStrings(coords);
                    geometry = geometryMultiLineString;
                }
                break;
                case "Polygon": {
                    MyGeometryPolygon geometryPolygon = new MyGeometryPolygon();
                    geometryPolygon.m_polygon = new MyPolygon(coords);
                    geometry = geometryPolygon;
                }
                break;
                case "MultiPolygon": {
                    MyGeometryMultiPolygon geometryMultiPolygon = new MyGeometryMultiPolygon();
                    geometryMultiPolygon.m_multiPolygon = new MyMultiPolygon();
                    int nc = coords.length();
                    geometryMultiPolygon.m_multiPolygon.m_polygons = new ArrayList<>(nc);
                    ArrayList<MyPolygon> polygons = geometryMultiPolygon.m_multiPolygon.m_polygons;
                    for (int j = 0; j < nc; j++) {
                        MyPolygon polygon = new MyPolygon(coords.optJSONArray(j));
                        polygons.add(polygon);
                    }
                    geometry = geometryMultiPolygon;
                }
                break;
                default:
                    Assert.assertTrue(false);
                    geometry = null;
                    break;
            }
            if (geometry != null)
                geometry.buildBounds();
        }
        return geometry;
    }

    /**
     * Turns an indoor path length into a duration by a fixed factor. Callers truncate the result
     * to int.
     */
    private static double GetPedestrianTime_(double d) {
        return 0.8999999999999999 * d;
    }

    /**
     * Draws the current level's features in descending z-index. Every LOD geometry is rendered
     * with its own zoom band. Then an icon marker and, when the feature has a title, a label
     * marker are added at the centre of the base geometry bounds.
     */
    private void createOverlays() {
        List<Integer> level = m_featureIdsForOrdinals.get(m_ordinal);
        if (level == null)
            return;
        for (Integer featureIndex : level) {
            MyFeatureObject fobj = m_featureObjects.get(featureIndex);
            Map<String, String> props = fobj.m_theProps;
            String mapLayer = fobj.m_mapLayer;
            String[] tt = m_titleFieldsForMapLayer.get(mapLayer);
            String theTitle = GetT_(props, tt, 0);
            String theSubtitle = GetT_(props, tt, 1);

            Assert.assertTrue((fobj.m_lodLevels == null && fobj.m_geometries.length == 1) || (fobj.m_geometries.length == fobj.m_lodLevels.length + 1));

            // A feature without a base geometry gets neither shapes nor markers.
            MyGeometry g0 = fobj.m_geometries[0];
            if (g0 == null)
                continue;
            Mathe.MapPoint c = new Mathe.MapPoint(0);
            g0.bounds().getCenter(c);

            // lto carries the upper bound for the next geometry. With lodLevels [18,16] the bands
            // are [18,1e5), [16,18) and [-1,16), matching getGeometry.
            float lto = 1e5f;
            int k = 0;

            for (MyGeometry geometry : fobj.m_geometries) {
                float zTo, zFrom;

                // The last, coarsest geometry starts at -1, so it shows at every zoom below the
                // lowest threshold.
                if (fobj.m_lodLevels == null || k >= fobj.m_lodLevels.length)
                    zFrom = -1;
                else
                    zFrom = fobj.m_lodLevels[k];
                zTo = lto;
                lto = zFrom;
                ++k;

                if (geometry != null)
                    geometry.render(mapLayer, props, this, fobj.m_zIndex, zFrom, zTo);
            }

            IconOptions iconOptions = null;
            if (m_delegate != null)
                iconOptions = m_delegate.getIconOptions(mapLayer, props);

            int iconHeight = 0;

            if (iconOptions != null) {
                // Callout x is the icon's horizontal centre; the y offset is 0.
                PinInfo pi = new PinInfo(iconOptions.m_bitmap, 0, 0, iconOptions.m_bitmap.getWidth() * 0.5f, 0);
                Location loc = new Location(this, featureIndex, new Coordinate3D(c, m_ordinal), null, null);
                IMarker marker = m_map.addMarker(iconOptions.m_priority, loc, pi, theTitle, theSubtitle, false, iconOptions.m_minZoomLevel, iconOptions.m_maxZoomLevel, false, s_thisIsIcon);
                // Kept so the label below can be offset past the icon.
                iconHeight = iconOptions.m_bitmap.getHeight();
                m_markers.add(marker);
            }

            if (theTitle != null && !theTitle.isEmpty()) {
                TextOptions textOptions = null;
                if (m_delegate != null)
                    textOptions = m_delegate.getTextOptions(mapLayer, props);
                // Default label: size 20, black text, priority 200.
                if (textOptions == null)
                    textOptions = new TextOptions(20, 0xFF000000, 0, -1, 200, 0, 0, 0, null);
                Bitmap bitmap = Utils.CreateBitmapForText(theTitle, textOptions.m_fontSize, textOptions.m_textColor, null, 0, textOptions.m_backgroundColor, textOptions.m_paddingHorizontal, textOptions.m_paddingVertical, textOptions.m_typeface);
                // The label's y offset is half its own height plus the icon height. Example: label
                // 30 px and icon 40 px give 35.
                PinInfo pi = new PinInfo(bitmap, 0, (bitmap.getHeight() + iconHeight) * 0.5f, bitmap.getWidth() * 0.5f, 0);
                Location loc = new Location(this, featureIndex, new Coordinate3D(c, m_ordinal), null, null);
                IMarker marker = m_map.addMarker(textOptions.m_priority, loc, pi, theTitle, theSubtitle, false, textOptions.m_minZoomLevel, textOptions.m_maxZoomLevel, false, s_thisIsLabel);
                m_markers.add(marker);
            }
        }
    }

    public Location markLocation(String userId) {
        MarkObject obj = m_marks.get(userId);
        return (obj == null) ? null : obj.m_location;
    }

    /**
     * Moves an existing mark and redraws it at the current zoom. It returns false when no mark has
     * this id and creates nothing.
     */
    public boolean setMarkLocation(String userId, Location location) {
        boolean found = false;
        MarkObject obj = m_marks.get(userId);
        if (obj != null) {
            obj.m_location = location;
            obj.update(this, false, m_map.getZoom());
            found = true;
        }
        return found;
    }

    public boolean routeExists(String userId) {
        return m_routes.get(userId) != null;
    }

    /**
     * With full false the entry stays in m_routes for a later redraw; with true it is forgotten.
     */
    private void dropRoute(String userId, boolean full) {
        RouteObject obj = m_routes.get(userId);
        if (obj != null) {
            obj.dropAll();
            if (full) {
                m_routes.remove(userId);
            }
        }
    }

    /**
     * With full false the mark stays in m_marks for a later redraw; with true it is forgotten.
     */
    private void dropMark(String userId, boolean full) {
        MarkObject mark = m_marks.get(userId);
        if (mark != null) {
            mark.dropAll(this);
            if (full) {
                m_marks.remove(userId);
            }
        }
    }

    public void dropMark(String userId) {
        dropMark(userId, true);
    }

    public void dropRoute(String userId) {
        dropRoute(userId, true);
    }

    /**
     * Replaces any mark with the same id and draws it at once against the shown level. It appears
     * only if its ordinal is the current one.
     */
    public void createMark(Location location, int color, float lineWidth, int pinColor, boolean needSelect, String userId, int zOrder) {
        dropMark(userId);
        MarkObject mark = new MarkObject(location, color, lineWidth, pinColor, zOrder);
        mark.update(this, needSelect, m_map.getZoom());
        m_marks.put(userId, mark);
    }

    /**
     * Replaces any route with the same id and draws the parts on the shown level.
     */
    public void createRoute(List<Coordinate3D> path, IndoorPolylineOptions options, String userId) {
        dropRoute(userId);
        RouteObject route = new RouteObject(path, options);
        route.update(this);
        m_routes.put(userId, route);
    }

    /**
     * Lets the callback edit each feature icon's and label's zoom range in place through z. Mark
     * pins, with kind none, and markers without a feature are skipped. Visibility is recomputed at
     * the end.
     */
    public void setZoomLevels(SetZoomLevelsCallback callback) {
        float[] z = new float[2];
        for (IMarker m : m_markers) {
            IMarker.MyAnnotationObj ao = m.getAnnotationObject();

            if (ao != null && ao.m_type != s_thisIsNone) {
                int fi = ao.m_location.m_featureIndex;
                if (fi >= 0) {
                    String mapLayer = mapLayerForFeature(fi);
                    Map<String, String> props = propsForFeature(fi);
                    boolean z1 = ao.m_type == s_thisIsIcon;
                    z[0] = ao.m_minZoomLevel;
                    z[1] = ao.m_maxZoomLevel;
                    callback.onMarker(mapLayer, props, z1, z);
                    ao.m_minZoomLevel = z[0];
                    ao.m_maxZoomLevel = z[1];
                }
            }
        }
        m_map.getReadyToCalcRect();
        float zoomLevel = m_map.getZoom();
        updateAnnotationsVisibility(zoomLevel);
    }

    /**
     * Selection outline for the geometry active at this zoom. It is null for an index past the
     * list, a missing geometry or a point geometry.
     */
    private IPolygon[] selectFeatureIndex(int featureIndex, int color, float lineWidth, int zIndex, float zoomLevel) {
        IPolygon[] polygons;
        if (featureIndex >= m_featureObjects.size())
            polygons = null;
        else {
            MyFeatureObject obj = m_featureObjects.get(featureIndex);
            Assert.assertTrue(obj != null);
            MyGeometry geo = obj.getGeometry(zoomLevel);
            polygons = (geo == null) ? null : geo.renderSelection(this, color, lineWidth, zIndex);
        }

        return polygons;
    }

    public final Map<String, List<Integer>> getFeatureNames() {
        return m_featureNames;
    }

    /**
     * Negative indices, such as a bare coordinate, give null.
     */
    public final Map<String, String> propsForFeature(int featureIndex) {
        Map<String, String> map;
        if (featureIndex < 0)
            map = null;
        else {
            MyFeatureObject fobj = m_featureObjects.get(featureIndex);
            map = fobj.m_theProps;
        }
        return map;
    }

    public final String mapLayerForFeature(int featureIndex) {
        MyFeatureObject fobj = m_featureObjects.get(featureIndex);
        return (fobj == null) ? null : fobj.m_mapLayer;
    }

    /**
     * Does nothing when the level is unchanged. Otherwise it removes all drawn shapes, markers,
     * mark and route graphics, and draws the new level. The entries in m_marks and m_routes are
     * kept and redrawn. needPause first sets user tracking mode to 0.
     */
    private void showOrdinal(int ordinal, boolean needPause) {
        if (m_ordinal != ordinal) {
            if (needPause)
                m_map.setUserTrackingMode(0);
            for (MarkObject mo : m_marks.values()) {
                mo.dropAll(this);
            }
            for (RouteObject ro : m_routes.values()) {
                ro.dropAll();
            }
            if (m_onMapPolylines != null) {
                for (PolylineNZ polyline : m_onMapPolylines)
                    polyline.m_polyline.remove();
                m_onMapPolylines.clear();
            }
            if (m_onMapPolygons != null) {
                for (PolygonNZ polygon : m_onMapPolygons)
                    polygon.m_polygon.remove();
                m_onMapPolygons.clear();
            }
            if (m_markers != null) {
                for (IMarker m : m_markers)
                    m.remove();
                m_markers.clear();
            }
            // Marks and routes read m_ordinal while redrawing, so it is updated before they are
            // drawn.
            m_ordinal = ordinal;
            float mapZoom = m_map.getZoom();
            // The invalid level leaves the map empty with only the teardown done.
            if (m_ordinal != kPC_IndoorMapInvalidLevel) {
                if (m_onMapPolygons == null)
                    m_onMapPolygons = new ArrayList<>();
                if (m_onMapPolylines == null)
                    m_onMapPolylines = new ArrayList<>();
                if (m_markers == null)
                    m_markers = new ArrayList<>();
                // Feature overlays are added before mark pins, and the delegate is notified only
                // after everything is drawn.
                createOverlays();
                for (MarkObject mo : m_marks.values()) {
                    mo.update(this, false, mapZoom);
                }
                for (RouteObject ro : m_routes.values()) {
                    ro.update(this);
                }
                if (m_delegate != null)
                    m_delegate.onLevelLoaded(m_ordinal);
                // Visibility is applied right away so the new shapes match the current zoom
                // without waiting for camera idle.
                m_map.getReadyToCalcRect();
                float zoomLevel = m_map.getZoom();
                updatePolygonsVisibility(zoomLevel);
                updatePolylinesVisibility(zoomLevel);
                if (m_map.isOverlayMode())
                    updateAnnotationsVisibility(zoomLevel);
            }
        }
    }

    public void showOrdinal(int ordinal) {
        showOrdinal(ordinal, true);
    }

    /**
     * Route points linked to the location's feature, including suite unions. It is null for bare
     * coordinates, out-of-range indices and unlinked features.
     */
    Set<Integer> getNavPoints(Location loc) {
        Set<Integer> m_routePointsSet;
        if (loc.m_featureIndex < 0 || loc.m_featureIndex >= m_featureObjects.size())
            m_routePointsSet = null;
        else {
            MyFeatureObject obj = m_featureObjects.get(loc.m_featureIndex);
            m_routePointsSet = obj.m_routePointsSet;
        }
        return m_routePointsSet;
    }

    /**
     * The venue geometry must be loaded; a line or point outline always returns false.
     */
    public final boolean isPointInsideVenue(Mathe.MapPoint p) {
        return m_venueGeometry.contains(p);
    }

    public boolean canCalcRoute() {
        return !m_hasTask;
    }

    /**
     * Only one route task at a time; callers should check canCalcRoute first. The flag is cleared
     * in onPostExecute on the main thread.
     */
    public void calcRoute(Location locFrom, Location locTo, CalcRouteCallback callback) {
        Assert.assertTrue(!m_hasTask);
        m_hasTask = true;
        new CalcRouteTask(callback).execute(locFrom, locTo);
    }

    private class CalcRouteTask extends AsyncTask<Location, Void, RouteResult[]> {

        private final CalcRouteCallback m_callback;

        public CalcRouteTask(CalcRouteCallback callback) {
            m_callback = callback;
        }

        /**
         * Four cases. Both ends inside give one indoor leg, and both outside give one outdoor leg.
         * Otherwise, with a venue POI and outdoor navigation available, two legs are returned in
         * walking order. The result is null when navigation is not loaded or any leg has no path.
         */
        @Override
        protected RouteResult[] doInBackground(Location... args) {
            Location from = args[0];
            Location to = args[1];

            RouteResult[] ret = null;
            if (m_navigation != null) {
                boolean fromIn = true;
                boolean toIn = true;
                // The geometric test runs only in overlay mode with a venue outline; otherwise
                // both ends start as inside. The delegate then makes the final call.
                if (m_venueGeometry != null && m_map.isOverlayMode()) {
                    fromIn = isPointInsideVenue(from.m_coord3D.m_coordinate);
                    toIn = isPointInsideVenue(to.m_coord3D.m_coordinate);
                }
                fromIn = m_delegate.isPointInsideVenue(from, false, fromIn);
                toIn = m_delegate.isPointInsideVenue(to, true, toIn);

                if (fromIn && toIn) {
                    double[] lenIndoor = {-1};
                    List<IndoorMapStep> stepsIndoor = new ArrayList<>();
                    List<Coordinate3D> bestPathIndoor = m_navigation.getPath(Manager.this, from, to, lenIndoor, stepsIndoor);
                    // A negative length means the indoor router found no path.
                    if (lenIndoor[0] >= 0)
                        ret = new RouteResult[]{new RouteResult(bestPathIndoor, (int) GetPedestrianTime_(lenIndoor[0]), (int) lenIndoor[0], stepsIndoor, true)};
                } else if (!fromIn && !toIn) {
                    List<IndoorMapStep> stepsOutdoor = new ArrayList<>();
                    int[] durationLengthOutdoor = new int[]{-1, -1};
                    List<Coordinate3D> bestPathOutdoor = m_googleNavigation.getPath(from, to, durationLengthOutdoor, stepsOutdoor);
                    if (durationLengthOutdoor[1] >= 0)
                        ret = new RouteResult[]{new RouteResult(bestPathOutdoor, durationLengthOutdoor[0], durationLengthOutdoor[1], stepsOutdoor, false)};
                } else if (m_venuePOI != null && m_googleNavigation != null) {
                    if (!fromIn && toIn) {
                        List<IndoorMapStep> stepsOutdoor = new ArrayList<>();
                        int[] durationLengthOutdoor = new int[]{-1, -1};
                        List<Coordinate3D> bestPathOutdoor = m_googleNavigation.getPath(from, m_venuePOI, durationLengthOutdoor, stepsOutdoor);
                        if (durationLengthOutdoor[1] >= 0 && bestPathOutdoor != null && !bestPathOutdoor.isEmpty()) {
                            double[] lenIndoor = {-1};
                            List<IndoorMapStep> stepsIndoor = new ArrayList<>();
                            // The indoor leg starts where the outdoor leg ends, near the venue
                            // POI. Index -1 keeps that coordinate.
                            Location from1 = new Location(null, -1, bestPathOutdoor.get(bestPathOutdoor.size() - 1), null, null);
                            List<Coordinate3D> bestPathIndoor = m_navigation.getPath(Manager.this, from1, to, lenIndoor, stepsIndoor);
                            if (lenIndoor[0] >= 0)
                                ret = new RouteResult[]{new RouteResult(bestPathOutdoor, durationLengthOutdoor[0], durationLengthOutdoor[1], stepsOutdoor, false),
                                        new RouteResult(bestPathIndoor, (int) GetPedestrianTime_(lenIndoor[0]), (int) lenIndoor[0], stepsIndoor, true)};
                        }
                    } else {
                        // Only the remaining mixed case can reach here: starting inside and ending
                        // outside.
                        Assert.assertTrue(fromIn && !toIn);
                        List<IndoorMapStep> stepsOutdoor = new ArrayList<>();
                        int[] durationLengthOutdoor = new int[]{-1, -1};
                        List<Coordinate3D> bestPathOutdoor = m_googleNavigation.getPath(m_venuePOI, to, durationLengthOutdoor, stepsOutdoor);
                        if (durationLengthOutdoor[1] >= 0 && bestPathOutdoor != null && !bestPathOutdoor.isEmpty()) {
                            double[] lenIndoor = {-1};
                            List<IndoorMapStep> stepsIndoor = new ArrayList<>();
                            // The indoor leg ends at the outdoor leg's first point.
                            // s_goOutdoorMarker gives that end the "leave the building" title and,
                            // being negative, skips the feature lookup.
                            Location ToFirst = new Location(null, s_goOutdoorMarker, bestPathOutdoor.get(0), null, null);
                            List<Coordinate3D> bestPathIndoor = m_navigation.getPath(Manager.this, from, ToFirst, lenIndoor, stepsIndoor);
                            if (lenIndoor[0] >= 0)
                                ret = new RouteResult[]{new RouteResult(bestPathIndoor, (int) GetPedestrianTime_(lenIndoor[0]), (int) lenIndoor[0], stepsIndoor, true),
                                        new RouteResult(bestPathOutdoor, durationLengthOutdoor[0], durationLengthOutdoor[1], stepsOutdoor, false)};
                        }
                    }
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(RouteResult[] ret) {
            // Cleared before the callback so the callback may start another route.
            m_hasTask = false;
            m_callback.onIndoorMapManagerRouteCalculated(ret);
        }
    }

    /**
     * Visible when zFrom ≤ zoom < zTo. At zoom 18, a [16,18) polygon hides while its [18,1e5)
     * detail polygon shows.
     */
    private void updatePolygonsVisibility(float zoomLevel) {
        if (m_onMapPolygons != null) {
            for (PolygonNZ p : m_onMapPolygons) {
                m_map.updateVisibility(p.m_polygon, (p.m_zFrom <= zoomLevel) && (zoomLevel < p.m_zTo));
            }
        }
    }

    /**
     * Same half-open band rule as updatePolygonsVisibility.
     */
    private void updatePolylinesVisibility(float zoomLevel) {
        if (m_onMapPolylines != null) {
            for (PolylineNZ p : m_onMapPolylines) {
                m_map.updateVisibility(p.m_polyline, (p.m_zFrom <= zoomLevel) && (zoomLevel < p.m_zTo));
            }
        }
    }

    /**
     * A marker is hidden first when the zoom lies outside its range or m_map.getRect reports no
     * rectangle for it. Then, walking from the end of the sorted list, each visible marker hides
     * every earlier visible marker it overlaps. Example: overlapping A at 0 and B at 1 leave B
     * shown. Always-visible markers neither hide nor get hidden.
     */
    private void updateAnnotationsVisibility(float zoomLevel) {
        ensureMarkersSorted();
        if (m_markers != null) {
            int n = m_markers.size();
            if (n != 0) {
                boolean[] hidden = new boolean[n];
                RectF[] rects = new RectF[n];
                int i = 0;
                for (IMarker m : m_markers) {
                    rects[i] = new RectF();
                    IMarker.MyAnnotationObj obj = m.getAnnotationObject();
                    hidden[i] = (obj.m_minZoomLevel > zoomLevel) || (zoomLevel > obj.m_maxZoomLevel) || !m_map.getRect(m, rects[i]);
                    i++;
                }
                // hide markers overlapped by a marker later in the sorted list
                for (i = n - 1; i >= 0; --i) {
                    // A marker already hidden by a later one is skipped, so it cannot hide the
                    // markers before it.
                    if (!hidden[i]) {
                        IMarker mi = m_markers.get(i);
                        IMarker.MyAnnotationObj obji = mi.getAnnotationObject();
                        if (!obji.m_isAlwaysVisible) {
                            RectF recti = rects[i];
                            for (int j = i - 1; j >= 0; --j) {
                                if (!hidden[j]) {
                                    IMarker mj = m_markers.get(j);
                                    IMarker.MyAnnotationObj objj = mj.getAnnotationObject();
                                    if (!objj.m_isAlwaysVisible) {
                                        RectF rectj = rects[j];
                                        if (RectF.intersects(recti, rectj))
                                            hidden[j] = true;
                                    }
                                }
                            }
                        }
                    }
                }

                // Applied in one pass after all decisions, so partial results never reach the map.
                i = 0;
                for (IMarker m : m_markers) {
                    m.setVisible(!hidden[i]);
                    i++;
                }
            }
        }
    }

    /**
     * A null location removes the user mark. Otherwise it moves the mark, or creates it with color
     * 0, so only a pin, at kIgnoreIntersectionsZIndex, which keeps it always visible. The map is
     * told about the user position only when the pin exists, that is, when the user is on the
     * shown level.
     */
    public void setUserLocation(Location location, float bearing) {
        m_userLocation = location;
        if (location == null)
            dropMark(s_userLocationId);
        else {
            if (!setMarkLocation(s_userLocationId, location))
                createMark(location, 0, 0, 0, false, s_userLocationId, kIgnoreIntersectionsZIndex);
            if (m_marks.get(s_userLocationId).m_pin != null)
                m_map.onUserLocation(location, bearing);
        }
    }

    /**
     * This listener is called from the constructor's tracking handler, after the manager's own
     * level switching.
     */
    public final void setOnChangedUserTrackingModeListener(IMap.OnChangedUserTrackingModeListener listener) {
        m_userOnChangedUserTrackingModeListener = listener;
    }
}
