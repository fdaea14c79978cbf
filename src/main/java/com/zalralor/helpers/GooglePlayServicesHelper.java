package com.zalralor.helpers;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalralor.devpackage.gcm.ServerUtilities;

/**
 * Push registration: the push service's token for this install is kept ("gcm_token") and given to
 * the content server, which sends the pushes ("registered_gcm" once it has it).
 */
public class GooglePlayServicesHelper {

	public static final String TAG = GooglePlayServicesHelper.class.getName();

	public static void registerGCMUser( Activity activity ) {
		String token = FirebaseInstanceId.getInstance().getToken();
		// Right after install there may be no token yet. Then neither the preference nor the
		// server is touched.
		if( Utils.isEmpty( token ) ) {
			L.i( TAG, "No push token yet; not registering for push notifications" );
			return;
		}
		// Stored before the server call, so the token is kept whatever the registration does.
		PreferenceManager.get().setString( PreferenceManager.Preferences.GCM_TOKEN, token );
		ServerUtilities.register( activity, token );
	}

}//class: GooglePlayServicesHelper
