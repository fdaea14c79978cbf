/*
 * Sends a map of user data to the /userData endpoint as a JSON POST and reports the outcome to
 * SignalInternal on the main thread. The constructor stores the map and calls run, which adds the
 * encoded customer identifier as deviceguid when one is saved and executes the request; each
 * handler then posts didUpdateUserData with true or false.
 */
package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.http.HttpRequest;
import com.aldavio.sdk.core.internal.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataTask extends HTTPTask implements Constants {
    private static final String TAG = "UserDataTask";
    private static final String PATH = "/userData";
    private SharedPreferences mPrefs;
    private Handler mainHandler;
    /**
     * Kept so the success result can echo the submitted data; the response body is never read.
     */
    private Map<String, String> userData;

    public UserDataTask (Context context, Map<String, String> userData, HTTPTaskListener listener) {
        super(context, 8, listener);

        this.userData = userData;

        run(context);
    }

    /**
     * Reports false on the main thread; the returned failure result carries the response text.
     */
    @Override public TaskResult handleFailedResponse (HttpRequest.HttpResponse response) throws Exception {
        Log.d(TAG, "Update user data failed (" + response.getResponseCode() + "): " + response
                .getResponseText());

        mainHandler.post(new Runnable() {
            @Override public void run () {
                SignalInternal.getInternal().didUpdateUserData(false);
            }
        });

        return createTaskResultFailed(response.getResponseText(), null);
    }

    @Override public TaskResult handleSuccessfulResponse (HttpRequest.HttpResponse response) throws Exception {
        Log.v(TAG, "Update user data succeeded");

        mainHandler.post(new Runnable() {
            @Override public void run () {
                SignalInternal.getInternal().didUpdateUserData(true);
            }
        });

        // Nothing to do with the response on success, Report status in callback
        return new TaskResult(this, 1, "", new JSONObject(userData));
    }

    protected void run (Context context) {
        Log.v(TAG, "Updating user data");

        mPrefs = SignalInternal.getInternal().getPreferences();
        mainHandler = new Handler(context.getMainLooper());

        String customerIdentifier = "";
        try {
            // Same encoding as the config request: ':' stays unescaped, and any exception leaves
            // the identifier empty, which skips deviceguid.
            customerIdentifier = Uri.encode(mPrefs.getString("sonic.customer_identifier", ""), ":");
        } catch (Exception e) {
        }

        JSONObject jsonObject = new JSONObject(userData);
        // A deviceguid entry already in userData is overwritten by the saved identifier whenever
        // one exists.
        if (customerIdentifier != null && customerIdentifier.length() > 0) {
            try {
                jsonObject.put("deviceguid", customerIdentifier);
            } catch (JSONException e) {
            }
        }

        execute(createRequest(context, PATH, HttpRequest.HttpRequestMethod.POST, jsonObject, true));
    }
}
