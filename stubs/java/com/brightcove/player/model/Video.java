// Stand-in for Brightcove's Video: a video's properties.
package com.brightcove.player.model;

import java.util.Map;

public class Video {
	private final Map<String, Object> properties;

	public Video(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String getStringProperty(String key) {
		Object value = properties.get(key);
		return value == null ? null : value.toString();
	}
}
