package com.zalralor.devpackage.home;

/**
 * A job the home screen runs, told about the screen's lifecycle.
 */
interface IHomeTask {

	/**
	 * UserLocationTask works only here; its start and stop do nothing.
	 */
	void execute();

	void start();

	void stop();

	void pause();

	void resume();

	void destroy();

}
