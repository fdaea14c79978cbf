package com.zalralor.helpers;

import com.zalralor.dataaccess.DataThreadDisk;
import com.zalralor.dataaccess.DataThreadNetwork;
import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.events.OnNetworkDataListener;

public class ThreadFactory {

	/**
	 * Returned unstarted; the caller starts it.
	 */
	public static Thread newThread( Runnable runnable, String name ) {
		return new Thread( runnable, name );
	}

	public static Thread newLowPriorityThread( Runnable runnable, String name ) {
		Thread thread = new Thread( runnable, name );
		// The lowest priority, a hint to the scheduler. The thread is not started here.
		thread.setPriority( Thread.MIN_PRIORITY );
		return thread;
	}

	/**
	 * Only constructs. The arguments are passed on unchanged.
	 */
	public static DataThreadDisk newThreadDisk( String url, String type, OnDiskCacheListener listener, Integer key, Object arg ) {
		return new DataThreadDisk( url, type, listener, key, arg );
	}

	public static DataThreadNetwork newThreadNetwork( String url, String type, OnNetworkDataListener listener, Integer key, Object arg ) {
		return new DataThreadNetwork( url, type, listener, key, arg );
	}

}//class: ThreadFactory
