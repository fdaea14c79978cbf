package com.zalralor.events;

/**
 * Here key precedes url, unlike in OnDiskCacheListener.
 */
public interface OnNetworkDataListener {

	void onCacheReady( Object data, Integer key, String url, String type, Object arg );

	void onCacheError( Exception ex, Integer key, String url, String type, Object arg );

}//interface: OnNetworkDataListener
