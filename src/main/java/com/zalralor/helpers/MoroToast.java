package com.zalralor.helpers;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;

/**
 * Toasts from any thread: each is posted to the main looper. A toast shown with an id replaces
 * the one still showing under the same id.
 */
public class MoroToast {

	/**
	 * Bound to the main looper, so any thread can ask for a toast.
	 */
	private static final Handler handler = new Handler( Looper.getMainLooper() );
	/**
	 * Read and written only inside posted runnables, so only on the main thread. It keeps the
	 * latest toast per id, and entries are never removed.
	 */
	private static final SparseArray<Toast> shown = new SparseArray<Toast>();

	public static void makeText( int resId, int duration ) {
		makeText( App.get().getString( resId ), duration );
	}

	public static void makeText( String text, int duration ) {
		show( text, duration, null );
	}

	public static void makeText( int resId, int duration, int id ) {
		makeText( App.get().getString( resId ), duration, id );
	}

	public static void makeText( String text, int duration, int id ) {
		show( text, duration, id );
	}


	private static void show( final String text, final int duration, final Integer id ) {
		handler.post( new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText( App.get(), text, duration );
				if( id != null ) {
					Toast previous = shown.get( id );
					// Cancels the earlier toast under this id so that rapid repeats replace each
					// other instead of queueing.
					if( previous != null ) previous.cancel();
					shown.put( id, toast );
				}
				toast.show();
			}
		});
	}//method: show

}//class: MoroToast
