package com.zalralor.events;

/**
 * Data and error callbacks in three overloads, each adding type, then arg.
 */
public interface OnDataReadyListener {

	void onDataReady( Object data );

	void onDataReady( Object data, String type );

	void onDataReady( Object data, String type, Object arg );

	void onDataError( Exception ex );

	void onDataError( Exception ex, String type );

	void onDataError( Exception ex, String type, Object arg );

}//interface: OnDataReadyListener
