/*
 * Declares the contract for map markers and keeps their placement data in MyAnnotationObj, which
 * getLocation reads from.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.util.Comparator;

public abstract class IMarker {

	public Manager.Location getLocation() { return getAnnotationObject().m_location; }

    abstract MyAnnotationObj getAnnotationObject();
	abstract void getLatLng(Mathe.IndoorLatLng retCoord);

    abstract void remove();
    abstract void setPosition(Mathe.MapPoint pos);
    abstract void setVisible(boolean visible);

    abstract int getZ();

    static Comparator<IMarker> IMarkerComparator = new Comparator<IMarker>() {
        public int compare(IMarker o1, IMarker o2) {
            // Orders markers by ascending z: z 3 against z 5 gives -2, so the z 3 marker comes
            // first.
            return o1.getZ() - o2.getZ();
        }
    };

    /**
     * Holds a marker's location, type, zoom range, always-visible flag, the width2 and height2
     * values, and its offsets.
     */
    static final class MyAnnotationObj {
        MyAnnotationObj(
                Manager.Location location,
                int type,
                float minZoomLevel,
                float maxZoomLevel,
                boolean isAlwaysVisible,
                float width2,
                float height2,
                float offsetX,
                float offsetY)
        {
            m_location = location;
            m_type = type;
            m_minZoomLevel = minZoomLevel;
            m_maxZoomLevel = maxZoomLevel;
            m_isAlwaysVisible = isAlwaysVisible;
            m_width2 = width2;
            m_height2 = height2;
            m_offsetX = offsetX;
            m_offsetY = offsetY;
        }
        Manager.Location m_location;
        int m_type;
        float m_minZoomLevel, m_maxZoomLevel;
        boolean m_isAlwaysVisible;
        float m_width2, m_height2;
        float m_offsetX, m_offsetY;
    }
}
