// Stand-in for Brightcove's EventListener.
package com.brightcove.player.event;

public interface EventListener {
	void processEvent(Event event);
}
