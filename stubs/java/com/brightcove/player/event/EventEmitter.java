// Stand-in for Brightcove's EventEmitter: hands each emitted event to the listeners waiting for its type.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
	private final Map<String, List<EventListener>> onceListeners = new HashMap<>();

	/** The listener hears the next event of the type only. */
	public void once(String type, EventListener listener) {
		List<EventListener> list = onceListeners.get(type);
		if (list == null) {
			list = new ArrayList<>();
			onceListeners.put(type, list);
		}
		list.add(listener);
	}

	public void emit(String type, Map<String, Object> properties) {
		List<EventListener> listeners = onceListeners.remove(type);
		if (listeners != null) {
			Event event = new Event(type, properties);
			for (EventListener listener : listeners) {
				listener.processEvent(event);
			}
		}
	}
}
