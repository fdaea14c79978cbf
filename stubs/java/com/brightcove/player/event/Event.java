// Stand-in for Brightcove's player Event: a type and its properties.
package com.brightcove.player.event;

import java.util.Map;

public class Event {
	public final Map<String, Object> properties;
	private final String type;

	public Event(String type, Map<String, Object> properties) {
		this.type = type;
		this.properties = properties;
	}

	public String getType() {
		return type;
	}
}
