/*
 * Fetches a feed by URL on background threads and hands it to a listener registered under the
 * URL's hash code, calling the one-, two- and, when an arg was given, three-argument onDataReady
 * or onDataError overloads. getData and getFreshData store the request in instance fields, check
 * connectivity, start a watchdog thread that fails the request after the timeout, and start a
 * network thread unless one for the same key is still registered. After a cached copy is
 * delivered, a network refresh follows; it is skipped if the same URL was fetched less than a
 * minute earlier, and it is not delivered when its model equals the cached one. Request state
 * lives in single fields, so an instance tracks one request at a time, while the fetch timestamps
 * are static and shared by all instances.
 */
package com.zalralor.dataaccess;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.manageapps.app_95125.R;

/**
 * this is a helper class to re-direct noninal calls between disk and network.
 * 
 *
 */
public class DataAccess {

	/**
	 * Message a network error carries when a feed has no records; such errors are logged as
	 * warnings rather than errors.
	 */
	public static final String ZERO_RECORDS = "Zero Records";

	/**
	 * Milliseconds a request may run before the monitor reports a timeout; extendTimeout replaces
	 * it for this instance.
	 */
	private static final int DEFAULT_TIMEOUT = 60000;
	/**
	 * Minimum gap in milliseconds between restricted network fetches of the same URL, as checked
	 * by passesRestriction.
	 */
	private static final int DEFAULT_RESTRICTION = 60000;

	public static final String TAG = DataAccess.class.getName();

	public static final String DATAMODEL_NULL = "DataModel is Null";

	/**
	 * Bound to the main looper, so toasts and the retry after a disk error run on the UI thread
	 * whichever worker thread reports.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	private int timeout = DEFAULT_TIMEOUT;
	/**
	 * Set by getFreshData and cleared by both network callbacks; it is read only to label log
	 * lines.
	 */
	private volatile boolean isFresh;
	/**
	 * Elapsed time as last measured by the monitor; the duration logs print this value, so it can
	 * trail the real time by up to one five-second poll.
	 */
	private long duration;
	private boolean isNetworkCall;
	/**
	 * When true, a disk result removes the listener, so the network result that follows is only
	 * logged and never delivered.
	 */
	private boolean skipNetworkCallbackAfterDisk;
	private boolean shouldMonitor;
	/**
	 * Model from the last disk result, kept so the next network result can be compared with it;
	 * cleared after that comparison.
	 */
	private Object diskData;

	//state of the current request
	private String murl;
	/**
	 * Overwritten by every getData or getFreshData call; mkey is murl.hashCode() and keys the
	 * listener and thread tables.
	 */
	private String mtype;
	private Object marg;
	private Integer mkey;

	/**
	 * Maps each URL to the time in ms of its last network result that reached a listener.
	 */
	private static Map<String,Long> networkDataTimestamps = new HashMap<String,Long>();
	/**
	 * Section types that passesRestriction always lets through, whatever their last fetch time.
	 */
	private static List<String> noRestrictions = new ArrayList<String>();
	static { 
		noRestrictions.add( AppSections.USER_ACCOUNT );
		noRestrictions.add( AppSections.FAVORITES );
		noRestrictions.add( AppSections.MESSAGE_REPLIES );
		noRestrictions.add( AppSections.MESSAGES );
	}

	private Thread monitorThread;
	/**
	 * A network thread stays in this table until its callback or a timeout removes it, and no
	 * second thread for the same key starts while it is there.
	 */
	private Hashtable<Integer, Thread> runningNetworkThreads;
	private Hashtable<Integer, Thread> runningDiskThreads;
	private HashMap<Integer,OnDataReadyListener> listeners;
	private long start;
	private boolean suspendTimeoutNotifications;

	
	/**
	 * Watchdog that polls every five seconds. With the default 60000 ms timeout, the first poll on
	 * which elapsed time exceeds the limit comes at about 60 or 65 seconds. It then sends
	 * onDataError, stops, and posts the timeout toast unless notifications are suspended. Once the
	 * listener is gone because the request finished, it interrupts itself instead.
	 */
	private Runnable monitor = new Runnable() {
		@Override
		public void run() {
			while( shouldMonitor && !monitorThread.isInterrupted() ) {
				Utils.sleep( 5000 );
				duration = System.currentTimeMillis() - start;
				if( duration > timeout && listeners.containsKey( mkey ) ) {
					L.e( TAG, Strings.build( new String[]{ "TIMEOUT: occurred for url -> ", buildLog() } ) );
					callListenerOnDataError( new Exception( "Network Timeout in DataAccess" ), true );
					shouldMonitor = false;
					if( !suspendTimeoutNotifications ) handler.post( networkTimeout );
					monitorThread.interrupt();
					
					// Only the table entry is dropped, so a new request for this URL can start a
					// fresh thread; the old thread is not stopped.
					DataThreadNetwork thread = (DataThreadNetwork) runningNetworkThreads.get( mkey );
					if( thread != null ) runningNetworkThreads.remove( mkey );
				} else {
	                if( !listeners.containsKey( mkey ) ) monitorThread.interrupt();
				}
			}//while: shouldMonitor
			
		}//method: run
	};
	
	
	private Runnable networkTimeout = new Runnable() {
		@Override
		public void run() {
			// Picks the disk or network text according to the kind of call last started.
			int msgId = R.string.disk_timeout;
			if( isNetworkCall ) msgId = R.string.network_timeout;
			MoroToast.makeText( msgId, Toast.LENGTH_SHORT );
		}//method: run
	};

	
	/**
	 * Private, so instances come only from newInstance.
	 */
	private DataAccess() {
		init();
	}

	
	private void init() {
		runningNetworkThreads = new Hashtable<Integer, Thread>();
		runningDiskThreads = new Hashtable<Integer, Thread>();
		listeners = new HashMap<Integer,OnDataReadyListener>();
		if( handler == null ) handler = new Handler();
	}//method: init


