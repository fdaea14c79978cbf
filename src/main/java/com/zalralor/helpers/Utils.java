package com.zalralor.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.zalralor.config.ConfigManager;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Executor;

import net.manageapps.app_95125.R;
import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

public class Utils {

	public static final String TAG = Utils.class.getName();

	/** Launcher sizes in the config are given for a screen this many dips wide. */
	private static final float BASE_WIDTH_DIPS = 320f;

	/**
	 * Posts every task to the main looper; this is the observeOn target in SCHEDULERS.
	 */
	private static final Scheduler MAIN_THREAD = Schedulers.from( new Executor() {
		private final Handler handler = new Handler( Looper.getMainLooper() );
		@Override
		public void execute( Runnable command ) {
			handler.post( command );
		}
	});

	/**
	 * One instance shared for all types. applySchedulers may cast it because it only reschedules
	 * and never touches the items.
	 */
	private static final Observable.Transformer<Object, Object> SCHEDULERS = new Observable.Transformer<Object, Object>() {
		@Override
		public Observable<Object> call( Observable<Object> observable ) {
			return observable.subscribeOn( Schedulers.io() ).observeOn( MAIN_THREAD );
		}
	};


	public static boolean isEmpty( String value ) {
		// Whitespace-only counts as empty.
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmpty( Collection<?> list ) {
		return list == null || list.isEmpty();
	}

	public static boolean isEqual( Object a, Object b ) {
		// null equals only null.
		return a == null ? b == null : a.equals( b );
	}

	/** A whole number, as callers then parse it with Integer.parseInt. */
	public static boolean isNumeric( String value ) {
		// Digits with an optional leading minus: "12" and "-3" pass; "1.5", " 12", "+3" and ""
		// fail. A long run of digits passes here yet overflows Integer.parseInt.
		return value != null && value.matches( "-?\\d+" );
	}

	/** "true" (any case) and "1" are true. */
	public static boolean isTrue( String value ) {
		// Surrounding spaces are ignored, so " TRUE " is true; "yes" and "0" are false.
		return value != null && ( value.trim().equalsIgnoreCase( "true" ) || value.trim().equals( "1" ) );
	}

	public static boolean isNetworkUp() {
		ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService( Context.CONNECTIVITY_SERVICE );
		// No connectivity service counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}//method: is network up

	/**
	 * A section can be opened offline once the offline download has finished and the app's
	 * config turns offline mode on.
	 */
	public static boolean isAvailableOffline( String controller ) {
		ConfigManager confMan = ConfigManager.get();
		// Needs a non-blank controller, a loaded config whose offline mode is anything but "none"
		// (a missing value counts as "none"), and a finished batch download. The controller is not
		// otherwise checked.
		return !isEmpty( controller ) && confMan != null
				&& !"none".equals( confMan.getValue( R.string.K_OFFLINE_MODE, "none" ) )
				&& PreferenceManager.get().getBoolean( PreferenceManager.BATCH_DOWNLOAD_FINISHED );
	}//method: is available offline

	public static boolean isIntentAvailable( String action, Uri uri ) {
		Intent intent = new Intent( action, uri );
		// MATCH_DEFAULT_ONLY counts only activities that accept implicit intents, the ones
		// startActivity could open.
		return !App.get().getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY ).isEmpty();
	}

	public static boolean isPackageInstalled( String packageName ) {
		try {
			App.get().getPackageManager().getPackageInfo( packageName, 0 );
			return true;
		} catch( PackageManager.NameNotFoundException e ) {
			return false;
		}
	}//method: is package installed

	/** Logged in through any of the social services the account screen offers. */
	public static boolean isLoggedIn() {
		PreferenceManager prefMan = PreferenceManager.get();
		return prefMan.getBoolean( PreferenceManager.IS_LOGGEDIN_FACEBOOK )
				|| prefMan.getBoolean( PreferenceManager.IS_LOGGEDIN_TWITTER )
				|| prefMan.getBoolean( PreferenceManager.IS_LOGGEDIN_FOURSQUARE );
	}//method: is logged in

	public static boolean isCameraAvailable() {
		return App.get().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY );
	}

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
	}

	/** Creates the file and its folders when missing; true when the file is there afterwards. */
	public static boolean ensureFileExists( String path ) {
		File file = new File( path );
		try {
			// The mkdirs result is ignored. If the folders could not be made, createNewFile
			// throws, and the method logs and returns false. exists is also true for a directory.
			if( file.getParentFile() != null ) file.getParentFile().mkdirs();
			return file.exists() || file.createNewFile();
		} catch( Exception e ) {
			L.e( TAG, "Could not create " + path, e );
			return false;
		}
	}//method: ensure file exists


	/** Dips to pixels. */
	public static int pix( int dips ) {
		// Rounded: 1 dip at density 1.5 gives 2 pixels, and 0 stays 0.
		return Math.round( dips * getDisplayMetrics().density );
	}

	/** Dips to pixels, for view sizes set in code. */
	public static int dips( int dips ) {
		// The same as pix. It returns pixels.
		return pix( dips );
	}

	public static int getDeviceWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return getDisplayMetrics().heightPixels;
	}

	/** A preview image's height as the given share of the screen's height. */
	public static int getPreviewAvatarHeight( float ratio ) {
		// Truncated: a ratio of 0.3 on 1920 pixels gives 576.
		return (int) ( getDeviceHeight() * ratio );
	}

	/**
	 * Scales a size given for a screen 320 dips wide to this device's narrower side; the result
	 * is still in dips.
	 */
	public static Point deviceSizeConversion( Point size ) {
		DisplayMetrics dm = getDisplayMetrics();
		// The narrower side is used, so the result does not change with orientation. At 1080x1920
		// and density 3 the width is 360 dips, the scale is 1.125, and (100, 50) becomes (113,
		// 56).
		float widthDips = Math.min( dm.widthPixels, dm.heightPixels ) / dm.density;
		float scale = widthDips / BASE_WIDTH_DIPS;
		return new Point( Math.round( size.x * scale ), Math.round( size.y * scale ) );
	}//method: device size conversion

	/**
	 * Like {@link #deviceSizeConversion(Point)}, but with a height in pixels above 0 the size is
	 * scaled to that height, keeping its proportions; the result is in dips.
	 */
	public static Point deviceSizeConversionWithHeight( Point size, int heightPixels ) {
		// Falls back when either height is not positive; this also avoids dividing by zero.
		if( heightPixels <= 0 || size.y <= 0 ) return deviceSizeConversion( size );
		float heightDips = heightPixels / getDisplayMetrics().density;
		float scale = heightDips / size.y;
		// Example: size (200, 100) with 300 pixels at density 2 gives 150 dips, scale 1.5, and
		// (300, 150).
		return new Point( Math.round( size.x * scale ), Math.round( heightDips ) );
	}//method: device size conversion with height


	public static int getPlaceholderId() {
		return R.drawable.placeholder;
	}

	/** The placeholder image cut to a circle, for avatars that fail to load. */
	public static Drawable getRoundedErrorBitmap( Context context ) {
		Bitmap src = BitmapFactory.decodeResource( context.getResources(), getPlaceholderId() );
		// A square of the shorter side. The shader samples from the image's top-left, so a
		// non-square placeholder is cut from its top-left square.
		int size = Math.min( src.getWidth(), src.getHeight() );
		Bitmap out = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		paint.setShader( new BitmapShader( src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP ) );
		new Canvas( out ).drawCircle( size / 2f, size / 2f, size / 2f, paint );
		return new BitmapDrawable( context.getResources(), out );
	}//method: get rounded error bitmap

	/** The first account name on the device that is an email address, or "". */
	public static String getPrimaryEmail() {
		try {
			for( Account account : AccountManager.get( App.get() ).getAccounts() ) {
				// Accounts are taken in the order AccountManager gives them, and the first
				// matching name wins.
				if( Patterns.EMAIL_ADDRESS.matcher( account.name ).matches() ) return account.name;
			}
		} catch( SecurityException e ) {
			// Without permission the result is "".
			L.w( TAG, "No permission to read accounts", e );
		}
		return "";
	}//method: get primary email

	public static void sleep( long millis ) {
		try {
			Thread.sleep( millis );
		} catch( InterruptedException e ) {
			// Restores the interrupt flag so callers can still see it. The sleep ends early.
			Thread.currentThread().interrupt();
		}
	}//method: sleep

	/** Subscribes on the io scheduler and delivers on the main thread. */
	@SuppressWarnings( "unchecked" )
	public static <T> Observable.Transformer<T, T> applySchedulers() {
		// Cast through a wildcard type, because Transformer<Object, Object> cannot be cast to
		// Transformer<T, T> directly.
		return (Observable.Transformer<T, T>) (Observable.Transformer<?, ?>) SCHEDULERS;
	}


	private static DisplayMetrics getDisplayMetrics() {
		return App.get().getResources().getDisplayMetrics();
	}

}//class: Utils
