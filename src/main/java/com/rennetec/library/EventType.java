package com.rennetec.library;

/**
 * The transitions a beacon or wifi network can trigger an event for.
 */
public enum EventType {
	ENTER_EVENT,
	EXIT_EVENT,
	DWELL_EVENT,
	HOVER_EVENT,
	CONNECT_EVENT,
	DISCONNECT_EVENT
}
