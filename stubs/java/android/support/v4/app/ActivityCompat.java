// Stands in for the support library's ActivityCompat: permission checks hand on to the framework.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
	}
}
