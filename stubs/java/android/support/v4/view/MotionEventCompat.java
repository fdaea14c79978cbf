// Stands in for the support library's MotionEventCompat: hands each call on to the framework MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

	public static int getActionMasked(MotionEvent event) {
		return event.getActionMasked();
	}
}
