package com.zalralor.helpers;

/**
 * An event passed through the application's event subject, identified by its result code.
 */
public class EventResult {

	/**
	 * Fixed at construction; listeners can tell events apart by this code alone.
	 */
	private final int resultCode;

	public EventResult( int resultCode ) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

}//class: EventResult
