package com.aldavio.sdk.core;

import android.app.Activity;

import com.aldavio.sdk.core.objects.SignalActivation;

import java.util.List;

/**
 * Presents activations (the UI part of the SDK registers itself as this client).
 */
public interface SignalActivationClient {
	Boolean canActivateContent(Signal signal, SignalActivation activation);

	void didReceiveActivations(List<SignalActivation> activations);

	void onActivityPause(Signal signal, Activity activity);

	void onActivityResume(Signal signal, Activity activity);
}
