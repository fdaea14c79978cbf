package com.zalralor.devpackage.startup;

import android.os.Handler;

/**
 * Base for start-up steps; each tells the start-up handler when it is done.
 */
abstract class StartupTaskAbstract implements IStartupTask {

	/**
	 * The start-up handler this step reports its completion to.
	 */
	Handler target;

	StartupTaskAbstract(Handler target) {
		this.target = target;
	}

}
