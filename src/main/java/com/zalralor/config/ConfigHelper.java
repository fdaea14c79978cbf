/*
 * Lazily builds a singleton that works out the app id and a hashed device id and, from them, the
 * URL of the remote dynamic config. initConfigModel downloads a ConfigModel from that URL and
 * saves it to the file named dynamic_config. As an app-state observer, the instance fetches the
 * config again in an AsyncTask whenever the app returns to the foreground and compares it with the
 * saved copy. If it changed, it overwrites the file and offers the user a relaunch.
 */
package com.zalralor.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.zalralor.exceptions.AppInitException;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.IAppStateObserver;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

import net.manageapps.app_95125.R;

public class ConfigHelper implements IAppStateObserver {
	
	private static ConfigHelper configHelper;

	public static final String TAG = ConfigHelper.class.getName();
	
	private static final String DS = "/";

	private String deviceId = "", appId = "", configUrl="";
	
	private ConfigHelper() throws AppInitException {
		initConfig();
		
		// Register as observer until the app will be shut down
		App.registerApplicationStateObserver(this);
	}

	/**
	 * Creates the instance on the first call; if the constructor throws AppInitException it logs,
	 * returns null and tries again on the next call, so callers must handle null.
	 */
	public static ConfigHelper get() {
		if (configHelper == null) {
			try {
				configHelper = new ConfigHelper();	
			} catch (AppInitException aie) {
				L.e(TAG, "Application Config Initialization Exception", aie);
			}
		}
		
		return configHelper;
	}

	/**
	 * Unregisters the observer and drops the instance, so the next get() reruns initConfig and
	 * registers a new observer.
	 */
	public static void nullify() {
		App.unRegisterApplicationStateObserver(configHelper);
		configHelper = null;
	}

	private void initConfig() {
		PreferenceManager prefMan = PreferenceManager.get();
		appId = App.get().getString(R.string.app_id);
		// For these two app ids, the resource value is replaced by the id saved in preferences
		// under moro_connect_appId.
		if (appId.equals("1219") || appId.equals("10404")) {
			appId = prefMan.getString("moro_connect_appId");
		}

		// Fall back to the secure android id when no telephony device id is available
		TelephonyManager tm = (TelephonyManager) App.get().getSystemService(Context.TELEPHONY_SERVICE);
		String legacyDeviceId = tm.getDeviceId();
		// Without a telephony id, the hash input becomes the secure Android ID joined to appId,
		// for example id abc and appId 42 give abc_42, so one device yields a different id for
		// each app.
		if (!Utils.isEmpty(legacyDeviceId)) {
			deviceId = Strings.md5(legacyDeviceId, "ZalraLorApp");
		} else {
			 String id = Settings.Secure.getString(App.get().getContentResolver(),Settings.Secure.ANDROID_ID); 
			 deviceId = Strings.md5( Strings.build(id, "_", appId), "ZalraLorApp");
		}
		
		
		 // Segments in order: base SSL URL, resolved config path, then appId, the raw telephony id
		 // rather than its hash, and deviceId, each of the last three preceded by a slash.
		 configUrl= Strings.build(ConfigConsts.Urls.baseSSLUrl, App.get().getString(R.string.dynamic_config_url), DS, appId, DS,legacyDeviceId, DS, deviceId);
		
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAppId() {
		return appId;
	}
	
	/**
	 * Downloads on the calling thread and writes the saved copy that later foreground checks
	 * compare against; on AppInitException it only logs, and any earlier file stays in place.
	 */
	public void initConfigModel() {
		try {
			ConfigModel configModel = new ConfigModel(configUrl);
			FileSystemAccessor.get().putObjectToFile("dynamic_config", configModel);
		} catch (AppInitException e) {
			L.e(TAG, "error fetching fresh tabs data");
		}
	}
	
	@Override
	public void handleApplicationsStateChange(boolean appInBackground) {
		L.i(TAG, "handleApplicationsStateChange() refresh config data when coming back from background: "+appInBackground);
		if (!appInBackground) {
			try {
				// Prepare the context
				final Context context;
				context = App.get();
				// Check if we still have a context.
					if (context != null) {
						L.i(TAG, "retreive fresh configModel data");

						// Downloads off the main thread; a failed parse returns null, and
						// onPostExecute then does nothing.
						new AsyncTask<String, ConfigModel, ConfigModel>() {
							@Override
							protected ConfigModel doInBackground(String... parameters) {
								try {
									return new ConfigModel(parameters[0]);
								} catch (AppInitException e) {
									L.e(TAG, "", e);
								}

								return null;
							}
							
							@Override
							protected void onPostExecute(ConfigModel configModel) {
								if (configModel != null) {

								// gets the config model saved locally
								final ConfigModel currentConfigModel =  (ConfigModel) FileSystemAccessor
										.get().getReadFileToObject("dynamic_config");


								// A fresh config is saved here only when a saved copy already
								// exists, differs from it, and the app is still in the foreground,
								// since the user may have left during the download.
								if (currentConfigModel != null) {
									// compare fresh and saved config model data
									if (!configModel.equals(currentConfigModel)  && !App.isApplicationInBackground() ) {
	
										// update config file with new values
										FileSystemAccessor.get().putObjectToFile("dynamic_config", configModel);
	
										// The dialog shows on the activity that came to the
										// foreground; if that is gone (BadTokenException), it is
										// logged and the already saved config stays.
										try {
										new AlertDialog.Builder(App.getForegroundActivity())
										.setIcon(R.drawable.icon)
										.setTitle(context.getString(R.string.reload_content_title))
										.setMessage(context.getString(R.string.reload_content_message))
	
										.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface pDialog, int whichButton) {
	
												// Relaunches the package's launch activity and
												// clears any activities above it in the task; the
												// new config is already on file.
												Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												context.startActivity(intent);
												
											}
										}).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
	
											@Override
											public void onClick(DialogInterface pDialog, int whichButton) {
												pDialog.dismiss();
											}
										}).create().show();
										} catch (WindowManager.BadTokenException bte) {
											L.e(TAG, bte.getMessage(), bte);
										}
									}
								}
							}
						} // postExecute
						
					}.execute(configUrl);
				}
			} catch (Exception e) {
				// Any other failure is logged here, so the observer callback does not throw to its
				// caller.
				L.e(TAG, "Exception retrieving configuration remotely", e);
			}
		}
	}
}
