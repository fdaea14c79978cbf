package com.zalralor.host;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava's platform check reads android.os.Build$VERSION through the system class loader, which under
 * the test runner holds the plain android-all jar outside Robolectric's sandbox: its Build can't
 * initialize there (native system properties) and the Error escapes RxJava's check, so no scheduler
 * starts. This answers the check from the sandbox's Build, as a device answers it.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

	@Implementation
	protected static int resolveAndroidApiVersion() {
		// Read inside the sandbox, where Build holds the SDK level the test runs with, so RxJava
		// sees that API level.
		return Build.VERSION.SDK_INT;
	}
}
