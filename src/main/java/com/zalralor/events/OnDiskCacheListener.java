package com.zalralor.events;

/**
 * Here key follows url and type, unlike in OnNetworkDataListener.
 */
public interface OnDiskCacheListener {

	void onCacheReady( Object data, String url, String type, Integer key, Object arg );

	void onCacheError( Exception ex, String url, String type, Integer key, Object arg );

}//interface: OnDiskCacheListener
