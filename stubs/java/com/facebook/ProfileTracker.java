// Stand-in for the Facebook SDK's ProfileTracker.
package com.facebook;

public abstract class ProfileTracker {
	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	/**
	 * Starts only on this call here; the real tracker already starts in its constructor.
	 */
	public void startTracking() {
		if (!Profile.trackers.contains(this)) {
			Profile.trackers.add(this);
		}
	}

	public void stopTracking() {
		Profile.trackers.remove(this);
	}
}
