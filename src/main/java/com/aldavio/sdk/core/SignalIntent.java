package com.aldavio.sdk.core;

import android.content.Context;
import android.content.Intent;

import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.internal.SignalDelayedActivationReceiver;

/**
 * An explicit intent to one of the SDK's components.
 */
public class SignalIntent extends Intent {

	public SignalIntent(Context context, Class<?> cls) {
		super(context, cls);
	}

	/**
	 * The broadcast an alarm sends when a delayed activation is due; it carries the same extras as
	 * the notification's launch intent.
	 */
	public static SignalIntent createDelayedActivationIntent(Context context, SignalActivation activation) {
		SignalIntent intent = new SignalIntent(context, SignalDelayedActivationReceiver.class);
		intent.putExtra("notificationSource", "Signal360");
		intent.putExtra("activationId", String.valueOf(activation.getId()));
		intent.putExtra("contentId", String.valueOf(activation.getContentId()));
		intent.putExtra("contentType", activation.getContentType());
		intent.putExtra("fields", activation.getFieldsString());
		intent.putExtra("delayed", "true");
		return intent;
	}
}
