// Stand-in for Google Analytics' Tracker: keeps every hit sent, with the screen name set at that time, in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
	public static final String SCREEN_NAME = "screenName";

	private final List<Map<String, String>> hits = new ArrayList<>();
	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> copy = new HashMap<>(hit);
		if (screenName != null && !copy.containsKey(SCREEN_NAME)) {
			copy.put(SCREEN_NAME, screenName);
		}
		hits.add(copy);
	}

	/** The hits sent so far, oldest first; keys are those of HitBuilders and SCREEN_NAME. */
	public synchronized List<Map<String, String>> getHits() {
		return Collections.unmodifiableList(new ArrayList<>(hits));
	}
}
