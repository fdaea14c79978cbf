/*
 * Fetches the SDK's remote configuration and applies it on the main thread. The constructor calls
 * run, which reads the last config timestamp and the customer identifier from shared preferences,
 * builds a GET path under /config with optional location, id and beacon-tag query parameters, and
 * executes the request. Both response handlers post their work to a Handler on the main looper. A
 * success parses flags and timeouts into SignalInternal, replaces the stored activation rules and
 * locations in the database, and saves default content, customer tags and the new timestamp to
 * preferences. A failure reports an unsuccessful update. Both handlers rely on mPrefs and
 * mainHandler, which only run sets.
 */
package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.http.HttpRequest;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Constants so its shared constants are usable unqualified; the FIELD_ keys below are
 * looked up in the sdk object of the /config response.
 */
public class InitializeTask extends HTTPTask implements Constants {
    private static final String TAG = "InitializeTask";
    private static final String PATH = "/config";
    /**
     * Names the nested object holding the per-SDK flags; activationRules, locations, customerTags
     * and createdDate are read from the top level instead.
     */
    private static final String FIELD_SDK = "sdk";
    private static final String FIELD_USE_BACKGROUND = "useBackground";
    private static final String FIELD_USE_LOCATION = "useLocation";
    private static final String FIELD_AUDIO_LOCATION_TIMEOUT_SEC = "audioLocationListenTimeoutSec";
    private static final String FIELD_BLUETOOTH_LOCATION_TIMEOUT_SEC = "bluetoothLocationListenTimeoutSec";
    private static final String FIELD_USE_AUDIO = "useAudio";
    private static final String FIELD_USE_BLUETOOTH = "useBluetooth";
    private static final String FIELD_AUDIO_BACKGROUND_TIMEOUT_SEC = "audioBackgroundListenTimeoutSec";
    private static final String FIELD_BLUETOOTH_BACKGROUND_TIMEOUT_SEC = "bluetoothBackgroundListenTimeoutSec";
    private static final String FIELD_DISABLED = "disabled";
    private static final String FIELD_DEVELOPER_MODE = "developerMode";
    private static final String FIELD_CAMPAIGN_FREQUENCY_CAP = "campaignFrequencyCap";
    private static final String FIELD_SECOND_BAND = "secondBand";
    private static final String FIELD_USE_CUSTOM_PAYLOAD = "useCustomPayload";
    private static final String FIELD_NOTICE_AND_CHOICE = "noticeAndChoice";
    private static final String FIELD_USE_BLUETOOTH_PROMPT = "useBluetoothPrompt";
    private static final String FIELD_DEFAULT_CONTENT_ID = "defaultContentId";
    private static final String FIELD_DEFAULT_CONTENT_FIELDS = "defaultContentFields";
    private static final String FIELD_DEFAULT_CONTENT_TYPE = "defaultContentType";
    private static final String FIELD_DEVICE_FREQUENCY_CAP = "deviceFrequencyCap";
    private static final String FIELD_QUIET = "quiet";
    /**
     * Set in run after the request is handed to execute, and read only by the elapsed-time log in
     * the success handler.
     */
    private long mDebugInitializeStartTime;
    /**
     * Taken from SignalInternal in run; the success handler writes through a single editor that is
     * committed only at the end of a fully successful update.
     */
    private SharedPreferences mPrefs;
    /**
     * Bound to the main looper, so SignalInternal callbacks and the database work in the response
     * handlers run on the main thread.
     */
    private Handler mainHandler;

    /**
     * Constructing the task starts the fetch right away through run, so callers need no separate
     * start call.
     */
    public InitializeTask (Context context, HTTPTaskListener listener) {
        super(context, 6, listener);

        run(context);
    }

    /**
     * Logs the status and body, then on the main thread reports a failed configuration update; the
     * returned failure result carries the response text.
     */
    @Override public TaskResult handleFailedResponse (final HttpRequest.HttpResponse response) throws
            Exception {
        Log.d(TAG, "Initialize device failed (" + response.getResponseCode() + "): " + response
                .getResponseText());

        mainHandler.post(new Runnable() {
            @Override public void run () {
                // A 401 makes SignalInternal register again, and reRegister is called before
                // listeners are told the update failed.
                if (response.getResponseCode() == 401) {
                    SignalInternal.getInternal().reRegister();
                }

                SignalInternal.getInternal().didUpdateConfiguration(false);
            }
        });

        return createTaskResultFailed(response.getResponseText(), null);
    }

