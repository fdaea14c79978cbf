package com.aldavio.sdk.core.internal;

/**
 * Server address, request headers and task types shared by the SDK's server calls.
 */
public interface Constants {
	/** System property that points the SDK at another server, e.g. a local one. */
	String SERVER_URL_PROPERTY = "signal.server.url";
	String DEFAULT_SERVER_URL = "https://api.signal.example/v1";

	String HEADER_API_KEY = "X-Signal-Api-Key";
	String HEADER_DEVICE_ID = "X-Signal-Device-Id";

	int TASK_REGISTER = 1;
	int TASK_EVENT = 2;
	int TASK_INITIALIZE = 6;
	int TASK_USER_DATA = 8;
}
