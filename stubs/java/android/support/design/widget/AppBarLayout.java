// Stands in for the design library's AppBarLayout: a vertical bar whose offset listeners hear 0 after layout and the collapsed offset on setExpanded(false); it does not move.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {

	public interface OnOffsetChangedListener {
		void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
	}

	private final List<OnOffsetChangedListener> mListeners = new ArrayList<>();
	private boolean mExpanded = true;

	public AppBarLayout(Context context) {
		this(context, null);
	}

	public AppBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
		mListeners.add(listener);
	}

	public void removeOnOffsetChangedListener(OnOffsetChangedListener listener) {
		mListeners.remove(listener);
	}

	/** The collapsible part: each CollapsingToolbarLayout's height above its minimum height. */
	public final int getTotalScrollRange() {
		int range = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CollapsingToolbarLayout) {
				range += child.getHeight() - child.getMinimumHeight();
			}
		}
		return range;
	}

	public void setExpanded(boolean expanded) {
		setExpanded(expanded, true);
	}

	/**
	 * The animate flag is ignored and nothing scrolls, unlike the library, which moves the bar
	 * (animated if asked).
	 */
	public void setExpanded(boolean expanded, boolean animate) {
		mExpanded = expanded;
		dispatchOffset();
	}

	private void dispatchOffset() {
		int offset = mExpanded ? 0 : -getTotalScrollRange();
		for (OnOffsetChangedListener l : new ArrayList<>(mListeners)) {
			l.onOffsetChanged(this, offset);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		dispatchOffset();
	}
}
