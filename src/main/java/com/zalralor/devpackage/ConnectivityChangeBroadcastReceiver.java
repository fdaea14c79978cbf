/*
 * Reacts to connectivity broadcasts by forwarding real up/down changes to the bound media streamer
 * and showing a toast when the network drops. Repeated broadcasts that report an unchanged state
 * are ignored.
 */
package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

	public static final String TAG = ConnectivityChangeBroadcastReceiver.class.getName();
	
	/**
	 * Last seen state, shared across receiver instances; it is null until the first broadcast, so
	 * that broadcast always gets past the check below.
	 */
	public static Boolean netwrokStateUp;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			
			boolean newNetworkConnectionUp = Utils.isNetworkUp();
			
			// Example: a stored true and a new true return early; a stored true and a new false
			// update the state and notify the streamer.
			if(netwrokStateUp != null && newNetworkConnectionUp == netwrokStateUp){
				return;
			}
			netwrokStateUp = newNetworkConnectionUp;

			if( MediaPlayerTask.isMediaStreamerBound() ){
				MediaPlayerTask.getMediaStreamer().broadcastNetworkConnectionChanged(netwrokStateUp);
				if(!netwrokStateUp){
					MoroToast.makeText(R.string.no_network_connectivity, 0);
				}
			}
		}catch( Exception e){
			// Failures are logged and swallowed so exceptions do not escape onReceive.
			L.e(TAG, "", e);
		}
	}
}
