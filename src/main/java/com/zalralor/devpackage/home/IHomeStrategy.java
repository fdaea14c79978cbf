package com.zalralor.devpackage.home;

/**
 * How the home screen shows its pictures.
 */
interface IHomeStrategy {

	/**
	 * SlideShowStrategy's init also starts the show, so a following resume is harmless.
	 */
	void init();

	void pause();

	void resume();

}
