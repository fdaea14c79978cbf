package com.rennetec.library;

/**
 * A clock read once per pass: now() keeps returning the time of the last refresh(), so every
 * timestamp set in one pass shares a value.
 */
public class TimeSource {
	/**
	 * Read at construction, so now() has a value before the first refresh().
	 */
	private long now = currentTime();

	public long now() {
		return now;
	}

	public void refresh() {
		now = currentTime();
	}

	/**
	 * Subclasses can override this to supply another clock.
	 */
	protected long currentTime() {
		return System.currentTimeMillis();
	}
}
