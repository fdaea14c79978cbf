package com.aldavio.sdk.core;

import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalCodeHeard;
import com.aldavio.sdk.core.objects.SignalLocation;

import java.util.List;
import java.util.Map;

/**
 * The app's hooks into the SDK. A null answer means the app has no opinion.
 */
public interface SignalClient {
	Boolean didHearCode(Signal signal, SignalCodeHeard codeHeard);

	void didReceiveActivations(Signal signal, List<SignalActivation> activations);

	void cacheOfflineContent(Signal signal, List<SignalActivationRule> rules);

	void geoFenceEntered(SignalLocation location);

	void geoFenceExited(SignalLocation location);

	void geoFencesUpdated(List<SignalLocation> locations);

	void didStatusChange(SignalSdkStatus status);

	void didCompleteRegistration(boolean registered);

	void didUpdateConfiguration(boolean isNewConfig);

	void didUpdateUserData(boolean success);

	Map<String, String> getTagsForCode(SignalCodeHeard codeHeard, Map<String, String> flattenedObject);

	List<String> getBeaconTagsForConfig();
}
