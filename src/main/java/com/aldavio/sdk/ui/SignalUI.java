package com.aldavio.sdk.ui;

import android.content.Context;
import android.content.Intent;

import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.internal.SignalUIInternal;

/**
 * Public entry point of the SDK's screens: cards, web content, notifications and the navigator.
 */
public abstract class SignalUI {

	/**
	 * Apps reach the implementation only through this abstract type.
	 */
	public static SignalUI get() {
		return SignalUIInternal.getInternal();
	}

	/**
	 * @param resourceClass the app's R class; the SDK finds its layouts, ids and drawables in it by name
	 */
	public abstract boolean initialize(Context context, SignalUIClient client, Class<?> resourceClass);

	/**
	 * Null when the app gave no client. Callers check before each use, as the navigator does.
	 */
	public abstract SignalUIClient getClient();

	public abstract SignalActivation intentToSignalActivation(Intent intent);

	public abstract void showContent(Context context, SignalActivation content);

	public abstract void showContentNavigator(Context context);
}
