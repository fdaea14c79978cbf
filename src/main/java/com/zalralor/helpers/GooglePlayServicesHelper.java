package com.zalralor.helpers;

import android.app.Activity;

/**
 * Push registration. Play services' messaging, which would hand out the device's push token, is
 * not part of this build: with no token there is nothing to register with the content server, so
 * the app stays unregistered ("registered_gcm" false).
 */
public class GooglePlayServicesHelper {

	public static final String TAG = GooglePlayServicesHelper.class.getName();

	public static void registerGCMUser( Activity activity ) {
		L.i( TAG, "No push service available; not registering for push notifications" );
	}

}//class: GooglePlayServicesHelper
