package com.zalralor.exceptions;

/**
 * Thrown when the application's configuration can't be built or fetched.
 */
public class AppInitException extends Exception {

	/**
	 * A fixed id keeps the serialized form compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public AppInitException( String message ) {
		super( message );
	}

}//class: AppInitException
