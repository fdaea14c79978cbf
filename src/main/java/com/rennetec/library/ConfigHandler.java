/*
 * Pushes configuration values into ProximityManager and BleScanControl by reflection. The values
 * come from three sources: public static fields of an app-supplied class, values held in
 * CredentialStore, and maps of string overrides. The constructor builds one table from
 * configuration key to a MethodBinding holding the target object, a one-argument setter and its
 * parameter type, and every apply path ends in invokeSetter, which looks the key up in that table
 * and invokes the setter. loadConfigClass reads typed fields and store values, while
 * applyOverrides parses strings into the binding's type through setFromString. hasMatchingKey
 * checks a list of config maps against a KeySet built from this handler, and the handler is a
 * lazily created singleton, so the table is built once and shared.
 */
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Processes config class and call overrides.  A singleton class.
 */
public class ConfigHandler {

	/**
	 * Maps each configuration key, such as "DEBUG_LOG" or "WIFI_TTL", to the MethodBinding that
	 * sets it. The map uses raw types, so every lookup casts to MethodBinding. It is filled once
	 * by registerBindings and only read afterwards.
	 */
	private HashMap bindings;
	/**
	 * The ProximityManager singleton, used as the target of every binding except
	 * ENABLE_BEACON_SCAN_FILTERING. It must be assigned before registerBindings runs, because the
	 * bindings are built with this reference.
	 */
	private ProximityManager config;
	
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	protected static ConfigHandler instance;
	
	/**
	 * Builds the binding table. In registerBindings, all getMethod lookups run before any put. If
	 * one setter is missing, the NoSuchMethodException therefore leaves the table empty, and
	 * setFromString then ignores every key.
	 */
	private ConfigHandler() {
		try {
			config = ProximityManager.getInstance();
			
			bindings = new HashMap();

			// Must follow the two assignments above, since it fills bindings with setters whose
			// target is config.
			registerBindings();

		} catch (NoSuchMethodException e) {
			// The exception is only logged, not rethrown, so the singleton is still created, with
			// an empty table.
			Log.e("ProximitySDK", "ConfigurationHandler: getGlobalDataMethods: ProximityConfiguration no such method. " + e.getMessage());
		}
	}
	
	/**
	 * Creates the handler on first use, which also resolves every setter by reflection. Later
	 * calls return the same object.
	 */
	public static ConfigHandler getInstance() {
		if(instance == null) {
			instance = new ConfigHandler();
		}
		return instance;
	}
	
