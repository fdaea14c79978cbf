package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;

/**
 * A configured wifi network: presence by SSID (states as Beacon: 3 outside, 1 entered, 2 dwelled)
 * and, with a password, a network the device is configured to join.
 */
public class WifiNetwork extends BeaconBase {
	private final int id;
	private final String ssid;
	private final String password;
	private final int securityType;
	private final int dwellTime;
	/**
	 * -1 until WifiNetworkTask finds the network among the device's configured ones.
	 */
	private int networkId = -1;
	private int state;
	private long stateTime;
	private long enterTime;
	// 0 not configured yet, 1 configured on the device, -1 configuring failed (retried)
	private int configurationStatus;
	/**
	 * Cleared by WifiNetworkTask when it finishes, whether or not configuring worked.
	 */
	private boolean configurationPending;
	private String visitId;
	private long timestamp;
	/**
	 * Events per trigger type; a type's list is created on first use and dropped by resetEvents.
	 */
	private final EnumMap<EventType, List> events = new EnumMap<EventType, List>(EventType.class);

	/**
	 * @param dwellTime seconds inside before the dwell event.
	 */
	WifiNetwork(int id, String ssid, String password, int securityType, int dwellTime) {
		this.id = id;
		this.ssid = ssid;
		this.password = password;
		this.securityType = securityType;
		this.dwellTime = dwellTime;
		// Starts in ProximityManager's default state rather than a fixed one.
		this.state = ProximityManager.getInstance().getDefaultState();
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return ssid;
	}

	public String getSsid() {
		return ssid;
	}

	String getPassword() {
		return password;
	}

	/**
	 * 1 for WPA-PSK, anything else for WEP.
	 */
	int getSecurityType() {
		return securityType;
	}

	int getDwellTime() {
		return dwellTime;
	}

	int getNetworkId() {
		return networkId;
	}

	void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
	}

	@Override
	long getStateTime() {
		return stateTime;
	}

	void setStateTime(long stateTime) {
		this.stateTime = stateTime;
	}

	void setEnterTime(long enterTime) {
		this.enterTime = enterTime;
	}

	int getConfigurationStatus() {
		return configurationStatus;
	}

	void setConfigurationStatus(int configurationStatus) {
		this.configurationStatus = configurationStatus;
	}

	/**
	 * A network with a password that has not been configured on the device yet.
	 */
	boolean needsConfiguration() {
		// A null or empty password never needs configuration; only status 0 returns true.
		return password != null && password.length() > 0 && configurationStatus == 0;
	}

	boolean isConfigurationPending() {
		return configurationPending;
	}

	void setConfigurationPending(boolean configurationPending) {
		this.configurationPending = configurationPending;
	}

	@Override
	void generateVisitId() {
		// A fresh random id on each call; tracking and visit reports tell visits apart by it.
		visitId = UUID.randomUUID().toString();
	}

	@Override
	public String getVisitID() {
		return visitId;
	}

	@Override
	protected void setTimestamp(long time) {
		timestamp = time;
	}

	@Override
	protected long getTimestamp() {
		return timestamp;
	}

	private List eventList(EventType eventType) {
		List list = events.get(eventType);
		if (list == null) {
			list = new ArrayList();
			events.put(eventType, list);
		}
		return list;
	}

	@Override
	protected Event buildEvent(Context context, EventType eventType) {
		// Passes the live list for the type, creating an empty one if there is none.
		return ProximityManager.getInstance().selectEvent(context, eventList(eventType));
	}

	@Override
	protected void resetEvents(EventType eventType) {
		// Removes the whole list; the next use of the type starts a new empty one.
		events.remove(eventType);
	}

	@Override
	protected void addEvent(EventType eventType, Event event) {
		// Events are unique by id: a same-id event replaces the old one in place, keeping its
		// position.
		List list = eventList(eventType);
		for (int i = 0; i < list.size(); i++) {
			if (((Event) list.get(i)).getId() == event.getId()) {
				list.set(i, event);
				return;
			}
		}
		list.add(event);
	}

	@Override
	protected boolean replaceEvent(EventType eventType, Event event) {
		// Like addEvent but never adds; false when no event with that id is present.
		List list = eventList(eventType);
		for (int i = 0; i < list.size(); i++) {
			if (((Event) list.get(i)).getId() == event.getId()) {
				list.set(i, event);
				return true;
			}
		}
		return false;
	}
}
