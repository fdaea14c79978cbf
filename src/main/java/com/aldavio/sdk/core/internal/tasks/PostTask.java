package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.http.HttpRequest;
import com.aldavio.sdk.core.internal.util.Log;

import org.json.JSONObject;

/**
 * Posts a JSON body to the server (registration, events); the listener gets the answer's JSON.
 */
public class PostTask extends HTTPTask implements Constants {
	private static final String TAG = "PostTask";

	public PostTask(Context context, int taskType, String path, JSONObject body, HTTPTaskListener listener) {
		super(context, taskType, listener);

		// Constructing a PostTask sends the request at once; there is no separate start call.
		execute(createRequest(context, path, HttpRequest.HttpRequestMethod.POST, body, true));
	}

	@Override
	public TaskResult handleFailedResponse(HttpRequest.HttpResponse response) throws Exception {
		Log.d(TAG, "Post failed (" + response.getResponseCode() + "): " + response.getResponseText());
		// The server's text becomes the failure message, and data stays null.
		return createTaskResultFailed(response.getResponseText(), null);
	}

	@Override
	public TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response) throws Exception {
		String text = response.getResponseText();
		// An empty 2xx answer gives an empty object. Text that isn't JSON throws, and HTTPTask
		// turns that into a failed result.
		return new TaskResult(this, TaskResult.STATUS_OK, "", text.length() > 0 ? new JSONObject(text) : new JSONObject());
	}
}
