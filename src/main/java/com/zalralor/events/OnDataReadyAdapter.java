package com.zalralor.events;

/**
 * Ignores every callback, errors included; override exactly the overloads your caller invokes.
 */
public class OnDataReadyAdapter implements OnDataReadyListener {

	@Override
	public void onDataReady( Object data ) {}

	@Override
	public void onDataReady( Object data, String type ) {}

	@Override
	public void onDataReady( Object data, String type, Object arg ) {}

	@Override
	public void onDataError( Exception ex ) {}

	@Override
	public void onDataError( Exception ex, String type ) {}

	@Override
	public void onDataError( Exception ex, String type, Object arg ) {}

}//class: OnDataReadyAdapter
