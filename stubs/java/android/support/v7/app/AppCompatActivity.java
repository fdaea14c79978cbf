// Stands in for the support library's AppCompatActivity: a FragmentActivity; the window keeps the framework's own action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

	/** Does nothing, as in the support library since the window progress bar went away. */
	@Deprecated
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
	}
}