    /**
     * The body is parsed on the calling thread, so malformed JSON throws out of this method before
     * anything is posted. The rest runs later on the main thread, so the returned result wrapping
     * the parsed JSON is produced before, and regardless of whether, the configuration is applied.
     */
    @Override public TaskResult handleSuccessfulResponse (HttpRequest.HttpResponse response) throws Exception {
        String responseText = response.getResponseText();
        Log.v(TAG, "Initialize succeeded: /config Took: " + (System.currentTimeMillis() - mDebugInitializeStartTime) + "ms\n" +
                responseText);
        final JSONObject json = new JSONObject(responseText);
        mainHandler.post(new Runnable() {
            @Override public void run () {
                String deviceFrequencyCap = null;
                String campaignFrequencyCap = null;

                DatabaseHelper databaseHelper = DatabaseHelper.get();

                // When get returns null the response is dropped without calling
                // didUpdateConfiguration, and the finally that releases the helper is never
                // reached.
                if (databaseHelper == null) {
                    Log.v(TAG, "Got initialize response after the database has been closed, ignoring it.");

                    return;
                }

                // Any exception in this block, such as a missing required key, lands in the outer
                // catch. Setters already called on SignalInternal and database deletes already
                // done keep their effect, but the editor is never committed, so preferences stay
                // as they were.
                try {
                    SharedPreferences.Editor editor = mPrefs.edit();

                    // getJSONObject throws when sdk is missing, which aborts the whole update.
                    JSONObject sdkObject = json.getJSONObject(FIELD_SDK);

                    SignalInternal signalInternal = SignalInternal.getInternal();

                    // useLocation and useBackground are required. If either is missing, the outer
                    // catch aborts the whole update and reports the failure.
                    boolean useLocation = sdkObject.getBoolean(FIELD_USE_LOCATION);
                    signalInternal.setUseLocation(useLocation);
                    Log.v(TAG, "Use Location: " + useLocation);

                    boolean useBackground = sdkObject.getBoolean(FIELD_USE_BACKGROUND);
                    signalInternal.setUseBackground(useBackground);
                    Log.v(TAG, "Use Background: " + useBackground);

                    // Each optional field below sits in its own try, so a missing or mistyped
                    // value falls back to a default without affecting the others; both location
                    // timeouts default to 0.
                    try {
                        int audioGeoTimeout = sdkObject.getInt(FIELD_AUDIO_LOCATION_TIMEOUT_SEC);
                        Log.v(TAG, "Use Audio Geo Location: " + audioGeoTimeout);

                        signalInternal.setAudioLocationTimeoutSec(audioGeoTimeout);
                    } catch (JSONException e) {
                        signalInternal.setAudioLocationTimeoutSec(0);
                    }

                    try {
                        int bluetoothGeoTimeout = sdkObject.getInt(FIELD_BLUETOOTH_LOCATION_TIMEOUT_SEC);
                        Log.v(TAG, "Use Bluetooth Geo Location: " + bluetoothGeoTimeout);

                        signalInternal.setBluetoothLocationTimeoutSec(bluetoothGeoTimeout);
                    } catch (JSONException e) {
                        signalInternal.setBluetoothLocationTimeoutSec(0);
                    }

                    try {
                        boolean useAudio = sdkObject.getBoolean(FIELD_USE_AUDIO);
                        Log.v(TAG, "Use Audio: " + useAudio);

                        signalInternal.setUseAudio(useAudio);
                    } catch (JSONException e) {
                        signalInternal.setUseAudio(false);
                    }

                    // Background timeouts, like the location timeouts, fall back to 0 seconds.
                    try {
                        int audioBackgroundTimeout = sdkObject.getInt(FIELD_AUDIO_BACKGROUND_TIMEOUT_SEC);
                        Log.v(TAG, "Use Audio Background: " + audioBackgroundTimeout);

                        signalInternal.setAudioBackgroundTimeoutSec(audioBackgroundTimeout);
                    } catch (JSONException e) {
                        signalInternal.setAudioBackgroundTimeoutSec(0);
                    }

                    // has guards the lookup, so an absent key gives false without an exception;
                    // the catch only handles a value that is present but not a boolean.
                    try {
                        boolean useBluetooth = false;
                        if (sdkObject.has(FIELD_USE_BLUETOOTH)) {
                            useBluetooth = sdkObject.getBoolean(FIELD_USE_BLUETOOTH);
                        }
                        Log.v(TAG, "Use Bluetooth: " + useBluetooth);

                        signalInternal.setUseBluetooth(useBluetooth);
                    } catch (JSONException e) {
                        signalInternal.setUseBluetooth(false);
                    }

                    try {
                        int audioBackgroundTimeout = sdkObject.getInt(FIELD_BLUETOOTH_BACKGROUND_TIMEOUT_SEC);
                        Log.v(TAG, "Use Bluetooth Background: " + audioBackgroundTimeout);

                        signalInternal.setBluetoothBackgroundTimeoutSec(audioBackgroundTimeout);
                    } catch (JSONException e) {
                        signalInternal.setBluetoothBackgroundTimeoutSec(0);
                    }

                    // Unlike the other flags, disabled defaults to true, so a config without the
                    // key leaves the SDK disabled. A non-boolean value here is not caught locally
                    // and aborts the whole update.
                    boolean disabled = true;
                    if (sdkObject.has(FIELD_DISABLED)) {
                        disabled = sdkObject.getBoolean(FIELD_DISABLED);
                    }
                    Log.v(TAG, "Disabled: " + disabled);

                    signalInternal.setDisabled(disabled);

                    boolean developerMode = false;
                    if (sdkObject.has(FIELD_DEVELOPER_MODE)) {
                        developerMode = sdkObject.getBoolean(FIELD_DEVELOPER_MODE);
                    }
                    Log.v(TAG, "Developer Mode: " + developerMode);

                    signalInternal.setDeveloperMode(developerMode);

                    // Called once disabled and developerMode are set and before the remaining
                    // flags, so the state it recomputes reflects these two values from this
                    // response.
                    signalInternal.updateSdkState();

                    try {
                        // secondBand is true when the key is absent, but false when the key holds
                        // a value that is not a boolean.
                        boolean secondBand = true;
                        if (sdkObject.has(FIELD_SECOND_BAND)) {
                            secondBand = sdkObject.getBoolean(FIELD_SECOND_BAND);
                        }
                        Log.v(TAG, "Second Band: " + secondBand);

                        signalInternal.setSecondBand(secondBand);
                    } catch (JSONException e) {
                        signalInternal.setSecondBand(false);
                    }

                    try {
                        boolean useCustomPayload = false;
                        if (sdkObject.has(FIELD_USE_CUSTOM_PAYLOAD)) {
                            useCustomPayload = sdkObject.getBoolean(FIELD_USE_CUSTOM_PAYLOAD);
                        }
                        Log.v(TAG, "Use Custom Payload: " + useCustomPayload);

                        signalInternal.setCustomPayload(useCustomPayload);
                    } catch (JSONException e) {
                        signalInternal.setCustomPayload(false);
                    }

                    try {
                        // Read without a has check, so an absent key is handled by the catch and
                        // yields false.
                        boolean noticeAndChoice = sdkObject.getBoolean(FIELD_NOTICE_AND_CHOICE);
                        Log.v(TAG, "Use Audio: " + noticeAndChoice);

                        signalInternal.setNoticeAndChoice(noticeAndChoice);
                    } catch (JSONException e) {
                        signalInternal.setNoticeAndChoice(false);
                    }

                    try {
                        boolean useBluetoothPrompt = false;

                        if (sdkObject.has(FIELD_USE_BLUETOOTH_PROMPT)) {
                            if (sdkObject.getBoolean(FIELD_USE_BLUETOOTH_PROMPT)) {
                                useBluetoothPrompt = true;
                            }
                        }

                        Log.v(TAG, "Use Bluetooth Prompt: " + useBluetoothPrompt);

                        signalInternal.setUseBluetoothPrompt(useBluetoothPrompt);
                    } catch (JSONException e) {
                        signalInternal.setUseBluetoothPrompt(false);
                    }

                    try {
                        // Default content is stored only when id, fields and type are all present
                        // and non-null; otherwise the id, fields, type and delivered flag are all
                        // cleared.
                        if (sdkObject.has(FIELD_DEFAULT_CONTENT_ID) && (!sdkObject.isNull
                                (FIELD_DEFAULT_CONTENT_ID)) && sdkObject
                                .has(FIELD_DEFAULT_CONTENT_FIELDS) && !sdkObject.isNull
                                (FIELD_DEFAULT_CONTENT_FIELDS) && sdkObject.has
                                (FIELD_DEFAULT_CONTENT_TYPE) && !sdkObject.isNull
                                (FIELD_DEFAULT_CONTENT_TYPE)) {
                            // Here I need to see if _this_ default content is different
                            // from what I already have.  If it is, I have to reset
                            // preference that contains whether it was delivered.
                            long existingContentId = SignalInternal.getInternal().getPreferences()
                                    .getLong("sonic.default_content_id", 0);

                            // Example: stored id 0 (nothing saved) and incoming id 42 differ, so
                            // the delivered flag is reset to false; an unchanged id leaves the
                            // flag as it was.
                            if (existingContentId != sdkObject.getLong(FIELD_DEFAULT_CONTENT_ID)) {
                                editor.putBoolean("sonic.was_default_content_delivered", false);
                            }

                            editor.putLong("sonic.default_content_id", sdkObject.getLong
                                    (FIELD_DEFAULT_CONTENT_ID));
                            editor.putString("sonic.default_content_fields", sdkObject.getString
                                    (FIELD_DEFAULT_CONTENT_FIELDS));
                            editor.putString("sonic.default_content_type", sdkObject.getString
                                    (FIELD_DEFAULT_CONTENT_TYPE));
                        } else {
                            editor.putLong("sonic.default_content_id", 0);
                            editor.putString("sonic.default_content_fields", null);
                            editor.putString("sonic.default_content_type", null);
                            editor.putBoolean("sonic.was_default_content_delivered", false);
                        }
                    } catch (JSONException e) {
                        // A mistyped field, such as a non-numeric id, clears the same four entries
                        // as the missing-field branch, overwriting anything put before the
                        // exception.
                        editor.putLong("sonic.default_content_id", 0);
                        editor.putString("sonic.default_content_fields", null);
                        editor.putString("sonic.default_content_type", null);
                        editor.putBoolean("sonic.was_default_content_delivered", false);
                    }

                    if (sdkObject.has(FIELD_DEVICE_FREQUENCY_CAP)) {
                        deviceFrequencyCap = sdkObject.getString(FIELD_DEVICE_FREQUENCY_CAP);
                    }

                    Log.v(TAG, "Device frequency cap: " + deviceFrequencyCap);
                    // An empty string is treated like an absent key, and the device cap is cleared
                    // with null rather than set to an empty value.
                    if (deviceFrequencyCap != null && deviceFrequencyCap.length() > 0) {
                        signalInternal.setDeviceFrequencyCap(deviceFrequencyCap);
                    } else {
                        signalInternal.setDeviceFrequencyCap(null);
                    }

                    if (sdkObject.has(FIELD_CAMPAIGN_FREQUENCY_CAP)) {
                        campaignFrequencyCap = sdkObject.getString(FIELD_CAMPAIGN_FREQUENCY_CAP);
                    }

                    Log.v(TAG, "Campaign frequency cap: " + campaignFrequencyCap);
                    // Same rule as the device cap: only a non-empty string is applied.
                    if (campaignFrequencyCap != null && campaignFrequencyCap.length() > 0) {
                        signalInternal.setCampaignFrequencyCap(campaignFrequencyCap);
                    } else {
                        signalInternal.setCampaignFrequencyCap(null);
                    }

                    try {
                        // quiet falls back to false when missing or not a boolean.
                        boolean quiet = sdkObject.getBoolean(FIELD_QUIET);
                        Log.v(TAG, "Quiet mode: " + quiet);

                        signalInternal.setQuiet(quiet);
                    } catch (JSONException e) {
                        signalInternal.setQuiet(false);
                    }

                    // Required; it is read before any rows are deleted, so a missing array leaves
                    // the stored rules untouched.
                    JSONArray activationRulesArray = json.getJSONArray("activationRules");

                    // Every existing rule is removed before inserting, so the table is replaced by
                    // the response rather than merged with it.
                    databaseHelper.getActivationRuleDao().delete(databaseHelper.getActivationRuleDao().deleteBuilder().prepare());

                    for (int i = 0; i < activationRulesArray.length(); i++) {
                        // Each field set below except createdDate is required, and any missing key
                        // aborts the rest of the update.
                        JSONObject activationRuleObject = activationRulesArray.getJSONObject(i);
                        SignalActivationRule activationRule = new SignalActivationRule();
                        activationRule.setStartDate(activationRuleObject.getLong("startDate"));
                        activationRule.setEndDate(activationRuleObject.getLong("endDate"));
                        activationRule.setBeaconCode(activationRuleObject.getLong("code"));
                        activationRule.setContentId(activationRuleObject.getLong("contentId"));
                        activationRule.setContentType(activationRuleObject.getString("contentType"));
                        activationRule.setProgramId(activationRuleObject.getLong("programId"));
                        activationRule.setProgramParentId(activationRuleObject.getLong("programParentId"));
                        activationRule.setSequenceNumber(activationRuleObject.getInt("sequenceNumber"));
                        activationRule.setFieldsString(activationRuleObject.getString("fields"));

                        // optLong yields 0 when the field is missing
                        Long createdDate = activationRuleObject.optLong("createdDate");
                        // A stored rule keeps a non-zero createdDate. A missing (0) value is
                        // replaced with the current time.
                        if (createdDate.longValue() != 0) {
                            activationRule.setCreatedDate(createdDate);
                        } else {
                            activationRule.setCreatedDate(System.currentTimeMillis());
                        }

                        databaseHelper.getActivationRuleDao().create(activationRule);
                    }
                    // Called after the loop, so SignalInternal sees the complete new rule set.
                    signalInternal.updateConfigActivationRules();

                    // The old locations are deleted before the locations array is read, so a
                    // response without that array still clears them before the update aborts.
                    databaseHelper.getLocationDao().delete(databaseHelper.getLocationDao().deleteBuilder().prepare());

                    JSONArray locationArray = json.getJSONArray("locations");
                    // Tracks the farthest listed location from the current position as returned by
                    // distanceTo; it stays 0 when no current location is known.
                    float maxDistance = 0;

                    ArrayList<SignalLocation> refreshList = new ArrayList<SignalLocation>();

                    for (int x = 0; x < locationArray.length(); x++) {
                        JSONObject jsonObject = locationArray.getJSONObject(x);
                        int id = jsonObject.getInt("id");
                        SignalLocation location = new SignalLocation();
                        location.setId(id);

                        // isNull is also true for a missing key, so an absent or null startTime or
                        // endTime is stored as -1.
                        if (jsonObject.isNull("startTime")) {
                            location.setStartTime(-1L);
                        } else {
                            location.setStartTime(jsonObject.getLong("startTime"));
                        }
                        if (jsonObject.isNull("endTime")) {
                            location.setEndTime(-1L);
                        } else {
                            location.setEndTime(jsonObject.getLong("endTime"));
                        }

                        location.setLatitude((float) jsonObject.getDouble("latitude"));
                        location.setLongitude((float) jsonObject.getDouble("longitude"));
                        location.setProgramId(jsonObject.getLong("programId"));
                        // An absent or null radius defaults to 1000, and an absent or null name is
                        // stored as the literal text "null".
                        if (jsonObject.isNull("radius")) {
                            location.setRadius(1000);
                        } else {
                            location.setRadius(jsonObject.getInt("radius"));
                        }
                        if (jsonObject.isNull("name")) {
                            location.setName("null");
                        } else {
                            location.setName(jsonObject.getString("name"));
                        }

                        // Example: with a current location and distances 300, 1200 and 800,
                        // maxDistance becomes 300, then 1200, and stays 1200; the check for 0 lets
                        // the first location set the value.
                        if (signalInternal.getCurrentLocation() == null) {
                            maxDistance = 0;
                        } else if (maxDistance == 0 || maxDistance < location.distanceTo
                                (signalInternal.getCurrentLocation())) {
                            maxDistance = location.distanceTo(signalInternal
                                    .getCurrentLocation());
                        }

                        databaseHelper.getLocationDao().createOrUpdate(location);
                        // Each stored location is also collected for the geofence refresh below.
                        refreshList.add(location);
                    }

                    signalInternal.updateConfigLocation(maxDistance);

                    // geoFencesUpdated is skipped when the response lists no locations.
                    if (refreshList.size() != 0) {
                        signalInternal.geoFencesUpdated(refreshList);
                    }

                    // getJSONObject throws when customerTags is absent, so a response without it
                    // aborts the update before the timestamp is saved.
                    JSONObject customerTags = json.getJSONObject("customerTags");

                    if (customerTags != null) {
                        editor.putString("sonic.customer_tags", customerTags.toString());
                    }

                    // The response's createdDate becomes the lastUpdate segment of the next
                    // /config path; commit writes every editor change synchronously, and this is
                    // the only place it is called.
                    editor.putLong("sonic.config.lastUpdate", json.getLong("createdDate"));
                    editor.commit();

                    // Success is reported only after the preferences are committed.
                    signalInternal.didUpdateConfiguration(true);
                } catch (Exception e) {
                    Log.d(TAG, "Error during init", e);

                    // The failure is reported through the configuration callback.
                    SignalInternal.getInternal().didUpdateConfiguration(false);
                } finally {
                    // Runs whether the block succeeded or failed, pairing the release with the
                    // non-null helper obtained above.
                    DatabaseHelper.release();
                }
            }
        });

        return new TaskResult(this, 1, "", json);
    }

