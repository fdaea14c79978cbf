package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads the application data (beacons, wifi networks, their events and the server's config
 * values) on the wifi handler: after the given delay, then every APPLICATION_DATA_UPDATE_MINUTES
 * (APPLICATION_DATA_RETRY_MINUTES after a failure). The last data is kept for the next start. The
 * runnable is shared, so any instance removes the pending load.
 */
class ApplicationDataLoader {
	/**
	 * This is shared by triggerLoad and set by the latest constructor, so a loader must be
	 * constructed before any load runs.
	 */
	private static Context context;

	static final Runnable triggerLoad = new Runnable() {
		@Override
		public void run() {
			// The load runs on its own thread, so the network call stays off the wifi handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					load();
				}
			}).start();
		}
	};

	ApplicationDataLoader(Context context) {
		ApplicationDataLoader.context = context.getApplicationContext();
	}

	void startDelayed(long delay) {
		// Removing first keeps at most one load pending; calling again moves it instead of adding
		// a second.
		ProximityService.mWifiHandler.removeCallbacks(triggerLoad);
		ProximityService.mWifiHandler.postDelayed(triggerLoad, delay);
	}

	private static void load() {
		// The normal update interval applies unless anything below fails.
		long next = ProximityManager.getInstance().getApplicationDataUpdateTime();
		try {
			JSONObject data = ApiClient.get("/appdata.json");
			apply(context, data);
			// Saved only when apply completed. A failure partway leaves earlier parts applied, but
			// nothing is saved.
			new PreferenceStore(context).save("sw_appdata", data.toString());
		} catch (Exception e) {
			Log.i("ProximitySDK", "Application data load failed: " + e.getMessage());
			// Any failure (network, HTTP status or JSON) waits only the retry interval.
			next = ProximityManager.getInstance().getApplicationDataRetryTime();
		}
		// Every path reschedules, so loading repeats until the pending runnable is removed.
		ProximityService.mWifiHandler.postDelayed(triggerLoad, next);
	}

	static void apply(Context context, JSONObject data) throws JSONException {
		// Config values are applied before beacons and networks are read.
		applyConfigValues(data.optJSONArray("config_values"));

		// Events are parsed first so addEvents can look them up by id. A later event with the same
		// id replaces the earlier one.
		HashMap<Integer, Event> events = new HashMap<Integer, Event>();
		JSONArray eventList = data.optJSONArray("events");
		for (int i = 0; eventList != null && i < eventList.length(); i++) {
			Event event = parseEvent(eventList.getJSONObject(i));
			events.put(event.getId(), event);
		}

		JSONArray beacons = data.optJSONArray("beacons");
		for (int i = 0; beacons != null && i < beacons.length(); i++) {
			JSONObject item = beacons.getJSONObject(i);
			// Stored form: dashes removed and lower case, e.g. "AB-CD" becomes "abcd". Scan
			// filtering parses this form.
			String uuid = item.getString("uuid").replace("-", "").toLowerCase();
			Beacon beacon = BeaconStore.getInstance(context).findBeacon(uuid, item.getInt("major"), item.getInt("minor"));
			// Only a beacon not yet stored takes its 1 m power, default state and properties from
			// here. A known one keeps its own.
			if (beacon == null) {
				beacon = new Beacon(uuid, item.getInt("major"), item.getInt("minor"), item.optString("name"), item.optInt("rssi_1m", -59));
				beacon.setState(ProximityManager.getInstance().getDefaultState());
				JSONObject properties = item.optJSONObject("properties");
				for (Iterator<String> names = properties == null ? null : properties.keys(); names != null && names.hasNext(); ) {
					String name = names.next();
					beacon.addProperty(name, properties.getString(name));
				}
				BeaconStore.getInstance(context).addOrUpdateBeacon(beacon);
			}
			// These fields are set on new and known beacons alike, on every load.
			beacon.setId(item.getInt("id"));
			beacon.setServerName(item.optString("name"));
			beacon.setTimezone(item.optString("timezone", null));
			beacon.setLatitude(item.optDouble("latitude", 0));
			beacon.setLongitude(item.optDouble("longitude", 0));
			beacon.setRank(item.optInt("rank", 1));
			// the server gives seconds; a beacon keeps milliseconds
			beacon.setDwellTime(item.optInt("dwell_time", 60) * 1000);
			// Also seconds: the default 10 becomes 10000 ms.
			beacon.setHoverTime(item.optInt("hover_time", 10) * 1000);
			addEvents(beacon, item.optJSONObject("events"), events);
		}

		JSONArray networks = data.optJSONArray("wifi_networks");
		for (int i = 0; networks != null && i < networks.length(); i++) {
			JSONObject item = networks.getJSONObject(i);
			WifiNetwork network = WifiNetworkStore.getInstance(context).findNetworkById(item.getInt("id"));
			// A known network keeps its stored ssid, password, security type and dwell time. Only
			// its events are replaced below.
			if (network == null) {
				network = new WifiNetwork(item.getInt("id"), item.getString("ssid"), item.optString("password", null),
						item.optInt("security_type", 1), item.optInt("dwell_time", 60));
				WifiNetworkStore.getInstance(context).saveNetwork(network);
			}
			addEvents(network, item.optJSONObject("events"), events);
		}
	}

	/**
	 * Applies each server config value whose key this app can bind, as a configuration override.
	 */
	private static void applyConfigValues(JSONArray values) throws JSONException {
		HashMap<String, String> overrides = new HashMap<String, String>();
		for (int i = 0; values != null && i < values.length(); i++) {
			JSONObject value = values.getJSONObject(i);
			HashMap<String, Object> entry = new HashMap<String, Object>();
			for (Iterator<String> names = value.keys(); names.hasNext(); ) {
				String name = names.next();
				// Every field is kept as text, and a JSON null as null.
				entry.put(name, value.isNull(name) ? null : value.getString(name));
			}
			// hasMatchingKey takes a list. A list of one lets each value be accepted or refused on
			// its own.
			ArrayList<HashMap<String, Object>> single = new ArrayList<HashMap<String, Object>>();
			single.add(entry);
			if (ConfigHandler.getInstance().hasMatchingKey(single)) {
				overrides.put((String) entry.get("key"), (String) entry.get("value"));
			} else {
				Log.i("ProximitySDK", "Config value refused: " + entry.get("key"));
			}
		}
		// Overrides are applied only when at least one value was accepted.
		if (!overrides.isEmpty()) {
			ConfigHandler.getInstance().applyOverrides(overrides);
		}
	}

	private static void addEvents(BeaconBase item, JSONObject ids, HashMap<Integer, Event> events) throws JSONException {
		String[] names = {"enter", "exit", "dwell", "hover", "connect", "disconnect"};
		EventType[] types = {EventType.ENTER_EVENT, EventType.EXIT_EVENT, EventType.DWELL_EVENT, EventType.HOVER_EVENT, EventType.CONNECT_EVENT, EventType.DISCONNECT_EVENT};
		for (int t = 0; t < names.length; t++) {
			// Every type is reset even when the server lists no ids for it, so a missing list
			// clears that type's events.
			item.resetEvents(types[t]);
			JSONArray typeIds = ids == null ? null : ids.optJSONArray(names[t]);
			for (int i = 0; typeIds != null && i < typeIds.length(); i++) {
				// Ids with no parsed event are skipped.
				Event event = events.get(typeIds.getInt(i));
				if (event != null) {
					item.addEvent(types[t], event);
				}
			}
		}
	}

	private static Event parseEvent(JSONObject item) throws JSONException {
		// Only id is required here. Missing weight, offer_interval or schedule fields become 0,
		// and a condition's operator defaults to "eq".
		Event event = new Event(item.getInt("id"));
		event.setTitle(item.optString("title"));
		event.setDescription(item.optString("description"));
		event.setWeight(item.optInt("weight"));
		event.setOfferInterval(item.optInt("offer_interval"));
		JSONObject schedule = item.optJSONObject("schedule");
		if (schedule != null) {
			event.setSchedule(new Schedule(schedule.optLong("start"), schedule.optLong("end"), schedule.optInt("days"),
					schedule.optInt("start_minute"), schedule.optInt("end_minute")));
		}
		JSONArray conditions = item.optJSONArray("conditions");
		for (int i = 0; conditions != null && i < conditions.length(); i++) {
			JSONObject condition = conditions.getJSONObject(i);
			event.addCondition(new AttributeCondition(condition.getString("attribute"), condition.optString("operator", "eq"),
					condition.optString("value"), condition.optInt("weight")));
		}
		JSONObject action = item.optJSONObject("action");
		if (action != null) {
			Action eventAction = new Action(action.optInt("type"));
			JSONObject values = action.optJSONObject("values");
			for (Iterator<String> names = values == null ? null : values.keys(); names != null && names.hasNext(); ) {
				String name = names.next();
				eventAction.addNameValue(name, values.getString(name));
			}
			event.setAction(eventAction);
		}
		JSONObject notification = item.optJSONObject("notification");
		if (notification != null) {
			event.setNotification(new Notification2(notification.optString("title"), notification.optString("message")));
		}
		JSONObject variables = item.optJSONObject("variables");
		if (variables != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> names = variables.keys(); names.hasNext(); ) {
				String name = names.next();
				map.put(name, variables.getString(name));
			}
			event.setVariables(map);
		}
		return event;
	}
}