	/**
	 * Applies a long setting where a stored value wins over the config class, with -1 as the "not
	 * set" marker. A value of 900 is passed straight to the setter. A value of -1 makes the method
	 * read the class's public static field of the same name and pass that instead. A missing field
	 * is only logged, at debug level 2 or above, and leaves the setting untouched.
	 */
	private void applyLongValue(Class configClass, Long value, String fieldName) {
		try {
			
			// The Long unboxes here, so the comparison with -1 is numeric.
			if(value != -1) {
				
				invokeSetter(fieldName, value);

				if(ProximityManager.debugEnabled) {
					Log.i("ProximitySDK", "ConfigurationHandler: Set SWCreds value " + fieldName + " to " + value);
				}
			} else {
				// Class.getField finds only public fields, including inherited ones.
				Field field = configClass.getField(fieldName);

				// The field is static, so the object argument to Field.get is ignored. A primitive
				// long field comes back boxed as a Long; a field of any other type fails the cast.
				Long configValue = (Long) field.get(configClass);

				invokeSetter(fieldName, configValue);
				
				if(ProximityManager.debugEnabled) {
					Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + fieldName + " to " + configValue);
				}
			}

		} catch (NoSuchFieldException e) {
			if(ProximityManager.debugEnabled && ProximityManager.debugLevel >= 2) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + fieldName);
			}
		} catch (IllegalAccessException e) {
			if(ProximityManager.debugEnabled) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
			}
		}
	}

	/**
	 * Copies a public static boolean field of the config class into its bound setter. The field
	 * name doubles as the binding key, so it must match a key registered in registerBindings.
	 */
	private void applyBooleanField(Class configClass, String fieldName) {
		try {
			Field field = configClass.getField(fieldName);
			// Field.get boxes a primitive boolean and the cast unboxes it. The value is boxed
			// again as a Boolean for the setter, matching the Boolean parameter looked up in
			// registerBindings.
			boolean value = (boolean) field.get(configClass);

			invokeSetter(fieldName, value);

			if(ProximityManager.debugEnabled) {
				Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + fieldName + " to " + value);
			}
		} catch (NoSuchFieldException e) {
			if(ProximityManager.debugEnabled && ProximityManager.debugLevel >= 2) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + fieldName + ".");
			}
		} catch (IllegalAccessException e) {

			if(ProximityManager.debugEnabled) { 
				Log.i("ProximitySDK", "ConfigurationHandler: ProximityConfiguration illegal access.");
			}
		}
	}

	/**
	 * Applies a string setting with the same precedence as applyLongValue, but here null is the
	 * "not set" marker. A non-null store value is used as is. Otherwise the config class's static
	 * field of that name supplies the value, even when that field is itself null.
	 */
	private void applyCredential(Class configClass, String credValue, String fieldName) {
		try {
			
			// A non-null value, even an empty string, wins over the class field.
			if(credValue != null) {
				invokeSetter(fieldName, credValue);

				if(ProximityManager.debugEnabled) {
					String outputValue;
					// API_KEY and API_SECRET are logged only by their last three characters:
					// "abcdef12" is logged as "...f12", and anything of three characters or fewer
					// as "short code.".
					if(fieldName.equalsIgnoreCase("API_KEY") || fieldName.equalsIgnoreCase("API_SECRET")) {
						if(credValue.length() > 3)
							outputValue = "..." + credValue.substring(credValue.length() - 3);
						else
							outputValue = "short code.";
					} else {
						outputValue = credValue;
					}
					Log.i("ProximitySDK", "ConfigurationHandler: Set SWCreds value " + fieldName + " to " + outputValue);
				}
			} else {
				// Fallback when the store has no value: the static field supplies it.
				Field field = configClass.getField(fieldName);

				String configValue = (String) field.get(configClass);

				invokeSetter(fieldName, configValue);
				
				if(ProximityManager.debugEnabled) {
					String outputValue;
					// The null check keeps a null class value from being measured; a null key or
					// secret falls through and is logged as "null".
					if((fieldName.equalsIgnoreCase("API_KEY") || fieldName.equalsIgnoreCase("API_SECRET")) && configValue != null) {
						if(configValue.length() > 3)
							outputValue = "..." + configValue.substring(configValue.length() - 3);
						else
							outputValue = "short code.";
					} else {
						outputValue = configValue;
					}
					Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + fieldName + " to " + outputValue);
				}
			}

		} catch (NoSuchFieldException e) {
			if(ProximityManager.debugEnabled && ProximityManager.debugLevel >= 2) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + fieldName);
			}
		} catch (IllegalAccessException e) {
			if(ProximityManager.debugEnabled) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
			}
		}
	}

	/**
	 * Common end of every apply path: looks up the binding for the key and reflectively calls its
	 * setter on the binding's target with one argument. Errors thrown inside the setter arrive
	 * wrapped in InvocationTargetException and are only logged, so a rejected value never stops
	 * the caller. If the value's runtime type does not fit the setter's parameter, Method.invoke
	 * throws IllegalArgumentException, which is not caught here; loadConfigClass catches it.
	 */
	private void invokeSetter(String key, Object value) {
		MethodBinding binding = (MethodBinding) bindings.get(key);
		Method method = binding.getMethod();

		try {
			// The target is taken from the binding rather than from config, because
			// ENABLE_BEACON_SCAN_FILTERING is bound to BleScanControl.
			method.invoke(binding.getTarget(), value);

		} catch (IllegalAccessException e) {
			if(ProximityManager.debugEnabled) {
				Log.i("ProximitySDK", "ConfigurationHandler: illegal access. " + e.getMessage());
			}
		} catch (InvocationTargetException e) {
			if(ProximityManager.debugEnabled) {
				Log.i("ProximitySDK", "ConfigurationHandler: " + binding.getTarget().getClass().getName() + " Invocation Target Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Parses a textual override into the type recorded in the key's binding and passes it on to
	 * invokeSetter. Parse failures are logged and leave the current setting unchanged.
	 */
	private void setFromString(String key, String value) {
		MethodBinding binding = (MethodBinding) bindings.get(key);
		
		// A null binding means the key is not settable; such entries are skipped without logging.
		if(binding != null) {

			// Dispatches on the simple class name of the bound parameter type, so only Boolean,
			// String, Long and Double bindings can be set from text.
			switch(binding.getType().getSimpleName()) {
			case "Boolean":
				// Only "true" or "false", in any letter case, is accepted. "yes" or "1" is
				// rejected, rather than becoming false as Boolean.parseBoolean alone would make
				// it.
				if(value.toLowerCase(Locale.US).equals("true") || value.toLowerCase(Locale.US).equals("false")) {
					invokeSetter(key,  Boolean.parseBoolean(value));

					if(ProximityManager.debugEnabled) {
						Log.i("ProximitySDK", "ConfigurationHandler: Set value " + key + " to " + value);
					}
				} else {

					if(ProximityManager.debugEnabled) {
						Log.i("ProximitySDK", "ConfigurationHandler: Can't set value " + key + " to " + value);
					}

				}
				break;
				
			case "String":
				invokeSetter(key, value);

				if(ProximityManager.debugEnabled) {
					String outputValue;
					// Masks API_KEY, API_SECRET and PAYLOAD_PASSPHRASE the same way: a value
					// "secret99" is logged as "...t99".
					if(key.equalsIgnoreCase("API_KEY") || key.equalsIgnoreCase("API_SECRET")
							|| (key.equalsIgnoreCase("PAYLOAD_PASSPHRASE") && value != null)) {
						if(value.length() > 3)
							outputValue = "..." + value.substring(value.length() - 3);
						else
							outputValue = "short code.";
					} else {
						outputValue = value;
					}
					Log.i("ProximitySDK", "ConfigurationHandler: Set value " + key + " to " + outputValue);
				}
				break;

			// "300" becomes 300L. "5.0" or "" throws NumberFormatException, which is logged
			// instead of applied.
			case "Long":
				try {
					invokeSetter(key, Long.parseLong(value));

					if(ProximityManager.debugEnabled) {
						Log.i("ProximitySDK", "ConfigurationHandler: Set value " + key + " to " + value);
					}
				} catch (NumberFormatException e) {
					if(ProximityManager.debugEnabled) {
						Log.i("ProximitySDK", "ConfigurationHandler: Can't set value " + key + " to " + value);
					}
				}
				break;
				
			// Double.parseDouble accepts forms such as "1.5", "2" or "1e3"; anything else is
			// logged and skipped.
			case "Double":
				try {
					invokeSetter(key, Double.parseDouble(value));

					if(ProximityManager.debugEnabled) {
						Log.i("ProximitySDK", "ConfigurationHandler: Set value " + key + " to " + value);
					}
				} catch (NumberFormatException e) {
					if(ProximityManager.debugEnabled) {
						Log.i("ProximitySDK", "ConfigurationHandler: Can't set value " + key + " to " + value);
					}
				}
				break;

			// Reached only for a binding whose type is none of the four above; registerBindings
			// uses only those four types.
			default:
				if(ProximityManager.debugEnabled) {
					Log.i("ProximitySDK", "ConfigurationHandler: Can't set value " + key + " to " + value + ".  Invalid type");
				}
				break;
			}
		}	
	}
	
	/**
	 * Resolves each public setter by name and parameter type, then registers it under its
	 * configuration key. The same single-letter name is looked up with different parameter
	 * classes, since getMethod tells overloads apart by their parameter types. The boxed classes
	 * must match the declared parameters exactly, because getMethod does not match a primitive
	 * parameter against its wrapper class. The type stored with each key is what setFromString
	 * later parses text into.
	 */
	private void registerBindings()
			throws NoSuchMethodException {
		// Every lookup comes before the first put, so one missing method aborts the whole
		// registration.
		Method mDebugLog = ProximityManager.class.getMethod("b", Boolean.class);

		Method mDebugWait = ProximityManager.class.getMethod("c", Boolean.class);

		Method mDebugWebView = ProximityManager.class.getMethod("f", Boolean.class);

		Method mIsServiceAutoStart = ProximityManager.class.getMethod("d", Boolean.class);
		
		Method mPayloadEncrypted = ProximityManager.class.getMethod("e", Boolean.class);

		Method mPromptForLocationPermission = ProximityManager.class.getMethod("a", Boolean.class);

		Method mEnableGeofenceRanging = ProximityManager.class.getMethod("g", Boolean.class);

		Method mAreaScanTransmissionWifiOnly = ProximityManager.class.getMethod("h", Boolean.class);
		
		Method mApiKey = ProximityManager.class.getMethod("a", String.class);
		
		Method mApiSecret = ProximityManager.class.getMethod("b", String.class);
		
		Method mApplicationId = ProximityManager.class.getMethod("d", String.class);
		
		Method mHttpsServer = ProximityManager.class.getMethod("l", String.class);
		
		Method mApiServer = ProximityManager.class.getMethod("n", String.class);
		
		Method mAuthScope = ProximityManager.class.getMethod("i", String.class);

		Method mNfcDomain = ProximityManager.class.getMethod("k", String.class);

		Method mWebactionBaseUrl = ProximityManager.class.getMethod("m", String.class);

		Method mProximityUri = ProximityManager.class.getMethod("j", String.class);

		Method mPayloadPassphrase = ProximityManager.class.getMethod("c", String.class);

		Method mNotificationHandlerService =  ProximityManager.class.getMethod("g", String.class);

		Method mCustomActionActivity =  ProximityManager.class.getMethod("f", String.class);
		
		Method mLocationPermissionActivity =  ProximityManager.class.getMethod("h", String.class);
		
		Method mFusedLocationPriorityString = ProximityManager.class.getMethod("o", String.class);

		Method mFusedNonRangingLocationPriorityString = ProximityManager.class.getMethod("p", String.class);

		Method mPackageName = ProximityManager.class.getMethod("q", String.class);

		Method mWifiUpdateTime = ProximityManager.class.getMethod("b", Long.class);
		
		Method mWifiEnterMinRssi = ProximityManager.class.getMethod("c", Long.class);

		Method mWifiExitMinRssi = ProximityManager.class.getMethod("d", Long.class);

		Method mWifiMaxRssi = ProximityManager.class.getMethod("e", Long.class);

		Method mWifiTtl = ProximityManager.class.getMethod("m", Long.class);

		Method mGeofenceUpdateTime = ProximityManager.class.getMethod("h", Long.class);
		
		Method mGeofenceRetryTime = ProximityManager.class.getMethod("t", Long.class);
		
		Method mBeaconScanInterval = ProximityManager.class.getMethod("i", Long.class);
		
		Method mBeaconScanDuration = ProximityManager.class.getMethod("j", Long.class);
		
		Method mBeaconRemoveCount = ProximityManager.class.getMethod("k", Long.class);

		Method mBeaconTtl = ProximityManager.class.getMethod("l", Long.class);

		Method mFenceTtl = ProximityManager.class.getMethod("u", Long.class);

		Method mTagTtl = ProximityManager.class.getMethod("n", Long.class);

		Method mMaxGeofenceCount = ProximityManager.class.getMethod("r", Long.class);
		
		Method mApplicationDataUpdateMinutes = ProximityManager.class.getMethod("f", Long.class);
		
		Method mApplicationDataRetryMinutes = ProximityManager.class.getMethod("g", Long.class);
		
		Method mGeofenceExitTime = ProximityManager.class.getMethod("s", Long.class);

		Method mMonitorRegionTime = ProximityManager.class.getMethod("o", Long.class);

		Method mTrackingUpdateSeconds = ProximityManager.class.getMethod("p", Long.class);

		Method mTrackingUpdateBurstTime = ProximityManager.class.getMethod("q", Long.class);
		
		Method mLocationPermissionRequestInterval = ProximityManager.class.getMethod("a", Long.class);

		Method mMaxBeaconAreaScanCount = ProximityManager.class.getMethod("v", Long.class);
		
		Method mMaxWifiAreaScanCount = ProximityManager.class.getMethod("w", Long.class);
		
		Method mAreaScanBatteryThreshold = ProximityManager.class.getMethod("x", Long.class);
		
		Method mRangeInEnterThreshold = ProximityManager.class.getMethod("y", Long.class);
		
		Method mRangeInsideExitThreshold = ProximityManager.class.getMethod("z", Long.class);
		
		Method mRangeMaxAge = ProximityManager.class.getMethod("A", Long.class);
		
		Method mFusedLocationIntervalMs = ProximityManager.class.getMethod("B", Long.class);
		
		Method mFusedLocationFastestIntervalMs = ProximityManager.class.getMethod("C", Long.class);

		Method mFusedNonRangingLocationIntervalMs = ProximityManager.class.getMethod("D", Long.class);

		Method mFusedNonRangingLocationFastestIntervalMs = ProximityManager.class.getMethod("E", Long.class);

		Method mDebugLevel = ProximityManager.class.getMethod("F", Long.class);
		
		Method mRangeHysteresisFactor = ProximityManager.class.getMethod("a", Double.class);

		Method mRangeAccuracyFactor = ProximityManager.class.getMethod("b", Double.class);
		
		Method mMaximumRangingRadius = ProximityManager.class.getMethod("c", Double.class);

		Method mMinimumRangingRadius = ProximityManager.class.getMethod("d", Double.class);

		// This lookup is on BleScanControl, not ProximityManager.
		Method mBeaconFiltered = BleScanControl.class.getMethod("a", Boolean.class);
		
		// Each key string is the name that config class fields and override map keys must use to
		// reach this setter.
		bindings.put("DEBUG_LOG", new MethodBinding(this, config, mDebugLog, Boolean.class));
		bindings.put("DEBUG_WAIT", new MethodBinding(this, config, mDebugWait, Boolean.class));
		bindings.put("DEBUG_WEB_VIEW", new MethodBinding(this, config, mDebugWebView, Boolean.class));
		bindings.put("SERVICE_AUTO_START", new MethodBinding(this, config, mIsServiceAutoStart, Boolean.class));
		bindings.put("PAYLOAD_ENCRYPTED", new MethodBinding(this, config, mPayloadEncrypted, Boolean.class));
		bindings.put("PROMPT_FOR_LOCATION_PERMISSION", new MethodBinding(this, config, mPromptForLocationPermission, Boolean.class));
		bindings.put("ENABLE_GEOFENCE_RANGING", new MethodBinding(this, config, mEnableGeofenceRanging, Boolean.class));
		bindings.put("AREA_SCAN_TRANSMISSION_WIFI_ONLY", new MethodBinding(this, config, mAreaScanTransmissionWifiOnly, Boolean.class));
		bindings.put("NOTIFICATION_HANDLER_SERVICE", new MethodBinding(this, config, mNotificationHandlerService, String.class));
		bindings.put("CUSTOM_ACTION_ACTIVITY", new MethodBinding(this, config, mCustomActionActivity, String.class));
		bindings.put("LOCATION_PERMISSION_ACTIVITY", new MethodBinding(this, config, mLocationPermissionActivity, String.class));
		bindings.put("PAYLOAD_PASSPHRASE", new MethodBinding(this, config, mPayloadPassphrase, String.class));
		bindings.put("API_KEY", new MethodBinding(this, config, mApiKey, String.class));
		bindings.put("API_SECRET", new MethodBinding(this, config, mApiSecret, String.class));
		bindings.put("APPLICATION_ID", new MethodBinding(this, config, mApplicationId, String.class));
		bindings.put("HTTPS_SERVER", new MethodBinding(this, config, mHttpsServer, String.class));
		bindings.put("API_SERVER", new MethodBinding(this, config, mApiServer, String.class));
		bindings.put("AUTH_SCOPE", new MethodBinding(this, config, mAuthScope, String.class));
		bindings.put("NFC_DOMAIN", new MethodBinding(this, config, mNfcDomain, String.class));
		bindings.put("WEBACTION_BASE_URL", new MethodBinding(this, config, mWebactionBaseUrl, String.class));
		bindings.put("PROXIMITY_URI", new MethodBinding(this, config, mProximityUri, String.class));
		bindings.put("FUSED_LOCATION_PRIORITY_STRING", new MethodBinding(this, config, mFusedLocationPriorityString, String.class));
		bindings.put("FUSED_NON_RANGING_LOCATION_PRIORITY_STRING", new MethodBinding(this, config, mFusedNonRangingLocationPriorityString, String.class));
		bindings.put("PACKAGE_NAME", new MethodBinding(this, config, mPackageName, String.class));

		bindings.put("GEOFENCE_RETRY_TIME", new MethodBinding(this, config, mGeofenceRetryTime, Long.class));
		bindings.put("BEACON_SCAN_INTERVAL", new MethodBinding(this, config, mBeaconScanInterval, Long.class));
		bindings.put("BEACON_SCAN_DURATION", new MethodBinding(this, config, mBeaconScanDuration, Long.class));
		bindings.put("BEACON_REMOVE_COUNT", new MethodBinding(this, config, mBeaconRemoveCount, Long.class));
		bindings.put("MAX_GEOFENCE_COUNT", new MethodBinding(this, config, mMaxGeofenceCount, Long.class));
		bindings.put("APPLICATION_DATA_UPDATE_MINUTES", new MethodBinding(this, config, mApplicationDataUpdateMinutes, Long.class));
		bindings.put("APPLICATION_DATA_RETRY_MINUTES", new MethodBinding(this, config, mApplicationDataRetryMinutes, Long.class));
		bindings.put("GEOFENCE_EXIT_TIME", new MethodBinding(this, config, mGeofenceExitTime, Long.class));
		bindings.put("WIFI_UPDATE_TIME", new MethodBinding(this, config, mWifiUpdateTime, Long.class));
		bindings.put("WIFI_ENTER_MIN_RSSI", new MethodBinding(this, config, mWifiEnterMinRssi, Long.class));
		bindings.put("WIFI_EXIT_MIN_RSSI", new MethodBinding(this, config, mWifiExitMinRssi, Long.class));
		bindings.put("WIFI_MAX_RSSI", new MethodBinding(this, config, mWifiMaxRssi, Long.class));
		bindings.put("WIFI_TTL", new MethodBinding(this, config, mWifiTtl, Long.class));
		bindings.put("GEOFENCE_UPDATE_TIME", new MethodBinding(this, config, mGeofenceUpdateTime, Long.class));
		bindings.put("BEACON_TTL", new MethodBinding(this, config, mBeaconTtl, Long.class));
		bindings.put("FENCE_TTL", new MethodBinding(this, config, mFenceTtl, Long.class));
		bindings.put("TAG_TTL", new MethodBinding(this, config, mTagTtl, Long.class));
		bindings.put("MONITOR_REGION_TIME", new MethodBinding(this, config, mMonitorRegionTime, Long.class));
		bindings.put("TRACKING_UPDATE_SECONDS", new MethodBinding(this, config, mTrackingUpdateSeconds, Long.class));
		bindings.put("TRACKING_UPDATE_BURST_TIME", new MethodBinding(this, config, mTrackingUpdateBurstTime, Long.class));
		bindings.put("LOCATION_PERMISSION_REQUEST_INTERVAL", new MethodBinding(this, config, mLocationPermissionRequestInterval, Long.class));
		bindings.put("MAX_BEACON_AREA_SCAN_COUNT", new MethodBinding(this, config, mMaxBeaconAreaScanCount, Long.class));
		bindings.put("MAX_WIFI_AREA_SCAN_COUNT", new MethodBinding(this, config, mMaxWifiAreaScanCount, Long.class));
		bindings.put("AREA_SCAN_BATTERY_THRESHOLD", new MethodBinding(this, config, mAreaScanBatteryThreshold, Long.class));
		bindings.put("RANGE_IN_ENTER_THRESHOLD", new MethodBinding(this, config, mRangeInEnterThreshold, Long.class));
		bindings.put("RANGE_INSIDE_EXIT_THRESHOLD", new MethodBinding(this, config, mRangeInsideExitThreshold, Long.class));
		bindings.put("RANGE_MAX_AGE", new MethodBinding(this, config, mRangeMaxAge, Long.class));
		bindings.put("FUSED_LOCATION_INTERVAL_MS", new MethodBinding(this, config, mFusedLocationIntervalMs, Long.class));
		bindings.put("FUSED_LOCATION_FASTEST_INTERVAL_MS", new MethodBinding(this, config, mFusedLocationFastestIntervalMs, Long.class));
		bindings.put("FUSED_NON_RANGING_LOCATION_INTERVAL_MS", new MethodBinding(this, config, mFusedNonRangingLocationIntervalMs, Long.class));
		bindings.put("FUSED_NON_RANGING_LOCATION_FASTEST_INTERVAL_MS", new MethodBinding(this, config, mFusedNonRangingLocationFastestIntervalMs, Long.class));
		bindings.put("DEBUG_LEVEL", new MethodBinding(this, config, mDebugLevel, Long.class));
		bindings.put("RANGE_HYSTERESIS_FACTOR", new MethodBinding(this, config, mRangeHysteresisFactor, Double.class));
		bindings.put("RANGE_ACCURACY_FACTOR", new MethodBinding(this, config, mRangeAccuracyFactor, Double.class));
		bindings.put("MAXIMUM_RANGING_RADIUS", new MethodBinding(this, config, mMaximumRangingRadius, Double.class));
		bindings.put("MINIMUM_RANGING_RADIUS", new MethodBinding(this, config, mMinimumRangingRadius, Double.class));
		
		// Bound to the BleScanControl singleton instead of config, so this one flag is applied to
		// a different object.
		bindings.put("ENABLE_BEACON_SCAN_FILTERING", new MethodBinding(this, BleScanControl.getInstance(), mBeaconFiltered, Boolean.class));

	}
	
	/**
	 * Copies a public static String field into its bound setter. Unlike applyCredential, there is
	 * no store value to prefer, so the class field is the only source, and a null field value is
	 * passed through unchanged.
	 */
	private void applyStringField(Class configClass, String fieldName) {
		try {
			Field field = configClass.getField(fieldName);
			String value = (String) field.get(configClass);

			invokeSetter(fieldName, value);

			if(ProximityManager.debugEnabled) {
				String outputValue;
				if(fieldName.equalsIgnoreCase("API_KEY") || fieldName.equalsIgnoreCase("API_SECRET")
						|| (fieldName.equalsIgnoreCase("PAYLOAD_PASSPHRASE") && value != null)) {
					if(value.length() > 3)
						outputValue = "..." + value.substring(value.length() - 3);
					else
						outputValue = "short code.";
				} else {
					outputValue = value;
				}

				Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + fieldName + " to " + outputValue);
			}
		} catch (NoSuchFieldException e) {
			if(ProximityManager.debugEnabled && ProximityManager.debugLevel >= 2) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + fieldName);
			}
		} catch (IllegalAccessException e) {
			if(ProximityManager.debugEnabled) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
			}
		}
	}

	/**
	 * Copies a public static long or Long field into its bound setter. loadConfigClass uses it for
	 * the long settings that CredentialStore never overrides; the six that the store may override
	 * go through applyLongValue instead.
	 */
	private void applyLongField(Class configClass, String fieldName) {
		try {
			Field field = configClass.getField(fieldName);

			// A primitive long field is boxed by Field.get; a field of any other type fails this
			// cast.
			Long value = (Long) field.get(configClass);

			invokeSetter(fieldName, value);

			if(ProximityManager.debugEnabled) {
				Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + fieldName + " to " + value);
			}
		} catch (NoSuchFieldException e) {
			if(ProximityManager.debugEnabled && ProximityManager.debugLevel >= 2) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + fieldName);
			}
		} catch (IllegalAccessException e) {
			if(ProximityManager.debugEnabled) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
			}
		}
	}
	
	/**
	 * Same flow for the four double-valued ranging settings. The field must be a double or Double,
	 * since Field.get boxes the primitive and the cast accepts only Double.
	 */
	private void applyDoubleField(Class configClass, String fieldName) {
		try {
			Field field = configClass.getField(fieldName);

			Double value = (Double) field.get(configClass);

			invokeSetter(fieldName, value);

			if(ProximityManager.debugEnabled) {
				Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + fieldName + " to " + value);
			}
		} catch (NoSuchFieldException e) {
			if(ProximityManager.debugEnabled && ProximityManager.debugLevel >= 2) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + fieldName);
			}
		} catch (IllegalAccessException e) {
			if(ProximityManager.debugEnabled) { 
				Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
			}
		}
	}

	/**
	 * Applies a map of string overrides whose keys are binding names and whose values are strings
	 * to parse. DEBUG_LOG and DEBUG_LEVEL go first, so they are set before the other keys whatever
	 * the HashMap's iteration order. The loop then applies every entry, these two included, so
	 * they are set twice with the same value. Non-String keys or values fail their casts.
	 */
	protected void applyOverrides(HashMap overrides) {
		// handle debug
		if(overrides.get("DEBUG_LOG") != null) {
			setFromString("DEBUG_LOG", (String) overrides.get("DEBUG_LOG"));
		}
		if(overrides.get("DEBUG_LEVEL") != null) {
			setFromString("DEBUG_LEVEL", (String) overrides.get("DEBUG_LEVEL"));
		}

		// HashMap iteration order is unspecified, so, apart from the two debug keys above, the
		// order in which settings are applied is arbitrary.
		Set entrySet = overrides.entrySet();
		for(Object entryObject : entrySet) {
			Map.Entry entry = (Map.Entry) entryObject;
			setFromString((String) entry.getKey(), (String) entry.getValue());
		}
	}
	
	/**
	 * Reads the named configuration class and applies its fields, then CredentialStore values, in
	 * a fixed order. First come booleans, strings, longs and doubles from the class, then
	 * connection credentials, then the six long settings the store may override. Returns true once
	 * the whole sequence has run. A missing class, or an IllegalArgumentException from a setter
	 * call, returns false, though settings applied before the exception stay applied. A missing
	 * individual field never causes false, since each apply helper catches NoSuchFieldException
	 * itself.
	 */
	protected boolean loadConfigClass(Context context, String configClassName) {
		boolean configured = false;
		
		try {
			Log.i("ProximitySDK", "ConfigurationHandler: Reading Proximity Configuration class " + configClassName);
			// Class.forName resolves the name through the calling class's loader, so the name must
			// be fully qualified.
			Class configClass = Class.forName(configClassName);
			
			// Store values take precedence. A non-null credential string, or a long other than -1,
			// replaces the same-named class field. Only when the store has no value is the class
			// field read.
			CredentialStore credentialStore = CredentialStore.getInstance(context);

			// Each call is independent: a missing field is logged and skipped, and the next call
			// still runs.
			applyBooleanField(configClass, "DEBUG_LOG");
			applyBooleanField(configClass, "DEBUG_WAIT");
			applyBooleanField(configClass, "DEBUG_WEB_VIEW");
			applyBooleanField(configClass, "SERVICE_AUTO_START");           
			applyBooleanField(configClass, "PAYLOAD_ENCRYPTED");
			applyBooleanField(configClass, "ENABLE_BEACON_SCAN_FILTERING");
			applyBooleanField(configClass, "PROMPT_FOR_LOCATION_PERMISSION");
			applyBooleanField(configClass, "ENABLE_GEOFENCE_RANGING");
			applyBooleanField(configClass, "AREA_SCAN_TRANSMISSION_WIFI_ONLY");
			applyStringField(configClass, "NOTIFICATION_HANDLER_SERVICE");
			applyStringField(configClass, "CUSTOM_ACTION_ACTIVITY");
			applyStringField(configClass, "LOCATION_PERMISSION_ACTIVITY");
			applyStringField(configClass, "PAYLOAD_PASSPHRASE");

			applyStringField(configClass, "FUSED_LOCATION_PRIORITY_STRING");
			applyStringField(configClass, "FUSED_NON_RANGING_LOCATION_PRIORITY_STRING");
			applyStringField(configClass, "PACKAGE_NAME");
			
			applyLongField(configClass, "GEOFENCE_RETRY_TIME");
			applyLongField(configClass, "BEACON_SCAN_INTERVAL");
			applyLongField(configClass, "BEACON_SCAN_DURATION");
			applyLongField(configClass, "BEACON_REMOVE_COUNT");
			applyLongField(configClass, "MAX_GEOFENCE_COUNT");
			applyLongField(configClass, "APPLICATION_DATA_UPDATE_MINUTES");
			applyLongField(configClass, "APPLICATION_DATA_RETRY_MINUTES");
			applyLongField(configClass, "GEOFENCE_EXIT_TIME");
			
			applyLongField(configClass, "MONITOR_REGION_TIME");
			applyLongField(configClass, "TRACKING_UPDATE_SECONDS");
			applyLongField(configClass, "TRACKING_UPDATE_BURST_TIME");
			applyLongField(configClass, "LOCATION_PERMISSION_REQUEST_INTERVAL");
			applyLongField(configClass, "MAX_BEACON_AREA_SCAN_COUNT");
			applyLongField(configClass, "MAX_WIFI_AREA_SCAN_COUNT");
			applyLongField(configClass, "AREA_SCAN_BATTERY_THRESHOLD");

			applyLongField(configClass, "WIFI_ENTER_MIN_RSSI");
			applyLongField(configClass, "WIFI_EXIT_MIN_RSSI");
			applyLongField(configClass, "WIFI_MAX_RSSI");
			applyLongField(configClass, "RANGE_IN_ENTER_THRESHOLD");
			applyLongField(configClass, "RANGE_INSIDE_EXIT_THRESHOLD");
			applyLongField(configClass, "RANGE_MAX_AGE");
			applyLongField(configClass, "FUSED_LOCATION_INTERVAL_MS");
			applyLongField(configClass, "FUSED_LOCATION_FASTEST_INTERVAL_MS");
			applyLongField(configClass, "FUSED_NON_RANGING_LOCATION_INTERVAL_MS");
			applyLongField(configClass, "FUSED_NON_RANGING_LOCATION_FASTEST_INTERVAL_MS");
			applyLongField(configClass, "DEBUG_LEVEL");
			
			// The double settings are the last class fields applied before any store value is
			// consulted.
			applyDoubleField(configClass, "RANGE_HYSTERESIS_FACTOR");
			applyDoubleField(configClass, "RANGE_ACCURACY_FACTOR");
			applyDoubleField(configClass, "MAXIMUM_RANGING_RADIUS");
			applyDoubleField(configClass, "MINIMUM_RANGING_RADIUS");

			// apply credentials
			applyCredential(configClass, credentialStore.getApiKey(), "API_KEY");
			applyCredential(configClass, credentialStore.getApiSecret(), "API_SECRET");
			applyCredential(configClass, credentialStore.getApplicationId(), "APPLICATION_ID");
			applyCredential(configClass, credentialStore.getHttpsServer(), "HTTPS_SERVER");
			applyCredential(configClass, credentialStore.getApiServer(), "API_SERVER");
			applyCredential(configClass, credentialStore.getAuthScope(), "AUTH_SCOPE");
			applyCredential(configClass, credentialStore.getNfcDomain(), "NFC_DOMAIN");
			applyCredential(configClass, credentialStore.getWebactionBaseUrl(), "WEBACTION_BASE_URL");
			applyCredential(configClass, credentialStore.getProximityUri(), "PROXIMITY_URI");
			
			// apply long value overrides from credential store
			applyLongValue(configClass, credentialStore.getWifiUpdateTime(), "WIFI_UPDATE_TIME");
			applyLongValue(configClass, credentialStore.getWifiTtl(), "WIFI_TTL");
			applyLongValue(configClass, credentialStore.getGeofenceUpdateTime(), "GEOFENCE_UPDATE_TIME");
			applyLongValue(configClass, credentialStore.getBeaconTtl(), "BEACON_TTL");
			applyLongValue(configClass, credentialStore.getFenceTtl(), "FENCE_TTL");
			applyLongValue(configClass, credentialStore.getTagTtl(), "TAG_TTL");

			// Reached only if no exception escaped the sequence above.
			configured = true;
		} catch (ClassNotFoundException e) {
			// A missing class is logged only at debug level 2 or above, and the method returns
			// false.
			if(ProximityManager.debugEnabled && ProximityManager.debugLevel >= 2) { 
				Log.e("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class found.");
			}
		} catch(IllegalArgumentException e) {
			// Raised, for example, when Method.invoke gets a value of the wrong type for a setter.
			// It is logged unconditionally, and the method returns false.
			Log.e("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal argument.");
		}
		
		return configured;
	}

	/**
	 * The configuration keys with a bound setter.
	 */
	Set boundKeys() {
		// Returns the map's live key view, not a copy, so removing from it removes bindings.
		return bindings.keySet();
	}

	/**
	 * Returns whether the first config entry that applies to this app on Android names a key that
	 * the KeySet contains. An entry without "app_id" or "platform" matches any app or platform.
	 * Only the first applicable entry is tested. For [{app_id: other}, {platform: "android", key:
	 * "X"}, {key: "Y"}], only "X" is checked and "Y" is never reached. An empty list returns
	 * false.
	 */
	protected boolean hasMatchingKey(ArrayList configValues) {
		boolean hasKey = false;
		// A new KeySet is built from this handler on each call.
		KeySet keySet = new KeySet(this);
		
		for(Object configObject : configValues) {
			HashMap configValue = (HashMap) configObject;
			
			// check app_id if in list
			String configAppId = (String) configValue.get("app_id");
			// A null app_id matches any app; otherwise it must equal ProximityManager.appId
			// exactly.
			if(configAppId == null || configAppId.equals(ProximityManager.appId)) {
				String platform = (String) configValue.get("platform");
				// The platform comparison ignores case, so "Android" matches.
				if(platform == null || platform.toLowerCase(Locale.US).equals("android")) {
					String configKey = (String) configValue.get("key");
					// A missing "key" is passed to contains as null.
					hasKey = keySet.contains(configKey);
					// Stops at the first applicable entry, even when its key is not found.
					break;
				}
			}
		}
		
		return hasKey;
	}
}
