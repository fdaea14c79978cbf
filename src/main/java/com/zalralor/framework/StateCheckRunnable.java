package com.zalralor.framework;

/**
 * A runnable that can be switched off, e.g. when its screen goes away before a posted run arrives.
 */
public abstract class StateCheckRunnable implements Runnable {

	/**
	 * Volatile, so disabling it on one thread is seen by the thread that runs it.
	 */
	private volatile boolean enabled = true;

	@Override
	public void run() {
		// A run already inside execute isn't stopped by disabling.
		if( enabled ) execute();
	}//method: run


	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}


	public abstract void execute();

}//class: StateCheckRunnable
