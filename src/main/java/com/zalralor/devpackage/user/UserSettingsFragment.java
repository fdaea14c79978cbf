/*
 * Shows the user's settings as a preference screen, loads the user account profile to fill in the
 * checkboxes, and saves the changes when the screen stops. onCreate inflates the XML, wires each
 * checkbox to a change listener and removes the offline-content and fanwall rows when config
 * disables them. It then requests a fresh profile, and the listener posts dataReady to the main
 * thread to set the checkboxes and raise initialized. After that, user changes set dirtyData, and
 * onStop runs UpdateAccountTask. The task stores local flags, registers or unregisters push, posts
 * two fields to the server and reloads the profile.
 */
package com.zalralor.devpackage.user;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.Providers;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.gcm.ServerUtilities;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GooglePlayServicesHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * User Settings
 */
public class UserSettingsFragment extends PreferenceFragment {

	static final String TAG = UserSettingsFragment.class.getName();

	/**
	 * Same value that startBatchDownload passes to getActivity().showDialog.
	 */
	public static final int DIALOG_PROMPT_FOR_OFFLINE = 1;

	/** List of Settings **/
	private CheckBoxPreference locationServices;
	private CheckBoxPreference fanwallAutoRefresh;
	private CheckBoxPreference pushNotifications;
	private CheckBoxPreference directMessaging;
	private CheckBoxPreference geofencedMessaging;
	private CheckBoxPreference offlineContent;
	
	private PreferenceScreen preferenceScreen;
	private DataRow item;
	
	/** Config manager **/
	private ConfigManager confMan = ConfigManager.get();
	private PreferenceManager prefMan = PreferenceManager.get();

	/** Settings state flags **/
	private boolean clientUsesBatch;
	/**
	 * Read once in createOfflineContent; while true, toggling offline content neither starts nor
	 * stops a batch download.
	 */
	private boolean finishedBatch;
	/**
	 * Raised only at the end of dataReady; both change listeners ignore changes until then, so
	 * nothing made before the profile has loaded marks the data dirty.
	 */
	private boolean initialized;
	/**
	 * Set by the change listeners and read by onStop to decide whether UpdateAccountTask runs.
	 */
	private boolean dirtyData;
	/**
	 * True between onStop and onStart; onDataReady still stores item but skips posting dataReady
	 * while this is set.
	 */
	private boolean stopping;
	private boolean fanwallEnabled;
	/**
	 * Bound to the main looper so that profile callbacks posted through it touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private OnPrefDataReadyListener onPrefDataReadyListener = new OnPrefDataReadyListener();

	/**
	 * Runs on stop when data is dirty: onPreExecute works on the UI thread, doInBackground sends
	 * the server update, and onPostExecute reloads the profile.
	 */
	private class UpdateAccountTask extends AsyncTask<Void, Void, String> {

		private boolean directMsgChecked;
		private boolean locationChecked;

		@Override
		protected void onPreExecute() {
			// The offline checkbox is removed from the screen when batch download is not used, so
			// its state is stored only in the batch case.
			if (clientUsesBatch) {
				prefMan.setBoolean("userAcceptedBatch", offlineContent.isChecked());
			}
			
			if (fanwallEnabled) {
				prefMan.setBoolean("fanwallAutoRefreshEnabled", fanwallAutoRefresh.isChecked());
			}
			
			// Geofencing is kept only in local preferences and is never sent to the server.
			prefMan.setBoolean("geofencing_enabled", geofencedMessaging.isChecked());

			// Handle GCM Push Notifications
			final String regId = PreferenceManager.get().getString("gcm_token");
			
			// Checked registers for push only if no registration is recorded yet; unchecked
			// unregisters using the stored token.
			if (pushNotifications.isChecked()) {
				// Register with GCM if not registered yet
				if (!PreferenceManager.get().getBoolean("registered_gcm"))
					GooglePlayServicesHelper.registerGCMUser(getActivity());
			} else {
				ServerUtilities.unregister(App.get(), regId);
			}

			// Copied into fields here because doInBackground runs on a worker thread and reads
			// these instead of the views.
			directMsgChecked = directMessaging.isChecked();
			locationChecked = locationServices.isChecked();
		}

