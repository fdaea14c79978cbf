package com.aldavio.sdk.core.internal.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.http.HttpRequest;
import com.aldavio.sdk.core.internal.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Base of the SDK's server calls: builds a request against the server with the API key, runs it
 * off the main thread, hands the response to the subclass and the result to the listener on the
 * main thread.
 */
public abstract class HTTPTask implements Constants {
	private static final String TAG = "HTTPTask";
	/**
	 * One worker thread for all tasks, so requests run one at a time in the order execute() was
	 * called. A slow call delays all the others.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	public interface HTTPTaskListener {
		void onTaskComplete(TaskResult result);
	}

	public static class TaskResult {
		public static final int STATUS_FAILED = 0;
		public static final int STATUS_OK = 1;

		private final HTTPTask mTask;
		private final int mStatus;
		private final String mMessage;
		private final JSONObject mData;

		public TaskResult(HTTPTask task, int status, String message, JSONObject data) {
			mTask = task;
			mStatus = status;
			mMessage = message;
			mData = data;
		}

		public HTTPTask getTask() {
			return mTask;
		}

		public int getStatus() {
			return mStatus;
		}

		public String getMessage() {
			return mMessage;
		}

		public JSONObject getData() {
			return mData;
		}
	}

	private final int mTaskType;
	private final HTTPTaskListener mListener;
	private final Handler mMainHandler;

	public HTTPTask(Context context, int taskType, HTTPTaskListener listener) {
		mTaskType = taskType;
		mListener = listener;
		// Results are posted to the main looper, whatever thread built the task.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	public int getTaskType() {
		return mTaskType;
	}

	public abstract TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response) throws Exception;

	public abstract TaskResult handleFailedResponse(HttpRequest.HttpResponse response) throws Exception;

	public HttpRequest createRequest(Context context, String path, HttpRequest.HttpRequestMethod method, JSONObject body) {
		return createRequest(context, path, method, body, false);
	}

	/**
	 * @param sendBody send the body as JSON (a GET sends none)
	 */
	public HttpRequest createRequest(Context context, String path, HttpRequest.HttpRequestMethod method, JSONObject body,
			boolean sendBody) {
		// The system property, when set, replaces the base URL. The path is appended as given.
		HttpRequest request = new HttpRequest(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + path, method);
		request.setHeader(HEADER_API_KEY, SignalInternal.getInternal().getApiKey());
		request.setHeader(HEADER_DEVICE_ID, SignalInternal.getInternal().getDeviceId(context));
		// The body is dropped unless sendBody is true, even when one is passed.
		if (sendBody && body != null) {
			request.setJsonBody(body.toString());
		}
		return request;
	}

	public TaskResult createTaskResultFailed(String message, JSONObject data) {
		return new TaskResult(this, TaskResult.STATUS_FAILED, message, data);
	}

	/**
	 * Runs the request on the SDK's worker thread. No answer at all (no network, no server) is
	 * handled as a failed response with code -1.
	 */
	public void execute(final HttpRequest request) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				TaskResult result;
				try {
					HttpRequest.HttpResponse response;
					try {
						response = request.execute();
					} catch (java.io.IOException e) {
						Log.d(TAG, "No response from " + request.getUrl(), e);
						// Code -1 fails isSuccessful(), so the subclass's failure handler gets the
						// exception text as the response.
						response = new HttpRequest.HttpResponse(-1, String.valueOf(e));
					}
					result = response.isSuccessful() ? handleSuccessfulResponse(response) : handleFailedResponse(response);
				} catch (Exception e) {
					Log.d(TAG, "Task " + mTaskType + " failed", e);
					result = createTaskResultFailed(String.valueOf(e), null);
				}
				final TaskResult done = result;
				// Without a listener the result is discarded.
				if (mListener != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							mListener.onTaskComplete(done);
						}
					});
				}
			}
		});
	}
}
