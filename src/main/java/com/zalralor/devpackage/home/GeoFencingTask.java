/*
 * Fetches geofence definitions once, when the task is constructed. A non-empty list is handed, on
 * the handler's thread, to a lazily created GeoFencingHelper that starts location updates. Both
 * outcomes of the fetch report completion to the target handler with message code 3. Fence events
 * come back through a listener: entering sends a tracking hit, exiting only logs, and an alert
 * shows a dialog and, while the app is in the background, a notification. start and stop register
 * the task for foreground/background changes, and returning to the foreground calls execute.
 */
package com.zalralor.devpackage.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.geofencing.GeoFence;
import com.zalralor.devpackage.geofencing.GeoFenceListener;
import com.zalralor.devpackage.geofencing.GeoFencingHelper;
import com.zalralor.devpackage.geofencing.GeoFencingModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.IAppStateObserver;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

class GeoFencingTask extends HomeTaskAbstract implements IAppStateObserver {
	
	static final String TAG = GeoFencingTask.class.getName();
	
	private GeoFencingHelper helper;
	private NotificationManager notificationMan; 
	
	/**
	 * Posted by the fetch listener once the fence list has been passed in through setData.
	 */
	private DataReadyRunnable dataReady = new DataReadyRunnable() {
			public void execute() {
				@SuppressWarnings("unchecked")
				ArrayList<GeoFence> geoFences = (ArrayList<GeoFence>) data;
				
				GeoFenceListener listener = new GeoFenceListener() {
						public void showDialog(GeoFence geoFence) {
							// Alerts are suppressed when the geofencing_enabled preference is
							// false; a missing preference counts as enabled.
							boolean enabled = prefMan.getBoolean("geofencing_enabled", true);
							if (enabled) {
								// The dialog is skipped while the activity is finishing, but the
								// notification below depends only on the app being in the
								// background, so both can fire for one alert.
								if (!activity.isFinishing()) {
									createGeoFenceDialog(geoFence).show();	
									track(String.format("alert-fired-%s", geoFence.getId()));
								}
								
								if (App.isApplicationInBackground()) {
									showGeoFenceNotification(geoFence);
								}		
							}
						}

						public void enterFence(GeoFence geoFence) {
							track(String.format("didStartMonitoringForRegion-%s", geoFence.getId()));	
						}

						public void exitFence(GeoFence geoFence) {
							L.d(TAG, "exitFence: " + geoFence.getId());
						}
				};
				
				// The helper is created once; later results only replace its fence list and call
				// startLocationUpdates again.
				if(helper == null)
					helper = new GeoFencingHelper(activity, listener);
									
				helper.setGeoFences(geoFences);
				helper.startLocationUpdates();
			}
	};
	
	private class OnGeoFencingDataReadyListener extends OnDataReadyAdapter {
		
		@Override
		public void onDataReady(Object data) {
			GeoFencingModel dataModel =(GeoFencingModel) data;
			ArrayList<GeoFence> geoFences = dataModel.getGeoFences();
			
			// A null or empty list leaves the helper untouched, but completion is still signalled.
			if (geoFences != null && geoFences.size() > 0) {
				dataReady.setData(geoFences);
				handler.post(dataReady);
			}
			
			completeTask();
		}

		@Override
		public void onDataError(Exception e) {
			L.e(TAG, "Error retreiving GEO fence data", e);
			completeTask();
		}
	};
	
	GeoFencingTask(BaseActivity activity, Handler target) {
		super(activity, target);
		notificationMan = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		String url = confMan.getGeoFencingUrl();
		// The fetch starts in the constructor, and its results arrive through
		// OnGeoFencingDataReadyListener.
		DataAccess.newInstance().getFreshData(url, "GeoFencing", new OnGeoFencingDataReadyListener());
	}
	
	public void execute() {
		L.i(TAG, "Retrieving GeoFencing data...");
		track("refresh-fences");
	}
	
	public void destroy() {
		dataReady.setEnabled(false);
		App.unRegisterApplicationStateObserver(this);
		if (helper != null)
			helper.destroy();
	}

	
	private void completeTask() {
		Message msg = Message.obtain(target, 3);
		msg.sendToTarget();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	private void showGeoFenceNotification(GeoFence geoFence) {
		try {
			// The fence id must parse as an int. It serves as both the notification id and the
			// PendingIntent request code, so id "42" keys both to 42, and the dialog's dismiss
			// listener then cancels notification 42. A non-numeric id throws here, the catch below
			// logs it, and no notification is posted.
			int geoFenceId = Integer.parseInt(geoFence.getId());
			
			String message = geoFence.getMessage();
				 
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
			
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			
			int notificationIconWidth = 
					(int) activity.getResources().getDimension(android.R.dimen.notification_large_icon_width);
			mBuilder.setLargeIcon(GraphicsHelper.getScaledBitmap(R.drawable.icon, notificationIconWidth));
			
			mBuilder.setTicker(message);
			mBuilder.setContentTitle(activity.getResources().getString(R.string.location));
			mBuilder.setContentText(message);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
			mBuilder.setAutoCancel(true);
			
			Intent notificationIntent = new Intent(activity, HomeActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns a tap to an existing HomeActivity, clearing the
			// activities above it, instead of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			        Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			PendingIntent contentIntent = PendingIntent.getActivity(activity, geoFenceId, notificationIntent, 0);
			mBuilder.setContentIntent(contentIntent);		     

			notificationMan.notify(geoFenceId, mBuilder.build());
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
	}

	private Dialog createGeoFenceDialog(final GeoFence geoFence) {
		 Dialog dialog = new AlertDialog.Builder(activity)
		    .setIcon(R.drawable.icon)
		    .setTitle(R.string.location)
		    .setMessage(geoFence.getMessage())
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	String geoFenceUrl = geoFence.getUrl();
		        	// OK launches only when the fence has a URL, which opens in the
		        	// recent-activity section.
		        	if(!Utils.isEmpty(geoFenceUrl)) {
		        		new LaunchActionHelper(activity, geoFenceUrl, AppSections.RECENT_ACTIVITY).run();
		        	}
		        }
		    })
		    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            dialog.cancel();
		        }
		    }).create();
		 
		 	// Either button ends in dismissal, so closing the dialog also removes the matching
		 	// notification.
		 	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					notificationMan.cancel(Integer.parseInt(geoFence.getId()));				
				}
			});
		 
		 return dialog;
	}
	
	private void track(final String val) {
		ThreadFactory.newThread(new Runnable() {  
				public void run() {
					String url = confMan.getTrackingLoggerUrl("Geofence", val);
					HttpClient httpClient = HttpClient.get();
					httpClient.makeHttpGetRequestGetString(url);
				}
		},Strings.build(TAG, "->", "trackPush()")).start();
	}

	public void handleApplicationsStateChange(boolean appInBackground) {
		L.e(TAG, "handleApplicationsStateChange() refresh geo data when coming back from background: " + appInBackground);

		// Refresh GEO fence data after app comes back from the background
		if(!appInBackground)
			execute();
	}

	@Override
	public void start() {
		// The task reacts to foreground changes only between start and stop.
		App.registerApplicationStateObserver(this);
	}

	@Override
	public void stop() {
		App.unRegisterApplicationStateObserver(this);
	}
}
