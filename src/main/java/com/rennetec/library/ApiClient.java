package com.rennetec.library;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * JSON over HTTP with the proximity server, under /apps/&lt;application id&gt;/, authorized with the
 * API key and secret. The server is the API_SERVER setting, or the system property
 * proximity.server.url when set.
 */
class ApiClient {

	static String serverUrl() {
		// The system property takes precedence over the stored API_SERVER setting and redirects
		// every request.
		return System.getProperty("proximity.server.url", ProximityManager.getInstance().getApiServer());
	}

	static JSONObject get(String path) throws IOException, JSONException {
		HttpURLConnection connection = open(path);
		try {
			return new JSONObject(read(connection));
		} finally {
			connection.disconnect();
		}
	}

	static void post(String path, JSONObject body) throws IOException {
		HttpURLConnection connection = open(path);
		try {
			// The method and output flag must be set before getOutputStream, which starts sending
			// the request.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			read(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String path) throws IOException {
		String server = serverUrl();
		// Without a server or application id, this fails before any network use, as an IOException
		// like a network failure.
		if (server == null || ProximityManager.appId == null) {
			throw new IOException("No proximity server or application id configured");
		}
		// Only the application id is URL-encoded. The path is appended as given, so it must start
		// with "/".
		URL url = new URL(server + "/apps/" + URLEncoder.encode(ProximityManager.appId, "UTF-8") + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		String credentials = ProximityManager.apiKey + ":" + ProximityManager.apiSecret;
		// NO_WRAP keeps the Base64 on one line, as the header value needs.
		connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		// Any status of 400 or more fails, and the error body is never read.
		if (status >= 400) {
			throw new IOException("HTTP " + status + " from " + connection.getURL());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops when read() returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
