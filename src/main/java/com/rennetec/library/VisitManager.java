package com.rennetec.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Visits opened by NFC tags whose URL is http://&lt;NFC_DOMAIN&gt;/&lt;application id&gt;/&lt;tag&gt;: a tap
 * opens a tag visit and is tracked; closeVisits ends the open one.
 */
class VisitManager {
	private static String tagVisitId;
	private final Context context;

	VisitManager(Context context, ProximityManager proximityManager) {
		this.context = context;
	}

	void handleIntent(Intent intent) {
		Uri data = intent.getData();
		if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) || data == null || data.getHost() == null
				|| !data.getHost().replaceFirst("^www\\.", "").equals(ProximityManager.host)
				|| data.getPathSegments().size() < 2 || !data.getPathSegments().get(0).equals(ProximityManager.appId)) {
			return;
		}
		// Each tap opens a new visit id, replacing any open one.
		tagVisitId = UUID.randomUUID().toString();
		ProximityService service = ProximityService.getInstance();
		// Without a running service the tap is not tracked, though the visit is still opened.
		if (service != null && service.mTrackingRunnable != null) {
			try {
				// Handed straight to enqueue, so unlike track() it carries no location.
				service.mTrackingRunnable.enqueue(new JSONObject().put("event", TrackingEvent.swNfcTap.name()).put("time", System.currentTimeMillis())
						.put("tag", new JSONObject().put("id", data.getLastPathSegment()).put("visit_id", tagVisitId)));
			} catch (JSONException e) {
				Log.i("ProximitySDK", "Tag visit not built: " + e.getMessage());
			}
		}
	}

	void closeVisits() {
		tagVisitId = null;
	}
}
