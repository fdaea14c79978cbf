package com.rennetec.library;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The tracking thread: sends queued tracking events to the server as they come, and the area
 * scans every TRACKING_UPDATE_SECONDS or when a beacon scan upload is scheduled. After a failed
 * send the events wait one update interval and go with the next batch; an interrupt sends what is
 * queued and ends the thread.
 */
class TrackingRunnable implements Runnable {
	private final Context context;
	private final LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<JSONObject>();
	/**
	 * Long.MAX_VALUE means no upload scheduled; volatile because scheduleBeaconScan writes it from
	 * callers' threads while the loop reads it.
	 */
	private volatile long beaconScanDue = Long.MAX_VALUE;

	TrackingRunnable(Context context) {
		this.context = context;
	}

	/**
	 * The location is taken now, at the time of the event.
	 */
	void track(Context context, Beacon beacon, TrackingEvent event) {
		track(context, new LocationProvider(context).getLocation(), beacon, event);
	}

	/**
	 * @param item the beacon or wifi network of the event, or null for an app event.
	 */
	void track(Context context, Location location, BeaconBase item, TrackingEvent event) {
		try {
			// time is when the event was built, not when it is sent; a failed send can delay it by
			// intervals.
			JSONObject tracked = new JSONObject().put("event", event.name()).put("time", System.currentTimeMillis());
			if (item != null) {
				JSONObject subject = new JSONObject().put("id", item.getId()).put("name", item.getName()).put("visit_id", item.getVisitID());
				if (item instanceof Beacon) {
					Beacon beacon = (Beacon) item;
					subject.put("uuid", beacon.getUuid()).put("major", beacon.getMajor()).put("minor", beacon.getMinor()).put("rssi", beacon.getRssi());
				}
				// Any item that is not a Beacon is filed under wifi.
				tracked.put(item instanceof Beacon ? "beacon" : "wifi", subject);
			}
			if (location != null) {
				tracked.put("location", new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
						.put("accuracy", location.getAccuracy()).put("altitude", location.getAltitude())
						.put("speed", location.getSpeed()).put("bearing", location.getBearing()));
			}
			enqueue(tracked);
		} catch (JSONException e) {
			Log.i("ProximitySDK", "Tracking event not built: " + e.getMessage());
		}
	}

	void enqueue(JSONObject tracked) {
		try {
			// Statuses are read at enqueue time, so they describe the moment of the event.
			tracked.put("statuses", ProviderStatusUpdater.getStatuses());
		} catch (JSONException e) {
			// statuses are plain values
		}
		// offer does not fail here: the queue's capacity is Integer.MAX_VALUE.
		queue.offer(tracked);
	}

	/**
	 * Sends the beacon area scans after the delay instead of with the next regular update.
	 */
	void scheduleBeaconScan(long delay) {
		// Math.min keeps the earliest due time; a later request never postpones an earlier one,
		// e.g. due in 5 s then a request for 30 s stays at 5 s.
		beaconScanDue = Math.min(beaconScanDue, System.currentTimeMillis() + delay);
	}

	@Override
	public void run() {
		long nextAreaScans = System.currentTimeMillis() + ProximityManager.getInstance().getTrackingInterval();
		boolean running = true;
		while (running) {
			ArrayList<JSONObject> batch = new ArrayList<JSONObject>();
			try {
				// Waits until the earlier of the two due times, never below 1 ms, so a due time
				// already passed still gives a short wait.
				long wait = Math.max(1, Math.min(nextAreaScans, beaconScanDue) - System.currentTimeMillis());
				JSONObject first = queue.poll(wait, TimeUnit.MILLISECONDS);
				if (first != null) {
					batch.add(first);
				}
			} catch (InterruptedException e) {
				// An interrupt ends the loop after one last pass that sends the queued events and
				// the area scans.
				running = false;
			}
			// Every other queued event joins the batch, so they go in one request.
			queue.drainTo(batch);
			// A failure requeues only while running; on the final pass a failed batch is not kept.
			if (!batch.isEmpty() && !send("/track", new JSONObject(), "events", new JSONArray(batch)) && running) {
				// Requeued at the tail, so events tracked during the send come before them.
				queue.addAll(batch);
				try {
					// One interval between a failure and the retry keeps an unreachable server
					// from being called in a loop.
					Thread.sleep(ProximityManager.getInstance().getTrackingInterval());
				} catch (InterruptedException e) {
					running = false;
				}
			}
			long now = System.currentTimeMillis();
			// Area scans go on schedule, when a beacon scan is due, and once more as the thread
			// ends.
			if (!running || now >= nextAreaScans || now >= beaconScanDue) {
				nextAreaScans = now + ProximityManager.getInstance().getTrackingInterval();
				// Cleared here because the scans sent now include the beacon scan that was due.
				beaconScanDue = Long.MAX_VALUE;
				sendAreaScans();
			}
		}
	}

	private void sendAreaScans() {
		JSONObject beacons = BeaconScanCache.getInstance().drain();
		JSONObject wifi = WifiScanCache.getInstance().drain();
		if (beacons.length() > 0 || wifi.length() > 0) {
			try {
				// drain() has already emptied the caches, so a failed post is not resent.
				send("/areascans", new JSONObject().put("beacons", beacons), "wifi", wifi);
			} catch (JSONException e) {
				// objects only
			}
		}
	}

	/**
	 * Posts body with value under name; false on any exception, with the reason only logged.
	 */
	private boolean send(String path, JSONObject body, String name, Object value) {
		try {
			ApiClient.post(path, body.put(name, value));
			return true;
		} catch (Exception e) {
			Log.i("ProximitySDK", "Tracking send failed: " + e.getMessage());
			return false;
		}
	}
}
