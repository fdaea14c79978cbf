package com.rennetec.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a triggered event: reports it with its visit to the server and shows the event's
 * notification, which opens the action's url or else the app.
 * Codes: 1 enter, 2 dwell, 3 exit, 4 hover (a beacon) or connect (a wifi network), 5 disconnect.
 */
class VisitTracker {
	private final Context context;

	VisitTracker(Context context) {
		this.context = context;
	}

	void recordEvent(int code, BeaconBase item, Event event) {
		try {
			// item must not be null; a non-Beacon item is reported under wifi_id.
			final JSONObject visit = new JSONObject().put("code", code).put("event_id", event.getId()).put("event_title", event.getTitle())
					.put(item instanceof Beacon ? "beacon_id" : "wifi_id", item.getId()).put("visit_id", item.getVisitID())
					.put("time", System.currentTimeMillis());
			// The post runs on its own thread, off the caller's thread; a failure is only logged,
			// not retried.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ApiClient.post("/visits", visit);
					} catch (Exception e) {
						Log.i("ProximitySDK", "Visit not sent: " + e.getMessage());
					}
				}
			}).start();
		} catch (JSONException e) {
			Log.i("ProximitySDK", "Visit not built: " + e.getMessage());
		}
		// Shown even when the visit could not be built or sent.
		showNotification(event);
	}

	private void showNotification(Event event) {
		Notification2 notification = event.getNotification();
		if (notification == null) {
			return;
		}
		String url = event.getAction() == null ? null : event.getAction().getValue("url");
		// Without a url the notification opens the app; getLaunchIntentForPackage can return null,
		// and then a tap does nothing but dismiss it.
		Intent intent = url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(notification.getTitle())
				.setContentText(notification.getMessage())
				.setAutoCancel(true);
		if (intent != null) {
			// Needed to start an activity from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The event id is both request code and notification id, so a repeat of the same event
			// replaces its notification instead of adding another.
			builder.setContentIntent(PendingIntent.getActivity(context, event.getId(), intent, PendingIntent.FLAG_IMMUTABLE));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(event.getId(), builder.build());
	}
}
