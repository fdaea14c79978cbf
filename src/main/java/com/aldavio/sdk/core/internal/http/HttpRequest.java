package com.aldavio.sdk.core.internal.http;

import com.aldavio.sdk.core.internal.util.FileUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the Signal server over HttpURLConnection.
 */
public class HttpRequest {

	public enum HttpRequestMethod {
		GET, POST, PUT, DELETE
	}

	public static class HttpResponse {
		private final int mResponseCode;
		private final String mResponseText;

		public HttpResponse(int responseCode, String responseText) {
			mResponseCode = responseCode;
			mResponseText = responseText;
		}

		public int getResponseCode() {
			return mResponseCode;
		}

		public String getResponseText() {
			return mResponseText;
		}

		public boolean isSuccessful() {
			// Only 2xx counts. Any other code, including 3xx and -1, goes to the failure path.
			return mResponseCode >= 200 && mResponseCode < 300;
		}
	}

	private static final int TIMEOUT_MILLIS = 30000;

	private final String mUrl;
	private final HttpRequestMethod mMethod;
	/**
	 * Headers are sent in the order they were set. Setting the same name again replaces the
	 * earlier value.
	 */
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private String mBody;

	public HttpRequest(String url, HttpRequestMethod method) {
		mUrl = url;
		mMethod = method;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setHeader(String name, String value) {
		// A null value leaves the header out, so a missing key or device id is simply not sent.
		if (value != null) {
			mHeaders.put(name, value);
		}
	}

	/** A JSON body, sent with its content type. */
	public void setJsonBody(String body) {
		mBody = body;
		mHeaders.put("Content-Type", "application/json; charset=utf-8");
	}

	public HttpResponse execute() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setRequestMethod(mMethod.name());
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			for (Map.Entry<String, String> header : mHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			// setDoOutput has to come before getOutputStream. A request without a body never opens
			// an output stream.
			if (mBody != null) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(mBody.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			// For codes of 400 and up getInputStream throws, so the body comes from the error
			// stream. That stream can be null when the server sent no body.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				try {
					FileUtility.copy(in, text);
				} finally {
					in.close();
				}
			}
			// An empty or missing body gives "", never null.
			return new HttpResponse(code, text.toString("UTF-8"));
		} finally {
			// Runs on return and on throw alike, so every call releases its connection.
			conn.disconnect();
		}
	}
}
