package com.zalralor.events;

import android.view.animation.Animation;

/**
 * A do-nothing listener; subclasses override only the callbacks they need.
 */
public class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart( Animation animation ) {}

	@Override
	public void onAnimationEnd( Animation animation ) {}

	@Override
	public void onAnimationRepeat( Animation animation ) {}

}//class: AnimationAdapter