	public static DataAccess newInstance() {
		final DataAccess dataAccess = new DataAccess();
		return dataAccess;
	}


	/**
	 * A cache file is named by the decimal hash code of its URL, inside the app files directory,
	 * which is the same name DataThreadDisk reads; this reports only whether that file exists.
	 */
	public static boolean isOnDisk( String url ) {
		String filename = String.valueOf( url.hashCode() );
		String dir = App.get().getFilesDir().getAbsolutePath();
		String fullFileName = Strings.build( new String[]{ dir, "/", filename } );
		File file = new File( fullFileName );
		return file.exists();
	}//method: is on disk


	/**
	 * Deletes each entry of the app files directory, then tries to delete the directory itself.
	 */
	public static void clearCache() {
		String dirPath = App.get().getFilesDir().getAbsolutePath();
		File dir = new File( dirPath );
		if( dir.isDirectory() ) {
			String[] children = dir.list();
			if( children != null && children.length > 0 ) {
				for( String element : children ) {
					File temp = new File( dirPath + "/" + element );
					temp.delete();
				}//for each: file
			}//there are files
			dir.delete();
		}//end if: is dir
	}//method: clear disk cache


	
	/**
	 * requests the data from the network and monitors the request.
	 * if network is not available, the listener's onDataError callbacks are invoked.
	 * @param url
	 * @param type
	 * @param listener
	 */
	public synchronized void getData( String url, String type, OnDataReadyListener listener, Object arg ) {
		// These fields must be set before any thread starts, because every later step and callback
		// reads them instead of parameters.
		murl = url;
		mtype = type;
		mkey = murl.hashCode();
		marg = arg;
		
		// A later request for the same URL replaces this listener, since both share one key.
		listeners.put( mkey, listener );
		
		//initiate request
		//start with fresh network call.
		getRemoteDataAndMonitor( false );
	}


	public synchronized void getData( String url, String type, OnDataReadyListener listener ) {
		getData( url, type, listener, null );
	}

	
	/**
	 * this methods functions like getData, but marks the request as fresh.
	 * @param url
	 * @param type
	 * @param listener
	 */
	public synchronized void getFreshData( String url, String type, OnDataReadyListener listener, Object arg ) {
		L.e( "url", url );
		murl = url;
		mtype = type;
		mkey = murl.hashCode();
		marg = arg;
		
		listeners.put( mkey, listener );

		// Only changes the log label to [network fresh]; the fetch is the same unrestricted one
		// that getData makes.
		isFresh = true;
		getRemoteDataAndMonitor( false );
	}


	public synchronized void getFreshData( String url, String type, OnDataReadyListener listener ) {
		getFreshData( url, type, listener, null );
	}

	
	/**
	 * restrict is true only for the refresh after a disk result, while getData and getFreshData
	 * pass false and skip the one-minute check. With no network, the listener gets onDataError at
	 * once and is removed, and no thread starts.
	 */
	private void getRemoteDataAndMonitor( boolean restrict ) {
		if( !restrict || passesRestriction() ) {
			if( !Utils.isNetworkUp() ) {
				showNoNetworkMessage();
				callListenerOnDataError( new Exception("No network connectivity for -> getRemoteDataAndMonitor()"), true );
				shouldMonitor = false;
			} else {
                startMonitoring();
                startNetworkThread();
			}
		}//end if: check restrictions
	}//method: get remote data and monitor


