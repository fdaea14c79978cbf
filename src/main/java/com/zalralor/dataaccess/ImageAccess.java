package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Images by URL: kept in memory once fetched, and in the files dir ("img_" + the URL's hashCode)
 * when asked to.
 */
public class ImageAccess {

	public static final String TAG = ImageAccess.class.getName();

	private static final ImageAccess INSTANCE = new ImageAccess();

	/**
	 * Hashtable is synchronized, as put threads and callers write to it at once; it holds no null
	 * keys or values, and no null bitmap is ever put.
	 */
	private final Map<String, Bitmap> images = new Hashtable<String, Bitmap>();


	private ImageAccess() {
	}

	public static ImageAccess get() {
		return INSTANCE;
	}


	/** Whether the image is at hand, in memory or on disk. */
	public static boolean exists( String url ) {
		// Empty URLs return before getFile, which would throw on null.
		return !Utils.isEmpty( url ) && ( INSTANCE.images.containsKey( url ) || getFile( url ).exists() );
	}


	/** Fetches the image on a new thread, keeps it (and saves it when toDisk) and then runs done. */
	public void put( final String url, final boolean toDisk, final Runnable done ) {
		ThreadFactory.newThread( new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download( url );
				// Only fetched images are saved; done runs, on this worker thread, even when the
				// download failed.
				if( bitmap != null && toDisk ) save( url, bitmap );
				if( done != null ) done.run();
			}
		}, Strings.build( TAG, ".put()" ) ).start();
	}//method: put


	/** The image, from memory, disk or the network, in that order; blocks, null on failure. */
	public Bitmap getImage( String url ) {
		if( Utils.isEmpty( url ) ) return null;
		Bitmap bitmap = images.get( url );
		if( bitmap == null && getFile( url ).exists() ) {
			bitmap = BitmapFactory.decodeFile( getFile( url ).getAbsolutePath() );
			if( bitmap != null ) images.put( url, bitmap );
		}
		// A bitmap fetched here is kept in memory but never written to disk.
		return bitmap != null ? bitmap : download( url );
	}//method: get image


	private Bitmap download( String url ) {
		byte[] data = HttpClient.get().getBinary( url );
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray( data, 0, data.length );
		if( bitmap != null ) images.put( url, bitmap );
		else L.w( TAG, Strings.build( "Could not load image ", url ) );
		return bitmap;
	}//method: download


	private static void save( String url, Bitmap bitmap ) {
		try {
			FileOutputStream out = new FileOutputStream( getFile( url ) );
			// PNG is lossless; the quality 100 is ignored for it.
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
			out.close();
		} catch( Exception e ) {
			L.e( TAG, "Could not save image", e );
		}
	}//method: save


	private static File getFile( String url ) {
		return new File( App.get().getFilesDir(), Strings.build( "img_", String.valueOf( url.hashCode() ) ) );
	}

}//class: ImageAccess
