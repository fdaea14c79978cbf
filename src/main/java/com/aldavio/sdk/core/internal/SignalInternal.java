package com.aldavio.sdk.core.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalActivationClient;
import com.aldavio.sdk.core.SignalClient;
import com.aldavio.sdk.core.SignalSdkStatus;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.tasks.HTTPTask;
import com.aldavio.sdk.core.internal.tasks.InitializeTask;
import com.aldavio.sdk.core.internal.tasks.PostTask;
import com.aldavio.sdk.core.internal.tasks.UserDataTask;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationInternal;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalAudioCodeHeard;
import com.aldavio.sdk.core.objects.SignalCodeHeard;
import com.aldavio.sdk.core.objects.SignalLocation;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's engine: registration and configuration with the server, listening, turning heard
 * codes into activations by the configured rules, reporting, and the user's privacy choices.
 */
public class SignalInternal extends Signal implements HTTPTask.HTTPTaskListener, SignalDetector.Listener, Constants {
	private static final String TAG = "SignalInternal";

	public static final String ACTION_SIGNAL_HEARD = "com.aldavio.sdk.ACTION_SIGNAL_HEARD_INTENT";
	public static final String ACTION_CUSTOM_PAYLOAD_RECEIVED = "com.aldavio.sdk.ACTION_CUSTOM_PAYLOAD_RECEIVED";
	public static final String ACTION_ACTIVATIONS_RECEIVED = "com.aldavio.sdk.ACTION_ACTIVATIONS_RECEIVED";
	public static final String ACTION_ACTIVATION_DEACTIVATED = "com.aldavio.sdk.ACTION_ACTIVATION_DEACTIVATED";
	public static final String EXTRA_CHANNEL_CODE = "com.aldavio.sdk.EXTRA_CHANNEL_CODE";

	private static final String PREFS_SUFFIX = ".sonic.prefs";
	private static final int PERMISSION_REQUEST_CODE = 36001;
	private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;

	private static SignalInternal gInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final SignalDetector mDetector = new SignalDetector(this);
	private final Set<Long> mInsideGeoFences = new HashSet<Long>();
	private final Runnable mUpdateState = new Runnable() {
		@Override
		public void run() {
			updateSdkState();
		}
	};

	private Context mContext;
	private SharedPreferences mPrefs;
	private SignalClient mClient;
	private SignalActivationClient mActivationClient;
	private String mApiKey;
	private Activity mActivity;
	private boolean mForeground;
	private long mBackgroundSince;
	private boolean mStarted;
	private boolean mConfigured;
	private boolean mFetching;
	private boolean mReRegistered;
	private SignalSdkStatus mStatus = SignalSdkStatus.NOT_STARTED;

	// From the server's configuration; the SDK stays disabled until a configuration enables it.
	private boolean mUseLocation;
	private boolean mUseBackground;
	private int mAudioLocationTimeoutSec;
	private int mBluetoothLocationTimeoutSec;
	private boolean mUseAudio;
	private int mAudioBackgroundTimeoutSec;
	private boolean mUseBluetooth;
	private int mBluetoothBackgroundTimeoutSec;
	private boolean mDisabled = true;
	private boolean mDeveloperMode;
	private boolean mSecondBand;
	private boolean mCustomPayload;
	private boolean mNoticeAndChoice;
	private boolean mUseBluetoothPrompt;
	private String mDeviceFrequencyCap;
	private String mCampaignFrequencyCap;
	private boolean mQuiet;

	protected SignalInternal() {
	}

	public static SignalInternal getInternal() {
		if (gInstance == null) {
			synchronized (SignalInternal.class) {
				if (gInstance == null) {
					gInstance = new SignalInternal();
				}
			}
		}
		return gInstance;
	}

	// ---- set up

	@Override
	public synchronized boolean initialize(Context context, SignalClient client, String apiKey) {
		if (context == null || apiKey == null || apiKey.trim().length() == 0) {
			Log.w(TAG, "Signal initialize needs a context and an API key");
			return false;
		}
		initializeOrphaned(context);
		mClient = client;
		mApiKey = apiKey;
		return true;
	}

