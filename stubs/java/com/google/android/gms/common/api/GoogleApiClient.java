// Stand-in for Play services' GoogleApiClient: connects at once on the main thread; location requests made through it go to the framework LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The API is ignored here; the real builder's build() throws when none was added.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/** Nothing fails to connect here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();
	private boolean connecting;
	private boolean connected;
	private final Runnable connect = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
				callback.onConnected(null);
			}
		}
	};

	GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.callbacks = callbacks;
	}

	public void connect() {
		if (!connected && !connecting) {
			connecting = true;
			handler.post(connect);
		}
	}

	/** Also ends the location updates requested through this client. */
	public void disconnect() {
		handler.removeCallbacks(connect);
		for (LocationListener listener : new ArrayList<>(updates.keySet())) {
			removeLocationUpdates(listener);
		}
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** Fixes from the GPS and network providers, at most one per fastest interval, reach the listener on the main thread. */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!connected) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		removeLocationUpdates(listener);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		android.location.LocationListener forward = location -> listener.onLocationChanged(location);
		for (String provider : PROVIDERS) {
			if (manager.getAllProviders().contains(provider)) {
				// Only the fastest interval is passed on; the request's interval and priority are
				// ignored here.
				manager.requestLocationUpdates(provider, request.getFastestInterval(), 0, forward, Looper.getMainLooper());
			}
		}
		updates.put(listener, forward);
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forward = updates.remove(listener);
		if (forward != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
		}
	}
}
