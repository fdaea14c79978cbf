/*
 * Wraps one private SharedPreferences file, named by PREFERENCE_LOGIN, behind a lazily created
 * singleton. Its typed getters fall back to false, null or 0, and its setters write each value
 * with a synchronous commit. The key constants and the nested Preferences interface name the
 * entries that other helpers read and write through get().
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Customized implementation of SharedPreferences
 *
 * Always use getters and setters here instead of asking App for SharedPreferences.
 *
 */

public class PreferenceManager {
    public static final String PREFERENCE_LOGIN = "login_preference";
    public static final String PREFERENCE_FAVORITE = "favortie";
    public static final String PREFERENCE_MY_EVENTS = "myEvents";
    public static final String PREFERENCE_POLL = "poll";
    public static final String IS_LOGGEDIN_TWITTER = "isLoggedInTwitter";
    public static final String IS_LOGGEDIN_FACEBOOK = "isLoggedInFacebook";
    public static final String IS_LOGGEDIN_FOURSQUARE = "isLoggedInFoursquare";
    public static final String PREFERENCE_LOCK_MAILINGLIST = "lockMailingList";
    public static final String PREFERENCE_CERT_TYPE = "certType";
    public static final String MORO_CONNECT_USERNAME = "moro_connect_username";
    public static final String MORO_CONNECT_PASSWORD = "moro_connect_password";
    public static final String MORO_CONNECT_APPID = "moro_connect_appId";
    public static final String IS_MORO_CONNECT = "is_moro_connect";


    public static final String IAP_RESTORE_TRANSACTION ="iapRestoreTransactions";


    public static final String USER_ACCEPT_BATCH_DOWNLOAD = "userAcceptedBatch";
    public static final String USER_PROMPTED_FOR_BATCH_DOWNLOAD = "userPromptedForBatchDownload";
    public static final String BATCH_DOWNLOAD_FINISHED = "batchDownloadFinished";

    public static final String HAS_ACCEPTED_DISCLAIMER = "hasAcceptedDisclaimer";

    public static final String TAG = PreferenceManager.class.getName();

    /**
     * One editor is created once and reused for every write, so all setters share its pending
     * changes.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    /**
     * Created on the first get() call and returned by every later call.
     */
    private static PreferenceManager prefMan;

    /**
     * Private, so instances come only from get(); because it reads App.get(), the first get() must
     * run after the application context exists.
     */
    private PreferenceManager() {
        Context context = App.get();
        if(context == null) {
            L.e(TAG, "Context from App.get() is null here and should not be");
        } else {
            settings = context.getSharedPreferences(PREFERENCE_LOGIN, Context.MODE_PRIVATE);
            editor = settings.edit();
        }
    }

    public static PreferenceManager get() {
        // Lazy creation: the instance is built on the first call and returned unchanged afterward.
        if(prefMan == null) {
           prefMan = new PreferenceManager();
        }
        return prefMan;
    }

    public void setBoolean(String key, boolean preference) {
        editor.putBoolean(key, preference);
        // commit() writes to disk synchronously on the calling thread, so the value is persisted
        // by the time the setter returns.
        editor.commit();
    }

    public void setString(String key, String preference) {
        editor.putString(key, preference);
        editor.commit();
    }

    public void setInt(String key, int preference) {
        editor.putInt(key, preference);
        editor.commit();
    }

    /**
     * Absent keys read as false; use the two-argument overload when a missing key should default
     * to true.
     */
    public boolean getBoolean(String key) {
        return settings.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return settings.getBoolean(key, defaultVal);
    }

    /**
     * Returns null for a key that was never set or was removed.
     */
    public String getString(String key) {
        return settings.getString(key, null);
    }

    public String getString(String key, String defaultVal) {
        return settings.getString(key, defaultVal);
    }

    /**
     * Missing int keys read as 0, so a stored 0 and an absent key look the same.
     */
    public int getInt(String key) {
        return settings.getInt(key, 0);
    }

    public void remove(String key) {
        // Removing the key, rather than storing an empty value, makes later getString(key) calls
        // return null again.
        editor.remove(key);
        editor.commit();
    }

    /**
     * Further key names for the same preferences file, grouped as constants of an interface.
     */
    public interface Preferences {
        String UPDATED_C2DM_ID = "push_updated_33";
        String REGISTERED_GCM = "registered_gcm";
        String DECLINED_PUSH = "declined_push";
        String GCM_TOKEN = "gcm_token";
        String FACEBOOK_SESSION = "fbsession";
        String FACEBOOK_UID = "fbuid";
        String TWITTER_PASS = "twitter_pass";
        String TWITTER_USERNAME = "twitter_username";
        String FOURSQUARE_TOKEN = "token";
        String HOME_RESOURCES_RETRIEVED = "homePhotosRetrieved";
        String CONTENT_MANAGER_LEGACY_UPDATED = "contentManagerLegacyUpdated";
        String FANWALL_AUTO_REFRESH_ENABLED = "fanwallAutoRefreshEnabled";
        String SIGNAL_PROMPT_SHOWN = "signalPromptShown";
        String ACCEPTED_SIGNAL = "accepted_signal";
        String MAILING_LIST_PROMPT_SHOWN = "mailingListPromptShown";
        String GEOFENCING_ENABLED = "geofencing_enabled";
        String USER_ID = "userId";
        String HAS_MUSIC_SECTION = "has_music_section";
        String IS_PLAYER_INCLUDE = "is_player_include";
        String IS_MUSIC_AT_STARTUP = "is_music_at_startup";
        String AGE_GATE = "age_gate";
    }
}
