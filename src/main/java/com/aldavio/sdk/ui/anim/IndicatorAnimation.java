package com.aldavio.sdk.ui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class IndicatorAnimation {
	private static final long DURATION_MILLIS = 300;

	/** Fades out and back in once. */
	public static Animation fadeInAndOut() {
		// Alpha goes from 1 to 0.2, then REVERSE with one repeat fades back, 600 ms in all.
		AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
		animation.setDuration(DURATION_MILLIS);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(1);
		return animation;
	}
}