		@Override
		protected String doInBackground(Void... params) {
			final HttpClient client = HttpClient.get();
			final String url = confMan.getUserProfileUpdateUrl();
			final ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();

			// Sent as "true" or "false", while dataReady treats only the profile value "1" as
			// checked.
			args.add(new BasicNameValuePair("direct_messaging", Boolean.toString(directMsgChecked)));
			args.add(new BasicNameValuePair("save_location", Boolean.toString(locationChecked)));

			// The response is passed to onPostExecute, which does not inspect it.
			return client.postRequest(url, args);
		}

		@Override
		protected void onPostExecute(final String result) {
			// Reloads fresh server state so the checkboxes reflect what was saved, though
			// dataReady is skipped while the fragment is stopped.
			getUserProfile(true);
		}
	}

	private class OnPrefDataReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataError(final Exception e) {
			// Posted so the toast is shown on the main thread.
			handler.post(error);

		}
		
		@Override
		public void onDataReady(final Object data) {
			// Assumes the data source delivers a UserProfileModel; only its first row is kept.
			final UserProfileModel dataModel = (UserProfileModel) data;
			item = dataModel.getFirst();

			if(!stopping)
				handler.post(dataReady);
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(com.zalralor.devpackage.R.xml.user_settings);

		// Looked up first because createOfflineContent and createFanwallAutoRefresh remove rows
		// from this screen.
		preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
		createOfflineContent();
		createLocationServices();
		createFanwallAutoRefresh();
		createPushNotifications();
		createDirectMessaging();
		createGeofencedMessaging();
		createPrivacyPolicy();
		// Runs after every listener is wired, and always asks for fresh data rather than a cached
		// copy.
		getUserProfile(true);

	}
	
	/**
	 * Gets user profile
	 */
	private void getUserProfile(final boolean isFresh) {
		// isFresh picks getFreshData over getData; both shown callers pass true.
		final String url = confMan.getUserAccountUrl();

		if (isFresh)
			DataAccess.newInstance().getFreshData(url, AppSections.USER_ACCOUNT, onPrefDataReadyListener);
		else
			DataAccess.newInstance().getData(url, AppSections.USER_ACCOUNT, onPrefDataReadyListener);
	}

	/**
	 * Creates offline content setting if the client uses batch download
	 */
	private void createOfflineContent() {
		// A missing K_OFFLINE_MODE defaults to "none"; any other value, such as "full", turns
		// batch download on.
		clientUsesBatch = !confMan.getValue(R.string.K_OFFLINE_MODE, "none").equals("none");
		finishedBatch = prefMan.getBoolean("batchDownloadFinished", false);
		offlineContent = (CheckBoxPreference) findPreference("offline_content");
		
		if (clientUsesBatch) {
			offlineContent.setOnPreferenceChangeListener(offlineCheckListener);
		} else {
			// The field still holds the removed preference, so every other use of it is guarded by
			// clientUsesBatch.
			preferenceScreen.removePreference(offlineContent);
		}
		
	}

	/**
	 * Setup for location services
	 */
	private void createLocationServices() {
		locationServices = (CheckBoxPreference) findPreference("location_services");
		locationServices.setOnPreferenceChangeListener(dirtyDataListener);	
	}

	/**
	 * Creates fanwall auto refresh setting if fanwall is enabled
	 */
	private void createFanwallAutoRefresh() {
		fanwallAutoRefresh = (CheckBoxPreference) findPreference("fanwall_auto_refresh");
		// Fanwall counts as enabled when config contains the FanWallViewController section.
		fanwallEnabled = confMan.hasSection("FanWallViewController");
		
		if (fanwallEnabled) {
			fanwallAutoRefresh.setOnPreferenceChangeListener(dirtyDataListener);
		} else {
			preferenceScreen.removePreference(fanwallAutoRefresh);
		}
		
	}

	/**
	 * Sets up push notification settings
	 */
	private void createPushNotifications() {
		pushNotifications = (CheckBoxPreference) findPreference("push_notifications");
		pushNotifications.setOnPreferenceChangeListener(dirtyDataListener);
	}

