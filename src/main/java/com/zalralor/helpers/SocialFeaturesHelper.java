/*
 * Starts social login and runs Facebook and Foursquare logout. Login is refused offline, goes
 * through an age gate until an AGE_GATE preference is stored, and then lists the configured share
 * services in a single-choice dialog. Each logout stores the activity in a static field, runs its
 * network work on a background thread, and then posts the progress-hide callback and a result
 * runnable to the main looper. That runnable reads the shared socialResetResult flag, clears the
 * stored credentials and login flag, and restarts the activity.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.user.AgeGateActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.useractions.OnSocialClickListener;

import java.util.ArrayList;

import net.manageapps.app_95125.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SocialFeaturesHelper {
    /**
     * Shared between a logout call and its posted result runnable; a second logout before the
     * first finishes replaces it, so the result acts on the latest activity.
     */
    private static Activity activity;
    /**
     * Non-null means the result runnable takes the success path; the runnables reset it to null
     * after use.
     */
    private static String socialResetResult = "";


    public static void logInSocialAccount(Activity activity) {
        if(!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            return;
        }
        // An empty or absent AGE_GATE value sends the user to AgeGateActivity, whose result
        // returns to the caller's onActivityResult under RequestCodes.AGE_GATE.
        if(Utils.isEmpty(PreferenceManager.get().getString(PreferenceManager.Preferences.AGE_GATE))) {
            showAgeGate(activity);
        } else {
            showLoginDialog(activity);
        }
    }

    private static void showAgeGate(Activity activity) {
        Intent intent = new Intent(activity, AgeGateActivity.class);
        intent.putExtra("resultCode", 8);
        activity.startActivityForResult(intent, RequestCodes.AGE_GATE);
    }

    private static void showLoginDialog(Activity activity) {
        DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(activity);
        ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
        for(String name : ConfigManager.get().getShareServices()) {
            // Icons are looked up by the lower-cased service name.
            options.add(optionsListAdapter.new OptionItem(name, MenuHelper.getSocialIconResId(name.toLowerCase())));
        }
        // An empty service list shows a not-supported toast instead of an empty dialog.
        if(options.size() > 0) {
            optionsListAdapter.setItems(options);
            // Selection index -1 leaves no option preselected, and a tap is handled by
            // OnSocialClickListener.
            AlertDialog loginDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.login_btn)
                    .setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener(activity, optionsListAdapter, 207))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            loginDialog.show();
        } else {
            MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT, 215132);
        }
    }

    public static void logoutFacebook(final Activity pActivity, final StateCheckRunnable hideProgressListener) {
        activity = pActivity;
        Runnable r = new Runnable() {
            public void run() {
                try {
                    String url = ConfigManager.get().getFacebookLogoutUrl();
                    ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    // fbuid and session are sent as a UTF-8 form-encoded POST body to the
                    // configured Facebook logout url.
                    parameters.add(new BasicNameValuePair("fbuid", PreferenceManager.get().getString(PreferenceManager.Preferences.FACEBOOK_UID)));
                    parameters.add(new BasicNameValuePair("session", PreferenceManager.get().getString(PreferenceManager.Preferences.FACEBOOK_SESSION)));
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                    httpclient.execute(httppost);
                    // Reached only when execute returns without throwing.
                    socialResetResult = "true";
                } catch (Exception e) {
                    L.e("error", "An error occured on logout", e);
                }
                // Both runnables go to the main looper because they touch the UI and the activity;
                // hideProgressListener is posted first, so the progress indicator hides before the
                // result toast.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(hideProgressListener);
                mainHandler.post(facebookLogoutReady);
            }
        };
        Thread t = ThreadFactory.newThread(r, Strings.build("logout facebook", "->", "logoutFacebook()"));
        t.start();
    }

    public static void logoutFoursquare(final Activity pActivity, final StateCheckRunnable hideProgressListener) {
        activity = pActivity;
        Runnable r = new Runnable() {
            public void run() {
                try {
                    String url = ConfigManager.get().getFoursquareLoginUrl();
                    ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    parameters.add(new BasicNameValuePair("token", PreferenceManager.get().getString(PreferenceManager.Preferences.FOURSQUARE_TOKEN)));
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
                } catch (Exception e) {
                    L.e("error", "An error occured on logout", e);
                }
                // Set after the try block, so it is set whether or not building the request
                // throws.
                socialResetResult = "true";
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(hideProgressListener);
                mainHandler.post(foursquareLogoutResultReady);
            }
        };
        Thread t = ThreadFactory.newThread(r, Strings.build("logout foursquare", "->", "logoutFoursquare()"));
        t.start();
    }

    private static Runnable facebookLogoutReady = new Runnable() {
        @Override
        public void run() {
            PreferenceManager prefMan = PreferenceManager.get();

            // Clearing the flag to null here makes the next result runnable report an error unless
            // its logout sets the flag again.
            if(socialResetResult != null) {
                socialResetResult = null;
                prefMan.setBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK, false);
                GATrackingHelper.trackFacebookLogout();
                prefMan.setString(PreferenceManager.Preferences.FACEBOOK_SESSION, "");
                prefMan.setString(PreferenceManager.Preferences.FACEBOOK_UID, "");
                MoroToast.makeText(R.string.logged_out_msg, Toast.LENGTH_SHORT, 215132);
                // The activity restarts its own intent and finishes, reloading the screen after
                // the credentials are cleared; result code 107 goes to whoever started this
                // activity.
                Intent startIntent = activity.getIntent();
                activity.setResult(107, activity.getIntent());
                activity.startActivity(startIntent);
                activity.finish();
            } else {
                MoroToast.makeText(R.string.logged_out_error, Toast.LENGTH_SHORT, 215132);
            }
        }
    };

    private static Runnable foursquareLogoutResultReady = new Runnable() {
        @Override
        public void run() {
            PreferenceManager prefMan = PreferenceManager.get();

            if(socialResetResult != null) {
                socialResetResult = null;
                prefMan.setBoolean(PreferenceManager.IS_LOGGEDIN_FOURSQUARE, false);
                prefMan.setString(PreferenceManager.Preferences.FOURSQUARE_TOKEN, "");
                GATrackingHelper.trackFoursquareLogout();
                MoroToast.makeText(R.string.logged_out_msg, Toast.LENGTH_SHORT, 215132);
                Intent startIntent = activity.getIntent();
                // Same restart as the Facebook path, but with result code 110.
                activity.setResult(110, activity.getIntent());
                activity.startActivity(startIntent);
                activity.finish();
            } else {
                MoroToast.makeText(R.string.logged_out_error, Toast.LENGTH_SHORT, 215132);
            }
        }
    };
}
