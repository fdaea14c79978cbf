package com.aldavio.sdk.ui.anim;

import android.view.View;

/**
 * Moves and fades a view.
 */
public class ViewModifier {

	public void setTranslationX(View view, float translationX) {
		view.setTranslationX(translationX);
	}

	public void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public void animate(View view, float translationX, float alpha, long durationMillis) {
		// The animator starts by itself on the next frame, so this returns before the animation
		// ends.
		view.animate().translationX(translationX).alpha(alpha).setDuration(durationMillis);
	}
}
