package com.aldavio.sdk.core;

/**
 * State of the SDK as reported to SignalClient.didStatusChange.
 */
public enum SignalSdkStatus {
	NOT_STARTED, DISABLED, OPTED_OUT, PERMISSION_DENIED, LISTENING
}
