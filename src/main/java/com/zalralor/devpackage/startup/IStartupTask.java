package com.zalralor.devpackage.startup;

/**
 * One step of the start-up chain Main runs in order.
 */
interface IStartupTask {

	/**
	 * Starts this step; subclasses of StartupTaskAbstract report completion through their handler.
	 */
	void execute();

}
