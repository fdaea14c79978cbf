/*
 * Creates fresh fade-in and fade-out animations from the app's resources, loaded through the
 * application context.
 */
package com.zalralor.helpers;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.manageapps.app_95125.R;

public final class Anims {
	
	public static Animation newFadeIn(){
		return AnimationUtils.loadAnimation(App.get(), R.anim.fade_in);		
	}
	
	public static Animation newFadeOut(){
		return AnimationUtils.loadAnimation(App.get(), R.anim.fade_out);		
	}
	
}
