// Stands in for the design library's CollapsingToolbarLayout: a frame inside an AppBarLayout that keeps its scrims and does not collapse by itself.
package android.support.design.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {

	private Drawable mContentScrim;
	private Drawable mStatusBarScrim;

	public CollapsingToolbarLayout(Context context) {
		super(context);
	}

	public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Kept, never drawn; the library draws it.
	 */
	public void setContentScrim(Drawable drawable) {
		mContentScrim = drawable;
	}

	public void setStatusBarScrim(Drawable drawable) {
		mStatusBarScrim = drawable;
	}
}