	/** Context, preferences and database without a client, e.g. for an alarm after a restart. */
	public synchronized void initializeOrphaned(Context context) {
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences(mContext.getPackageName() + PREFS_SUFFIX, Context.MODE_PRIVATE);
		DatabaseHelper.open(mContext);
	}

	@Override
	public void start() {
		if (mClient == null) {
			Log.w(TAG, "Signal start called before initialize");
			return;
		}
		mStarted = true;
		if (!mConfigured && !mFetching) {
			fetchConfiguration();
		}
		updateSdkState();
	}

	@Override
	public void requestPermissions(Activity activity) {
		List<String> missing = new ArrayList<String>();
		for (String permission : wantedPermissions()) {
			if (!hasPermission(permission)) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			activity.requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Explains a refused permission when the system says so and asks again; then listens with
	 * what was granted.
	 */
	@Override
	public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
			int[] grantResults, String locationRationale, String microphoneRationale) {
		if (requestCode != PERMISSION_REQUEST_CODE) {
			return;
		}
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
					&& activity.shouldShowRequestPermissionRationale(permissions[i])) {
				String rationale = Manifest.permission.RECORD_AUDIO.equals(permissions[i]) ? microphoneRationale
						: locationRationale;
				new AlertDialog.Builder(activity).setMessage(rationale)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestPermissions(activity);
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				break;
			}
		}
		updateSdkState();
	}

	private List<String> wantedPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.RECORD_AUDIO);
		if (mUseLocation) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		return permissions;
	}

	private boolean hasPermission(String permission) {
		return mContext != null
				&& mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	// ---- activities

	@Override
	public void onActivityPause(Activity activity) {
		if (mActivity == activity) {
			mActivity = null;
		}
		mForeground = false;
		mBackgroundSince = System.currentTimeMillis();
		if (mActivationClient != null) {
			mActivationClient.onActivityPause(this, activity);
		}
		updateSdkState();
	}

	@Override
	public void onActivityResume(Activity activity) {
		mActivity = activity;
		mForeground = true;
		if (mActivationClient != null) {
			mActivationClient.onActivityResume(this, activity);
		}
		updateSdkState();
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	public boolean isForeground() {
		return mForeground;
	}

	public SharedPreferences getPreferences() {
		return mPrefs;
	}

	public String getApiKey() {
		return mApiKey;
	}

	@Override
	public void setActivationClient(SignalActivationClient activationClient) {
		mActivationClient = activationClient;
	}

	@Override
	public String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + PREFS_SUFFIX,
				Context.MODE_PRIVATE);
		synchronized (SignalInternal.class) {
			String id = prefs.getString("sonic.device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString("sonic.device_id", id).commit();
			}
			return id;
		}
	}

	public List<String> getBeaconTagsForConfig() {
		return mClient == null ? null : mClient.getBeaconTagsForConfig();
	}

	public Location getCurrentLocation() {
		if (!mUseLocation || !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			return null;
		}
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (RuntimeException e) {
			Log.d(TAG, "No location", e);
			return null;
		}
	}

	// ---- state

	/**
	 * Works out the status from start, opt-out, configuration and permissions, tells the client
	 * when it changed, and turns the microphone and Bluetooth scan on or off to match.
	 */
	public void updateSdkState() {
		SignalSdkStatus status;
		if (!mStarted) {
			status = SignalSdkStatus.NOT_STARTED;
		} else if (isUserOptedOut()) {
			status = SignalSdkStatus.OPTED_OUT;
		} else if (mDisabled) {
			status = SignalSdkStatus.DISABLED;
		} else if (!mUseBluetooth && !hasPermission(Manifest.permission.RECORD_AUDIO)) {
			status = SignalSdkStatus.PERMISSION_DENIED;
		} else {
			status = SignalSdkStatus.LISTENING;
		}
		boolean listening = status == SignalSdkStatus.LISTENING;
		mMainHandler.removeCallbacks(mUpdateState);
		boolean audio = listening && mUseAudio && hasPermission(Manifest.permission.RECORD_AUDIO)
				&& canListenNow(mAudioBackgroundTimeoutSec);
		boolean bluetooth = listening && mUseBluetooth && canListenNow(mBluetoothBackgroundTimeoutSec);
		mDetector.listen(audio, bluetooth);

		if (status != mStatus) {
			mStatus = status;
			if (mClient != null) {
				mClient.didStatusChange(status);
			}
		}
	}

	/** In the foreground always; in the background only if configured, and for at most the timeout (0: no limit). */
	private boolean canListenNow(int backgroundTimeoutSec) {
		if (mForeground) {
			return true;
		}
		if (!mUseBackground) {
			return false;
		}
		if (backgroundTimeoutSec <= 0) {
			return true;
		}
		long left = mBackgroundSince + backgroundTimeoutSec * 1000L - System.currentTimeMillis();
		if (left > 0) {
			mMainHandler.postDelayed(mUpdateState, left);
		}
		return left > 0;
	}

	// ---- server

	@Override
	public void onTaskComplete(HTTPTask.TaskResult result) {
		if (result.getTask().getTaskType() != TASK_REGISTER) {
			return;
		}
		boolean registered = result.getStatus() == HTTPTask.TaskResult.STATUS_OK
				&& result.getData().optString("id").length() > 0;
		if (registered) {
			mPrefs.edit().putString("sonic.customer_identifier", result.getData().optString("id")).commit();
		} else {
			Log.w(TAG, "Registration failed: " + result.getMessage());
		}
		if (mClient != null) {
			mClient.didCompleteRegistration(registered);
		}
		if (registered) {
			fetchConfiguration();
		}
	}

	private void fetchConfiguration() {
		mFetching = true;
		new InitializeTask(mContext, this);
	}

	/**
	 * The server doesn't know this device: register it (once until a configuration arrives) and
	 * fetch the configuration after that.
	 */
	public void reRegister() {
		if (mReRegistered || mContext == null) {
			return;
		}
		mReRegistered = true;
		mPrefs.edit().remove("sonic.customer_identifier").commit();
		JSONObject body = new JSONObject();
		try {
			body.put("deviceId", getDeviceId(mContext));
			body.put("platform", "android");
		} catch (Exception e) {
		}
		new PostTask(mContext, TASK_REGISTER, "/register", body, this);
	}

	public void didUpdateConfiguration(boolean isNewConfig) {
		mFetching = false;
		if (isNewConfig) {
			mConfigured = true;
			mReRegistered = false;
		}
		if (mClient != null) {
			mClient.didUpdateConfiguration(isNewConfig);
		}
	}

	public void didUpdateUserData(boolean success) {
		if (mClient != null) {
			mClient.didUpdateUserData(success);
		}
	}

	@Override
	public void updateUserData(Map<String, String> userData) {
		if (mContext != null) {
			new UserDataTask(mContext, userData, this);
		}
	}

	/** The new rules are in the database: fetch their files ahead of time. */
	public void updateConfigActivationRules() {
		List<SignalActivationRule> rules = SignalActivationRule.getActiveActivationRules();
		if (mClient != null) {
			mClient.cacheOfflineContent(this, rules);
		}
		SignalCacheInternal.getInternal().downloadMultiple(rules, null);
	}

	/** The new locations are in the database: tell the client which geofences it is now inside. */
	public void updateConfigLocation(float maxDistanceMetres) {
		Location here = getCurrentLocation();
		DatabaseHelper helper = DatabaseHelper.get();
		try {
			if (here == null || helper == null) {
				return;
			}
			Log.v(TAG, "Farthest location: " + maxDistanceMetres + " m");
			for (SignalLocation location : helper.getLocationDao().queryForAll()) {
				boolean inside = location.isActiveNow() && location.containsLocation(here, true);
				if (inside && mInsideGeoFences.add(location.getId()) && mClient != null) {
					mClient.geoFenceEntered(location);
				} else if (!inside && mInsideGeoFences.remove(location.getId()) && mClient != null) {
					mClient.geoFenceExited(location);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to check locations", e);
		} finally {
			DatabaseHelper.release();
		}
	}

	public void geoFencesUpdated(List<SignalLocation> locations) {
		if (mClient != null) {
			mClient.geoFencesUpdated(locations);
		}
	}

	public void activatedContent(SignalActivation activation) {
		postEvent("activated", activation, null);
	}

	@Override
	public void engagedContent(SignalActivation activation) {
		postEvent("engaged", activation, null);
	}

	@Override
	public void customActionOnContent(SignalActivation activation, String tag) {
		postEvent("customAction", activation, tag);
	}

	@Override
	public void userActionOnContent(SignalActivation activation, SignalUserActionType action) {
		postEvent("userAction", activation, action.name());
	}

	private void postEvent(String event, SignalActivation activation, String value) {
		if (mContext == null) {
			return;
		}
		JSONObject body = new JSONObject();
		try {
			body.put("event", event);
			body.put("deviceguid", mPrefs.getString("sonic.customer_identifier", ""));
			body.put("time", System.currentTimeMillis());
			if (activation != null) {
				body.put("activationId", activation.getId());
				body.put("contentId", activation.getContentId());
				body.put("programId", activation.getProgramId());
				body.put("code", activation.getBeaconCode());
			}
			body.put("value", value);
		} catch (Exception e) {
		}
		new PostTask(mContext, TASK_EVENT, "/event", body, this);
	}

	// ---- privacy

	@Override
	public boolean isUserOptedOut() {
		return mPrefs != null && (mPrefs.getBoolean("sonic.opted_out", false)
				|| System.currentTimeMillis() < mPrefs.getLong("sonic.opted_out_until", 0));
	}

	@Override
	public boolean getNoticeAndChoice() {
		return mNoticeAndChoice;
	}

	@Override
	public void userOptOut() {
		if (mPrefs == null) {
			return;
		}
		mPrefs.edit().putBoolean("sonic.opted_out", true).commit();
		postEvent("optOut", null, "always");
		updateSdkState();
	}

	@Override
	public void userOptOutOneHour() {
		if (mPrefs == null) {
			return;
		}
		mPrefs.edit().putLong("sonic.opted_out_until", System.currentTimeMillis() + ONE_HOUR_MILLIS).commit();
		postEvent("optOut", null, "oneHour");
		updateSdkState();
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateSdkState();
			}
		}, ONE_HOUR_MILLIS + 1);
	}

	// ---- content

	@Override
	public List<SignalActivation> getAllActiveContent() {
		return SignalActivationInternal.activeActivations();
	}

	/** Ends the activation now; it still counts towards the caps. */
	@Override
	public void deactivateActivation(SignalActivation activation) {
		DatabaseHelper helper = DatabaseHelper.get();
		try {
			if (helper == null || activation.getId() == null) {
				return;
			}
			UpdateBuilder<SignalActivation, Long> update = helper.getActivationDao().updateBuilder();
			update.updateColumnValue("endDate", System.currentTimeMillis() - 1);
			update.where().eq("id", activation.getId());
			update.update();
		} catch (Exception e) {
			Log.d(TAG, "Failed to deactivate " + activation, e);
		} finally {
			DatabaseHelper.release();
		}
		broadcast(new Intent(ACTION_ACTIVATION_DEACTIVATED));
	}

	/** From the microphone decoder or the Bluetooth scan, on any thread. */
	@Override
	public void onCodeHeard(final SignalCodeHeard code) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				codeHeard(code);
			}
		});
	}

	private void codeHeard(SignalCodeHeard code) {
		updateSdkState();
		if (mStatus != SignalSdkStatus.LISTENING) {
			return;
		}
		if (mClient != null && Boolean.FALSE.equals(mClient.didHearCode(this, code))) {
			return;
		}
		broadcast(new Intent(ACTION_SIGNAL_HEARD).putExtra(EXTRA_CHANNEL_CODE, code));
		if (mCustomPayload && code instanceof SignalAudioCodeHeard && ((SignalAudioCodeHeard) code).getCustomPayload() >= 0) {
			broadcast(new Intent(ACTION_CUSTOM_PAYLOAD_RECEIVED).putExtra(EXTRA_CHANNEL_CODE, code));
		}

		List<SignalActivation> activations = activate(code);
		if (activations.isEmpty()) {
			return;
		}
		if (mClient != null) {
			mClient.didReceiveActivations(this, activations);
		}
		if (mActivationClient != null) {
			mActivationClient.didReceiveActivations(activations);
		}
		broadcast(new Intent(ACTION_ACTIVATIONS_RECEIVED));
	}

	/**
	 * The rules active now for the code that match the user's tags give, per program, the next
	 * content in its sequence; each becomes an activation unless a cap or the presenter stops it.
	 * A code without any rule gives the configured default content, once.
	 */
	List<SignalActivation> activate(SignalCodeHeard code) {
		List<SignalActivation> result = new ArrayList<SignalActivation>();
		List<SignalActivationRule> rules = SignalActivationRule.getActiveActivationRulesWithCode(code.getBeaconCode());
		if (rules.isEmpty()) {
			SignalActivation defaultContent = defaultContent(code);
			if (defaultContent != null && canActivate(defaultContent)) {
				SignalActivationInternal.insertIntoDatabase(defaultContent);
				mPrefs.edit().putBoolean("sonic.was_default_content_delivered", true).commit();
				activatedContent(defaultContent);
				result.add(defaultContent);
			}
			return result;
		}

		Map<String, String> tags = userTags(code);
		Map<Long, List<SignalActivationRule>> programs = new LinkedHashMap<Long, List<SignalActivationRule>>();
		for (SignalActivationRule rule : rules) {
			if (matchesUserTags(rule, tags)) {
				if (!programs.containsKey(rule.getProgramId())) {
					programs.put(rule.getProgramId(), new ArrayList<SignalActivationRule>());
				}
				programs.get(rule.getProgramId()).add(rule);
			}
		}
		for (List<SignalActivationRule> sequence : programs.values()) {
			SignalActivationRule rule = nextInSequence(sequence);
			if (capReached(rule)) {
				continue;
			}
			SignalActivation activation = newActivation(rule, code);
			if (!canActivate(activation)) {
				continue;
			}
			SignalActivationInternal.insertIntoDatabase(activation);
			activatedContent(activation);
			result.add(activation);
		}
		return result;
	}

	private boolean canActivate(SignalActivation activation) {
		return mActivationClient == null || !Boolean.FALSE.equals(mActivationClient.canActivateContent(this, activation));
	}

	/** The first rule after the program's last activated one, or the first again after the last. */
	private static SignalActivationRule nextInSequence(List<SignalActivationRule> sequence) {
		int last = SignalActivationInternal.lastActivatedSequenceNumberForProgramId(sequence.get(0).getProgramId());
		for (SignalActivationRule rule : sequence) {
			if (rule.getSequenceNumber() > last) {
				return rule;
			}
		}
		return sequence.get(0);
	}

	/**
	 * Caps are [count, seconds]: at most count activations within that many seconds. FREQ_CAP
	 * counts the rule's program, the device cap all content of its type, the campaign cap the
	 * distinct campaigns. DAY_CAPS holds a cap per weekday, Sunday first, counted since midnight
	 * (0: not on that day). Content that is still active is not activated again.
	 */
	boolean capReached(SignalActivationRule rule) {
		long now = System.currentTimeMillis();
		String type = rule.getContentType();
		if (SignalActivationInternal.numberOfActiveActivationsForContentId(rule.getContentId()) > 0) {
			return true;
		}
		JSONArray freq = rule.freqCaps();
		if (freq != null && freq.length() >= 2 && atLeast(SignalActivationInternal.numberOfActivationsForProgramIdSince(
				rule.getProgramId(), now - freq.optLong(1) * 1000, type), freq.optLong(0))) {
			return true;
		}
		JSONArray day = rule.dayCaps();
		if (day != null) {
			Calendar midnight = Calendar.getInstance();
			int weekday = midnight.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			midnight.set(Calendar.MILLISECOND, 0);
			if (weekday < day.length() && atLeast(SignalActivationInternal.numberOfActivationsForProgramIdSince(
					rule.getProgramId(), midnight.getTimeInMillis(), type), day.optLong(weekday))) {
				return true;
			}
		}
		JSONArray device = parseCap(mDeviceFrequencyCap);
		if (device != null && atLeast(SignalActivationInternal.numberOfActivationsSince(now - device.optLong(1) * 1000, type),
				device.optLong(0))) {
			return true;
		}
		JSONArray campaign = parseCap(mCampaignFrequencyCap);
		if (campaign != null) {
			List<Long> campaigns = SignalActivationInternal.campaignsSince(now - campaign.optLong(1) * 1000);
			return campaigns != null && !campaigns.contains(rule.getProgramParentId())
					&& campaigns.size() >= campaign.optLong(0);
		}
		return false;
	}

	private static boolean atLeast(Long count, long cap) {
		return count != null && count >= cap;
	}

	private static JSONArray parseCap(String cap) {
		try {
			JSONArray parsed = cap == null ? null : new JSONArray(cap);
			return parsed != null && parsed.length() >= 2 ? parsed : null;
		} catch (Exception e) {
			Log.w(TAG, "Bad frequency cap: " + cap);
			return null;
		}
	}

	/** Active from now until TTL seconds from now, or else until the rule ends. */
	private static SignalActivation newActivation(SignalActivationRule rule, SignalCodeHeard code) {
		long now = System.currentTimeMillis();
		SignalActivation activation = new SignalActivation();
		activation.setBeaconCode(code.getBeaconCode());
		activation.setProgramId(rule.getProgramId());
		activation.setProgramParentId(rule.getProgramParentId());
		activation.setContentId(rule.getContentId());
		activation.setContentType(rule.getContentType());
		activation.setSequenceNumber(rule.getSequenceNumber());
		activation.setFieldsString(rule.getFieldsString());
		activation.setStartDate(now);
		String ttl = rule.getField(SignalActivationRule.FIELD_TTL);
		long end = rule.getEndDate();
		try {
			if (ttl != null) {
				end = now + Long.parseLong(ttl.trim()) * 1000;
			}
		} catch (NumberFormatException e) {
			Log.w(TAG, "Bad TTL: " + ttl);
		}
		activation.setEndDate(end);
		return activation;
	}

	private SignalActivation defaultContent(SignalCodeHeard code) {
		long contentId = mPrefs.getLong("sonic.default_content_id", 0);
		if (contentId == 0 || mPrefs.getBoolean("sonic.was_default_content_delivered", false)) {
			return null;
		}
		SignalActivationRule rule = new SignalActivationRule();
		rule.setContentId(contentId);
		rule.setContentType(mPrefs.getString("sonic.default_content_type", null));
		rule.setFieldsString(mPrefs.getString("sonic.default_content_fields", null));
		rule.setProgramId(-1);
		rule.setProgramParentId(-1);
		rule.setEndDate(Long.MAX_VALUE);
		return newActivation(rule, code);
	}

	// ---- user tags

	/**
	 * The customer tags from the configuration, flattened (nested keys joined with '.', arrays as
	 * comma lists), what the client adds for this code, and how near the code was: "proximity"
	 * is "audio", or "near", "mid" or "far" by the beacon's signal strength.
	 */
	Map<String, String> userTags(SignalCodeHeard code) {
		Map<String, String> tags = new HashMap<String, String>();
		try {
			flatten("", new JSONObject(mPrefs.getString("sonic.customer_tags", "{}")), tags);
		} catch (Exception e) {
			Log.d(TAG, "Bad customer tags", e);
		}
		if (mClient != null) {
			Map<String, String> extra = mClient.getTagsForCode(code, new HashMap<String, String>(tags));
			if (extra != null) {
				for (Map.Entry<String, String> tag : extra.entrySet()) {
					if (tag.getKey() != null && tag.getValue() != null) {
						tags.put(tag.getKey().toLowerCase().trim(), tag.getValue().toLowerCase().trim());
					}
				}
			}
		}
		String proximity = "audio";
		if (!(code instanceof SignalAudioCodeHeard)) {
			proximity = code.getRssi() >= -60 ? "near" : code.getRssi() >= -80 ? "mid" : "far";
		}
		tags.put("proximity", proximity);
		tags.put("beaconproximity", proximity);
		return tags;
	}

	private static void flatten(String prefix, JSONObject object, Map<String, String> into) throws Exception {
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.get(key);
			String name = (prefix + key).toLowerCase().trim();
			if (value instanceof JSONObject) {
				flatten(name + ".", (JSONObject) value, into);
			} else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				StringBuilder list = new StringBuilder();
				for (int i = 0; i < array.length(); i++) {
					list.append(i > 0 ? "," : "").append(array.get(i));
				}
				into.put(name, list.toString().toLowerCase());
			} else if (value != JSONObject.NULL) {
				into.put(name, String.valueOf(value).toLowerCase().trim());
			}
		}
	}

	/**
	 * A rule without user tags matches everyone; otherwise one of its groups must match in every
	 * key. Proximity values may be given as 0/1/2 and a for near/mid/far and audio.
	 */
	static boolean matchesUserTags(SignalActivationRule rule, Map<String, String> tags) {
		JSONArray groups = rule.userTags();
		if (groups == null || groups.length() == 0) {
			return true;
		}
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			boolean all = group != null;
			for (Iterator<String> keys = all ? group.keys() : null; all && keys.hasNext(); ) {
				String key = keys.next();
				String ruleTag = group.optString(key);
				if (key.equals("proximity") || key.equals("beaconproximity")) {
					int index = "012a".indexOf(ruleTag);
					ruleTag = ruleTag.length() == 1 && index >= 0 ? new String[] {"near", "mid", "far", "audio"}[index] : ruleTag;
				}
				all = SignalActivationRule.ruleTagMatchesUserTag(ruleTag, tags.get(key));
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private void broadcast(Intent intent) {
		if (mContext != null) {
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
		}
	}

	// ---- configuration

	public void setUseLocation(boolean useLocation) {
		mUseLocation = useLocation;
	}

	public void setUseBackground(boolean useBackground) {
		mUseBackground = useBackground;
	}

	public void setAudioLocationTimeoutSec(int seconds) {
		mAudioLocationTimeoutSec = seconds;
	}

	public void setBluetoothLocationTimeoutSec(int seconds) {
		mBluetoothLocationTimeoutSec = seconds;
	}

	public void setUseAudio(boolean useAudio) {
		mUseAudio = useAudio;
	}

	public void setAudioBackgroundTimeoutSec(int seconds) {
		mAudioBackgroundTimeoutSec = seconds;
	}

	public void setUseBluetooth(boolean useBluetooth) {
		mUseBluetooth = useBluetooth;
	}

	public void setBluetoothBackgroundTimeoutSec(int seconds) {
		mBluetoothBackgroundTimeoutSec = seconds;
	}

	public void setDisabled(boolean disabled) {
		mDisabled = disabled;
	}

	public void setDeveloperMode(boolean developerMode) {
		mDeveloperMode = developerMode;
	}

	public void setSecondBand(boolean secondBand) {
		mSecondBand = secondBand;
	}

	public void setCustomPayload(boolean customPayload) {
		mCustomPayload = customPayload;
	}

	public void setNoticeAndChoice(boolean noticeAndChoice) {
		mNoticeAndChoice = noticeAndChoice;
	}

	public void setUseBluetoothPrompt(boolean useBluetoothPrompt) {
		mUseBluetoothPrompt = useBluetoothPrompt;
	}

	public void setDeviceFrequencyCap(String cap) {
		mDeviceFrequencyCap = cap;
	}

	public void setCampaignFrequencyCap(String cap) {
		mCampaignFrequencyCap = cap;
	}

	public void setQuiet(boolean quiet) {
		mQuiet = quiet;
	}
}
