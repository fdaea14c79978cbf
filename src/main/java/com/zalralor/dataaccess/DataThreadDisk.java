/*
 * Reads one cached feed from the app files directory on its own thread and reports the outcome
 * through an OnDiskCacheListener. The file name is the decimal form of the key, which DataAccess
 * sets to the URL's hash code, and the object is read through FileSystemAccessor. A missing file,
 * a null result and any exception each lead to onCacheError, while a successful read leads to
 * onCacheReady. Both callbacks run on this thread, not on the main thread.
 */
package com.zalralor.dataaccess;

import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

import java.io.File;

public class DataThreadDisk extends Thread {
	public static final String TAG = DataThreadDisk.class.getName();
	private OnDiskCacheListener listener;
	private Integer key;
	private String url;
	private String type;
	private Object arg;
	
	public DataThreadDisk( String url, String type, OnDiskCacheListener listener, Integer key, Object arg ) {
		// Names the thread after the feed type, so concurrent reads can be told apart.
		super( Strings.build( new String[]{ TAG, "->", type } ) );
		this.key = key;
		this.listener = listener;
		this.url = url;
		this.type = type;
		this.arg = arg;
	}//constructor: DataThreadDisk


	@Override
	public void run() {
		String filename = String.valueOf( key );
		String path = App.get().getFilesDir().toString();
		File feed = new File( path + "/" + filename );
		if( feed.exists() ) {
			try {
				 Object obj = FileSystemAccessor.get().getReadFileToObject( filename );
				 if( obj == null ) {
					 listener.onCacheError( new Exception( "Could not read cached feed" ), url, type, key, arg );
				 } else {
					 listener.onCacheReady( obj, url, type, key, arg );
				 }
			} catch( Exception ex ) {
				L.e( TAG, "Exception reading from disk", ex );
				if( listener != null ) listener.onCacheError( ex, url, type, key, arg );
			}
		} else {
			if( listener != null ) listener.onCacheError( new Exception( "Feed does not exist on disk" ), url, type, key, arg );
		}
	}//method: run
	
}//class: DataThreadDisk
