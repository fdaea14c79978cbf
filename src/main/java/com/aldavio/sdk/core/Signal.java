package com.aldavio.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.objects.SignalActivation;

import java.util.List;
import java.util.Map;

/**
 * Public entry point of the Signal SDK: opt-in, listening, activations and privacy choices.
 */
public abstract class Signal {

	/**
	 * What the user did with a piece of content; reported to the server by name.
	 */
	public enum SignalUserActionType {
		CLICK_LEFT_BUTTON, CLICK_RIGHT_BUTTON, CLICK_OPEN_BUTTON, CLICK_CLOSE_BUTTON, SWIPE_LEFT, SWIPE_RIGHT,
		CLICK_AWAY_TO_CLOSE, NOTICE_ACCEPT, NOTICE_DECLINE
	}

	public static Signal get() {
		return SignalInternal.getInternal();
	}

	public abstract boolean initialize(Context context, SignalClient client, String apiKey);

	public abstract void start();

	public abstract void requestPermissions(Activity activity);

	public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, String locationRationale, String microphoneRationale);

	public abstract void onActivityPause(Activity activity);

	public abstract void onActivityResume(Activity activity);

	public abstract Activity getActivity();

	public abstract Context getContext();

	public abstract void setActivationClient(SignalActivationClient activationClient);

	public abstract List<SignalActivation> getAllActiveContent();

	public abstract void deactivateActivation(SignalActivation activation);

	public abstract void engagedContent(SignalActivation activation);

	public abstract void customActionOnContent(SignalActivation activation, String tag);

	public abstract void userActionOnContent(SignalActivation activation, SignalUserActionType action);

	public abstract void updateUserData(Map<String, String> userData);

	public abstract String getDeviceId(Context context);

	public abstract boolean isUserOptedOut();

	public abstract boolean getNoticeAndChoice();

	public abstract void userOptOut();

	public abstract void userOptOutOneHour();
}
