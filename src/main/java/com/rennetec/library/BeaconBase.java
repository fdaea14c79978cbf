package com.rennetec.library;

import android.content.Context;

/**
 * What beacons and wifi networks share: events per transition, a visit id and timestamp, and the
 * sighting counters the scan cycle uses to validate and exit a beacon.
 */
public abstract class BeaconBase {
	private int validCount;
	private boolean validating;
	private long lastSeen;
	/**
	 * Starting at -1 makes the first isGone call see a change and reset, unless the state time is
	 * also -1.
	 */
	private long checkedStateTime = -1;
	private int missedScans;

	protected abstract Event buildEvent(Context context, EventType eventType);

	protected abstract void resetEvents(EventType eventType);

	protected abstract void addEvent(EventType eventType, Event event);

	protected abstract boolean replaceEvent(EventType eventType, Event event);

	protected abstract void setTimestamp(long time);

	protected abstract long getTimestamp();

	public abstract int getId();

	public abstract String getName();

	public abstract String getVisitID();

	abstract void generateVisitId();

	abstract long getStateTime();

	int getValidCount() {
		return validCount;
	}

	void setValidCount(int validCount) {
		this.validCount = validCount;
	}

	boolean isValidating() {
		return validating;
	}

	void setValidating(boolean validating) {
		this.validating = validating;
	}

	void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	/**
	 * Asked once per scan window. Every sighting moves the state time, so a state time unchanged
	 * since the last window means that scan missed it; after the missed-scan limit it is gone.
	 */
	boolean isGone() {
		// This is stateful: a second call in the same window counts as another miss.
		if (getStateTime() != checkedStateTime) {
			checkedStateTime = getStateTime();
			missedScans = 0;
			return false;
		}
		// With a limit of 3, the third window in a row without a sighting returns true, and so
		// does every later one.
		return ++missedScans >= ProximityManager.getInstance().getMissedScanLimit();
	}
}
