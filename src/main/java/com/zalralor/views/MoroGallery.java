package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full screen galleries' gallery: an {@link InfiniteGallery}, stepping one item per swipe.
 */
public class MoroGallery extends InfiniteGallery {

	/**
	 * Only passes the constructors on; the attrs forms let layouts inflate it from XML.
	 */
	public MoroGallery(Context context) {
		super(context);
	}

	public MoroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoroGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
