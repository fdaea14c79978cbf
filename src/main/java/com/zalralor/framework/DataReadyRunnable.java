package com.zalralor.framework;

/**
 * A {@link StateCheckRunnable} carrying the data that arrived for it.
 */
public abstract class DataReadyRunnable extends StateCheckRunnable {

	protected Object data;

	/**
	 * Set the data before the run is posted; execute reads it.
	 */
	public void setData( Object data ) {
		this.data = data;
	}

}//class: DataReadyRunnable
