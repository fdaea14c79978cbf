// Stand-in for Fabric: starts the kits it is given, which do nothing more.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
	private static Fabric instance;

	private Fabric() {
	}

	/**
	 * The kits are ignored, while Fabric initializes each one.
	 */
	public static synchronized Fabric with(Context context, Object... kits) {
		if (instance == null) {
			instance = new Fabric();
		}
		return instance;
	}
}
