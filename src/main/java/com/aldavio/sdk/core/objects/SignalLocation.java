/*
 * Stores a circular region for a program and tests a device fix against it. The centre, the radius
 * and an active time window are persisted through ORMLite. getLocation rebuilds a Location centre
 * from the stored floats on each call, and containsLocation and distanceTo measure from that
 * centre.
 */
package com.aldavio.sdk.core.objects;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Java object representing a program location
 */
@DatabaseTable(tableName = SignalLocation.TABLE_NAME)
public class SignalLocation {
    /**
     * tag
     */
    private static final String TAG = "Location";

    /**
     * Table name
     */
    static final String TABLE_NAME = "location";

    /**
     * Distance in meters. Success if we detect within this radius
     */
    private static final long INNER_RADIUS = 150;

    /**
     * identifier
     */
    @DatabaseField(id = true)
    private long id;

    /**
     * program
     */
    @DatabaseField
    private long programId;

    /**
     * name
     */
    @DatabaseField
    private String name;

    /**
     * latitude / longitude
     */
    @DatabaseField
    private float latitude, longitude;

    /**
     * meters from lat/lng
     */
    @DatabaseField
    private int radius;

    @DatabaseField
    private long timestamp;
    /**
     * Compared with System.currentTimeMillis in isActiveNow, so these hold epoch milliseconds.
     */
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;

    /**
     * Passes when the distance to the centre is within the chosen radius plus the fix accuracy
     * capped at 200 m. With radius 100 and accuracy 50, a fix up to 150 m away passes; with
     * useRadius false and accuracy 500, the limit is 150 + 200 = 350 m.
     */
    public boolean containsLocation(Location loc, boolean useRadius) {
        return Math.abs(loc.distanceTo(this.getLocation())) <= (useRadius ? this.getRadius() : this.getInnerRadius()) + Math.min(loc.getAccuracy(), 200);
    }

    public float distanceTo(Location loc) {
        return this.getLocation().distanceTo(loc);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    public long getInnerRadius() {
        return INNER_RADIUS;
    }

    public float getLatitude() {
        return latitude;
    }

    public Location getLocation() {
        Location center = new Location("Sonic Region: " + getId());
        center.setLatitude(this.getLatitude());
        center.setLongitude(this.getLongitude());
        return center;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public long getProgramId() {
        return programId;
    }

    public long getRadius() {
        return radius;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isActiveNow() {
        long nowStamp = System.currentTimeMillis();
        // Both ends are exclusive, and an endTime below 1 means there is no end. With startTime
        // 1000 and endTime 0, any time after 1000 counts as active.
        return nowStamp > startTime && (nowStamp < endTime || endTime < 1);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The primary key is not generated, so it must be set before the row is stored.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(float lat) {
        this.latitude = lat;
    }

    public void setLongitude(float lng) {
        this.longitude = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
