package com.aldavio.sdk.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over a corner of its target view; the target's parent must be a
 * FrameLayout.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	/**
	 * One params object is shared: the position and margin setters change it and apply it again.
	 */
	private final FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setPadding(8, 2, 8, 2);
		setVisibility(View.GONE);
		// With any other kind of parent, the badge is not added to a parent here.
		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this, mParams);
		}
	}

	public void setBadgePosition(int position) {
		// Any value up to 2, including 0 or a negative one, is top. Only 1 and 3 are left.
		int vertical = position <= POSITION_TOP_RIGHT ? Gravity.TOP : Gravity.BOTTOM;
		int horizontal = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT ? Gravity.LEFT : Gravity.RIGHT;
		mParams.gravity = vertical | horizontal;
		setLayoutParams(mParams);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		// The margin is the same on both sides of each axis, whichever corner is used.
		mParams.setMargins(horizontal, vertical, horizontal, vertical);
		setLayoutParams(mParams);
	}

	public void setBadgeBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
