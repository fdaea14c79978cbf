// Stands in for the design library's CoordinatorLayout: a frame that places its first AppBarLayout at the top and every match_parent-high child below it.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public CoordinatorLayout(Context context) {
		super(context);
	}

	public CoordinatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private AppBarLayout findAppBar() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AppBarLayout && getChildAt(i).getVisibility() != GONE) {
				return (AppBarLayout) getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A child is chosen by its height alone, not by a layout_behavior as in the library.
	 */
	private boolean isBelowBar(View child, AppBarLayout bar) {
		return child != bar && child.getVisibility() != GONE && child.getLayoutParams().height == LayoutParams.MATCH_PARENT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		AppBarLayout bar = findAppBar();
		if (bar == null) {
			return;
		}
		int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - bar.getMeasuredHeight());
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isBelowBar(child, bar)) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		AppBarLayout bar = findAppBar();
		if (bar == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isBelowBar(child, bar)) {
				child.offsetTopAndBottom(bar.getBottom() - child.getTop());
			}
		}
	}
}