	/** Sets up direct messaging setting **/
	private void createDirectMessaging() {
		directMessaging = (CheckBoxPreference) findPreference("direct_messaging");
		directMessaging.setOnPreferenceChangeListener(dirtyDataListener);
	}
	
		/** Sets up geofenced messaging setting **/
	private void createGeofencedMessaging() {
		geofencedMessaging = (CheckBoxPreference) findPreference("geofenced_messaging");
		geofencedMessaging.setOnPreferenceChangeListener(dirtyDataListener);
	}

	/** Sets up privacy policy link **/
	private void createPrivacyPolicy() {
		final String certType = prefMan.getString("certType");
		// A certType of "whitelabel" selects a separate privacy page; any other value, including
		// none, uses the provider constant.
		final String privacyUrl = "whitelabel".equals(certType) ? "http://whitelabel-apps.example/home/privacy" : Providers.MORO_PRIVACY_URL;
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
		final Preference privacyPolicy = findPreference("privacy_policy");
		// Tapping the row starts an ACTION_VIEW intent for the chosen address.
		privacyPolicy.setIntent(intent);
	}
	
	@Override
	public  void  onStop()  {
		super.onStop();
		// Set before the update task starts, so the profile reload it triggers does not touch
		// views unless onStart runs again first.
		stopping = true;
		if(dirtyData){
			new UpdateAccountTask().execute();
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		stopping = false;
	}

	
	/** Marks the profile for update after user changes a setting **/
	private Preference.OnPreferenceChangeListener dirtyDataListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(final Preference preference, final Object newValue) {
			if(initialized)
				dirtyData = true;
			// Returning true lets the preference store the new value.
			return true;
		}
	};
	
	/** Marks the profile for update and starts or stops the batch download when offline content is toggled **/
	private Preference.OnPreferenceChangeListener offlineCheckListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(final Preference preference, final Object newValue) {
			if(initialized){
				dirtyData = true;
				// Once the batch has finished, toggling only marks the data dirty.
				if(!finishedBatch){
					// The change listener runs before the preference applies the new value, so
					// isChecked still returns the old state. Unchecked therefore means the user is
					// turning offline content on, and checked means it is being turned off.
					if(!((CheckBoxPreference) preference).isChecked())
						startBatchDownload();
	 				else
	 					stopBatchDownload();
				}
			}
			return true;
		}
	};

	/** Processes loaded user profile data **/
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			String val = item.getValue(R.string.K_DIRECT_MESSAGING);
			// Only a profile value of exactly "1" checks the box; empty, missing or "0" leaves it
			// unchecked.
			directMessaging.setChecked(!Utils.isEmpty(val) && val.equals("1"));

			// Push state comes from the local registration flag, not from the server profile.
			if (PreferenceManager.get().getBoolean("registered_gcm")) {
				pushNotifications.setChecked(true);
			} else {
				pushNotifications.setChecked(false);
			}
			
			if(clientUsesBatch)
				offlineContent.setChecked(prefMan.getBoolean("userAcceptedBatch", false));
			
			if (fanwallEnabled)
				fanwallAutoRefresh.setChecked(prefMan.getBoolean("fanwallAutoRefreshEnabled", true));
			
			geofencedMessaging.setChecked(prefMan.getBoolean("geofencing_enabled", true));
			
			val = item.getValue(R.string.K_SAVE_LOCATION);
			locationServices.setChecked(!Utils.isEmpty(val) && val.equals("1"));

			// Raised last so the listeners start tracking changes only after every checkbox holds
			// loaded values.
			initialized = true;
		}
	};
	
	/**
	 * Shows error toast if settings could not be read
	 */
	private Runnable error = new Runnable() {

		@Override
		public void run() {
			MoroToast.makeText(R.string.error_loading_user_settings, 0);
		}
	};

	/**  Starts a batch download **/
	private void startBatchDownload() {		
		// Only prompts through the activity's dialog with id 1; this method does not start a
		// download itself.
		getActivity().showDialog(1);
	}
	
	/** Stops a batch download **/
	private void stopBatchDownload(){
		BatchDownloadManager.get().stop();
	}

	
}
