package com.aldavio.sdk.ui.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldavio.sdk.core.internal.SignalInternal;

/**
 * Receives the alarm of a delayed activation and posts its notification.
 */
public class SignalDelayedActivationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// After a process restart nothing has initialized the SDK yet.
		if (SignalInternal.getInternal().getContext() == null) {
			SignalInternal.getInternal().initializeOrphaned(context);
		}
		// The opt-out check needs the core initialized above. An opted-out user gets no
		// notification.
		if (SignalInternal.getInternal().isUserOptedOut()) {
			return;
		}
		SignalUIInternal ui = SignalUIInternal.getInternal();
		// The UI side is initialized on its own, and only when its resources are missing.
		if (ui.getResources() == null) {
			ui.initializeOrphaned(context);
		}
		ui.createNotification(ui.intentToSignalActivation(intent));
	}
}
