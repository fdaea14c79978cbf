/*
 * Sets up the Facebook SDK with an app id from config when one is present, runs a read-permission
 * login, and after a successful login posts the current profile's id, name and 500x500 picture
 * address to the profile update URL. The login callback is registered on a CallbackManager created
 * in onCreate, and onActivityResult passes every result to it, which is how the login outcome
 * reaches that callback. The same onActivityResult treats request code 1001 with RESULT_OK as a
 * finished share and posts a share report. Subclasses react to the profile upload through the
 * empty onFacebookLoginSuccess and onFacebookLoginFailure hooks.
 */
package com.zalralor.devpackage.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles Facebook login, profile update and share reporting.
 */
public abstract class BaseSocialActivity extends BaseDetailActivity{

    public static final String TAG = BaseSocialActivity.class.getSimpleName();

    /**
     * Created once in onCreate and given every activity result, which is how the SDK delivers the
     * login outcome to the callback registered there.
     */
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a non-empty configured id is applied, and it is set before sdkInitialize runs.
        DataRow dataRow = ConfigManager.get().getData(R.string.K_FACEBOOK);
        if (dataRow != null) {
            String fbId = dataRow.getValue(R.string.K_FACEBOOK_APP_ID);
            if (!Utils.isEmpty(fbId)) {
                FacebookSdk.setApplicationId(fbId);
            }
        }
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    // Kept in a field so the anonymous tracker can stop itself from inside its own
                    // change callback.
                    private ProfileTracker mProfileTracker;
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Wait for the profile to load if it is not available yet.
                        if (Profile.getCurrentProfile() == null) {
                            mProfileTracker = new ProfileTracker() {

                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                                    // Stopping on the first change means updateFacebookProfile
                                    // runs once for this login rather than on every later profile
                                    // change.
                                    mProfileTracker.stopTracking();

                                    // Stores the new profile so the background task in
                                    // updateFacebookProfile can read it through
                                    // Profile.getCurrentProfile.
                                    Profile.setCurrentProfile(newProfile);

                                    updateFacebookProfile();
                                }
                            };
                            mProfileTracker.startTracking();
                        }
                        else {
                            updateFacebookProfile();
                        }
                    }

                    // Cancel and error do nothing and call neither hook.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }

                });

    }

    public CallbackManager getCallbackManager(){
        return callbackManager;
    }

    /**
     * Sends the current profile to the server off the main thread and picks a hook by the reply:
     * only the exact string "true" counts as success and also sets the isLoggedInFacebook
     * preference, while any other reply calls onFacebookLoginFailure.
     */
    public void updateFacebookProfile(){

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String url = ConfigManager.get().getUserProfileUpdateUrl();

                ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
                String fbId = String.valueOf(Profile.getCurrentProfile().getId());
                postData.add(new BasicNameValuePair("facebook_id", fbId));
                String fbName = Profile.getCurrentProfile().getName();
                postData.add(new BasicNameValuePair("facebook_name", fbName));
                // The picture URI is requested at 500 by 500 pixels.
                String fbImage = Profile.getCurrentProfile().getProfilePictureUri(500, 500).toString();
                postData.add(new BasicNameValuePair("facebook_image", fbImage));

                return HttpClient.get().postRequest(url, postData);
            }

            @Override
            protected void onPostExecute(String loginResult) {
                if (loginResult.equals("true")) {
                    PreferenceManager.get().setBoolean("isLoggedInFacebook", true);
                    onFacebookLoginSuccess();
                } else {
                    onFacebookLoginFailure();
                }

            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback manager sees every result before the share check, so login results reach
        // the callback registered in onCreate whatever their request code.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 1001:
                if (resultCode == RESULT_OK){
                    onShareSuccess();
                }
                break;
        }
    }

    public void performFbLogin(){

        // Clearing the current session first means each call goes through a new login, so
        // onSuccess and the profile upload run again even for a user already signed in.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    public void onFacebookLoginSuccess(){ }

    public void onFacebookLoginFailure(){ }

    /**
     * Reports a share to the share message URL in the background, taking the share type, item type
     * and guid from getShareType, getItemType and getGuid; the guid is sent only when non-empty,
     * and a failed request is only logged, with nothing returned to the caller.
     */
    public void onShareSuccess(){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... p) {

                HttpClient client = HttpClient.get();

                ArrayList<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("share_type", getShareType()));
                list.add(new BasicNameValuePair("item_type", String.valueOf(getItemType())));
                list.add(new BasicNameValuePair("item_title", getShareType()));
                if (!Utils.isEmpty(getGuid())) {
                    list.add(new BasicNameValuePair("item_guid", getGuid()));
                }
                list.add(new BasicNameValuePair("post_type", "facebook"));
                list.add(new BasicNameValuePair("split_message", "1"));
                try {
                    client.postRequest(ConfigManager.get().getShareMessageUrl(), list);
                } catch (Exception e) {
                    L.v(TAG, "", e);
                }
                return null;
            }
        }.execute();
    }

}
