// Stands in for the support library's ViewCompat: hands each call on to the framework View.
package android.support.v4.view;

import android.content.res.ColorStateList;
import android.view.View;

public class ViewCompat {

	public static void setElevation(View view, float elevation) {
		view.setElevation(elevation);
	}

	public static void setBackgroundTintList(View view, ColorStateList tintList) {
		view.setBackgroundTintList(tintList);
	}
}