	/**
	 * Types listed in noRestrictions always pass. Otherwise a URL last fetched 40000 ms ago gives
	 * 40000 < 60000, so this returns false and removes the listener without a callback, while one
	 * fetched 70000 ms ago passes.
	 */
	private boolean passesRestriction() {
		boolean pass = true;
		if( !noRestrictions.contains( mtype ) ) {
			Long lastExecuted = networkDataTimestamps.get( murl ); 
			if( lastExecuted != null ) {
				Date now = new Date();
				if( (now.getTime() - lastExecuted) < DEFAULT_RESTRICTION ) {
					pass = false;
					removeListener();
					StringBuilder sb = new StringBuilder();
					DateFormat df = DateFormat.getTimeInstance( DateFormat.MEDIUM );
					sb.append( "Skipping unnecessary network call [last executed: " )
						.append( df.format( new Date( lastExecuted ) ) ).append( "; now: " )
						.append( df.format( now ) ).append( "] " ).append( buildLog() );
					L.w( TAG, sb.toString() );
				}//end if: passes restriction
			}//end if: has been executed before
		}//end if: does not have an exception
		return pass;
	}//method: passes restriction


	/**
	 * The timeout is counted from here, just before the network thread starts.
	 */
	private void startMonitoring() {
		shouldMonitor = true;
		start = System.currentTimeMillis();
		monitorThread = ThreadFactory.newLowPriorityThread( monitor, Strings.build( new String[]{ TAG, ".getFeed(): monitor->", mtype } ) );
		monitorThread.start();
	}//method: start monitoring


	public void setSkipNetworkCallbackAfterDisk( boolean skip ) {
		this.skipNetworkCallbackAfterDisk = skip;
	}


	/**
	 * Sets the timeout in milliseconds outright rather than adding to it; because the monitor
	 * reads the field on each poll, the change also reaches a request already running.
	 */
	public void extendTimeout( int timeout ) {
		this.timeout = timeout;
	}


	public void setSuspendTimeoutNotifications( boolean suspendTimeoutNotifications ) {
		this.suspendTimeoutNotifications = suspendTimeoutNotifications;
	}


	private void showNoNetworkMessage() {
		handler.post( new Runnable() {
			@Override
			public void run() {
				MoroToast.makeText( R.string.no_network_connectivity, Toast.LENGTH_SHORT );
			}
		});
	}//method: show no network message


	/**
	 * Reads the cached copy of the current URL on a thread keyed by its hash, and the result comes
	 * back through DiskCacheListener.
	 */
	private void startDiskThread() {
		isNetworkCall = false;
		if( !runningDiskThreads.containsKey( mkey ) ) {
			DataThreadDisk thread = ThreadFactory.newThreadDisk( murl, mtype, new DiskCacheListener(), mkey, marg );
			runningDiskThreads.put( mkey, thread );
			thread.start();
			L.d( TAG, Strings.build( new String[]{ "Starting thread ", buildLog() } ) );
		} else {
			runningDiskThreads.get( mkey ).run();
		}
	}//method: start disk thread
	
	
	/**
	 * When a thread for this key is still registered, none starts; the running thread's result
	 * then goes to whichever listener is stored under mkey at that time.
	 */
	private void startNetworkThread() {
		L.e( "loadingUrl", murl );
		isNetworkCall = true;
		if( !runningNetworkThreads.containsKey( mkey ) ) {
			DataThreadNetwork thread = ThreadFactory.newThreadNetwork( murl, mtype, new NetworkDataListener(), mkey, marg );
			runningNetworkThreads.put( mkey, thread );
			thread.start();
			L.d( TAG, Strings.build( new String[]{ "Starting thread ", buildLog() } ) );
		} else {
			L.d( TAG, Strings.build( new String[]{ "Thread already running ", buildLog() } ) );
		}
	}//method: start network thread
	

	private class DiskCacheListener implements OnDiskCacheListener {
		@Override
		public void onCacheReady( Object data, String url, String type, Integer key, Object arg ) {
			// Kept so the network result that follows can be compared with it and dropped if
			// unchanged.
			diskData = data;
			boolean removeListener = skipNetworkCallbackAfterDisk;
			callListenerOnDataReady( data, removeListener );
			runningDiskThreads.remove( key );
			L.i( TAG, Strings.build( new String[]{ "Transaction Duration (Disk-Data): ", String.valueOf(duration), "ms -> ", buildLog() } ) );
			
			// A non-null arg skips the network refresh, so such callers get only the cached copy.
			if( arg == null && Utils.isNetworkUp() ) {
				getRemoteDataAndMonitor( true );
			}//end if: get remote data
		}//method: on disk data ready
		
