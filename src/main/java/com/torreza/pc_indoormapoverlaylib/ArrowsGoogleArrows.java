package com.torreza.pc_indoormapoverlaylib;

/**
 * Arrows are not drawn on Google maps: this stands for no overlay, and remove has nothing to do.
 */
public final class ArrowsGoogleArrows implements IArrows {
	/**
	 * Calling it any number of times has no effect.
	 */
	public final void remove() {
	}
}