    /**
     * Puts the stored lastUpdate (0 when none) into the path and appends query parameters in a
     * fixed order: latitude, longitude and maxLocations when a current location is known, then id,
     * then one beaconTag per tag. Example: lastUpdate 0, no location, identifier abc and one tag t
     * gives /config/0?id=abc&beaconTag=t.
     */
    protected void run (Context context) {
        Log.v(TAG, "Initializing");

        // Both fields must be set here, before the request goes out, since both response handlers
        // use them.
        mPrefs = SignalInternal.getInternal().getPreferences();
        mainHandler = new Handler(context.getMainLooper());

        long lastUpdate = mPrefs.getLong("sonic.config.lastUpdate", 0);
        String customerIdentifier = "";

        try {
            // Uri.encode leaves ':' unescaped; if anything here throws, the identifier stays empty
            // and the id parameter is left out.
            customerIdentifier = Uri.encode(mPrefs.getString("sonic.customer_identifier", ""), ":");
        } catch (Exception e) {
        }

        String path = PATH + "/" + lastUpdate;
        List<String[]> queryParams = new ArrayList<String[]>();

        if (SignalInternal.getInternal().getCurrentLocation() != null) {
            Location currentLocation = SignalInternal.getInternal().getCurrentLocation();

            String[] latitude = new String[] {"latitude", Double.valueOf(currentLocation
                    .getLatitude()).toString()};
            String[] longitude = new String[] {"longitude", Double.valueOf(currentLocation
                    .getLongitude()).toString()};
            // maxLocations is sent only alongside coordinates.
            String[] maxLocations = new String[] {"maxLocations", "200"};

            queryParams.add(latitude);
            queryParams.add(longitude);
            queryParams.add(maxLocations);
        }

        if (customerIdentifier != null && customerIdentifier.length() > 0) {
            queryParams.add(new String[] {"id", customerIdentifier});
        }

        List<String> beaconTags = SignalInternal.getInternal().getBeaconTagsForConfig();

        if (beaconTags != null) {
            for (String tag : beaconTags) {
                queryParams.add(new String[] {"beaconTag", tag});
            }
        }

        for (int x = 0; x < queryParams.size(); x++) {
            String[] stringArray = queryParams.get(x);

            // The first parameter opens the query string with '?', and each later one is joined
            // with '&'.
            if (x == 0) {
                path = path + "?" + stringArray[0] + "=" + stringArray[1];
            } else {
                path = path + "&" + stringArray[0] + "=" + stringArray[1];
            }
        }

        execute(createRequest(context, path, HttpRequest.HttpRequestMethod.GET, new JSONObject()));

        mDebugInitializeStartTime = System.currentTimeMillis();
    }
}