		@Override
		public void onCacheError( Exception ex, String url, String type, final Integer key, Object arg ) {
			// A missing or unreadable cache falls back to an unrestricted network fetch posted to
			// the main thread; with no network, the listener hears nothing.
			if( Utils.isNetworkUp() ) {
				handler.post( new Runnable() {
					@Override
					public void run() {
						getRemoteDataAndMonitor( false );
					}
				});
			}//network is up
		}//method: on cache error
	}//class: disk cache listener
	
	
	/**
	 * Calls the error overloads in a fixed order, the three-argument one only when an arg was
	 * given, and stops the monitor even when no listener is registered.
	 */
	private void callListenerOnDataError( Exception ex, boolean removeListener ) {
		OnDataReadyListener listener = listeners.get( mkey );
		if( listener != null ) {
			L.d( TAG, Strings.build( new String[]{ "Submitting data error callback", buildLog() } ) );
			listener.onDataError( ex );
			listener.onDataError( ex, mtype );
			if( marg != null ) listener.onDataError( ex, mtype, marg );
			if( removeListener ) removeListener();
		}//listener exists
		shouldMonitor = false;
		if( monitorThread != null ) monitorThread.interrupt();
	}//method: call listener on data error


	private void callListenerOnDataReady( Object data, boolean removeListener ) {
		OnDataReadyListener listener = listeners.get( mkey );
		if( listener != null ) {
			boolean submitCallback = true;
			// A network result equal to the disk model is not delivered, but the URL's timestamp
			// is still updated and the listener is still removed if requested.
			if( isNetworkCall && diskData != null ) {
				if( !modelsChanged( data ) ) submitCallback = false;
				diskData = null;
			}
	    	if( isNetworkCall ) networkDataTimestamps.put( murl, System.currentTimeMillis() );
	    	if( isNetworkCall ) networkDataTimestamps.put( murl, System.currentTimeMillis() );
			
			if( submitCallback ) {
				L.d( TAG, Strings.build( new String[]{ "Submitting data callback ", buildLog() } ) );
				listener.onDataReady( data );
				listener.onDataReady( data, mtype );
				if( marg != null ) listener.onDataReady( data, mtype, marg );			
			} else {
				L.w( TAG, Strings.build( new String[]{ "Skipping data callback (new model same as disk model) ", buildLog() } ) );
			}
			if( removeListener ) removeListener();
		} else {
			L.w( TAG, Strings.build( new String[]{ "Skipping data callback (listener null)", buildLog() } ) );
		}
		
		shouldMonitor = false;
		monitorThread.interrupt();
	}//method: call listener on data ready
	
	
	/**
	 * Reports a change unless both objects are AbstractDataRowModel instances and equals holds, so
	 * data of any other type is always delivered.
	 */
	private boolean modelsChanged( Object newModel ) {
		boolean changed = true;
		if( diskData != null && diskData instanceof AbstractDataRowModel && newModel instanceof AbstractDataRowModel ) {
			AbstractDataRowModel model1 = (AbstractDataRowModel) newModel;
			AbstractDataRowModel model2 = (AbstractDataRowModel) diskData;
			if( model1.equals( model2 ) ) {
				changed = false;
			}
		}
		return changed;
	}//method: models changed
	
	
	/**
	 * Both callbacks clear isFresh and, after notifying, remove the thread from the table so a
	 * later fetch of the URL can start a new one.
	 */
	private class NetworkDataListener implements OnNetworkDataListener {
		@Override
		public void onCacheReady( Object data, Integer key, String url, String type, Object arg ) {
			isFresh = false;
			callListenerOnDataReady( data, true );
			L.i( TAG, Strings.build( new String[]{ "Transaction Duration (Network-Data): ", String.valueOf(duration), "ms -> ", buildLog() } ) );
			runningNetworkThreads.remove( key );
		}//method: on cache ready
		
		
		@Override
		public void onCacheError( Exception ex, Integer key, String url, String type, Object arg ) {
			isFresh = false;
			// An empty-feed error is expected, so it is logged at warning level; the listener
			// still gets onDataError.
			if( ex != null && Utils.isEqual( ex.getMessage(), ZERO_RECORDS ) ) L.w( TAG, "", ex ); else L.e( TAG, "", ex );
			callListenerOnDataError( ex, true );
			runningNetworkThreads.remove( key );
		}//method: on cache error
	}//class: NetworkDataListener


	/**
	 * After removal, later callbacks for this key are only logged, and the monitor interrupts
	 * itself on its next poll.
	 */
	private void removeListener() {
		L.d( TAG, Strings.build( new String[]{ "Removing listener ", buildLog() } ) );
		listeners.remove( mkey );
	}//method: remove listener


	private String getCallTypeString() {
		String callType;
		if( isNetworkCall ) {
			if( isFresh ) {
				callType = "[network fresh]";
			} else {
				callType = "[network]";
			}
		} else {
			callType = "[disk]";
		}
		return callType;
	}//method: get call type string


	private String buildLog() {
		// The URL is written as xxx, so it never appears in these log lines.
		return Strings.build( new String[]{ getCallTypeString(), ": type=", mtype, "; url=xxx" } );
	}//method: build logger string
	
}//class: DataAccess
