/*
 * Builds one shared client that puts a composed User-Agent on outgoing requests and offers GET,
 * form POST, image download, raw connection and redirect-resolving helpers. The User-Agent is
 * assembled once in the private constructor from package info, device build, locale and a stored
 * preference. Most helpers send it; makeUrlConnectionMozillaCompliant sends a fixed browser string
 * instead. Most Apache-based helpers build a fresh connection manager on each call, with HTTP/1.1,
 * expect-continue off and a socket timeout of CONNECTION_TIMEOUT. The URLConnection helpers hand
 * back an already connected connection. Failures are logged through L and reported as null, or as
 * an empty string for postRequest.
 */
package com.zalralor.helpers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 
 * The HttpClient class provides access to simple request operations. HttpClient is a singleton.
 * 
 * @permission android.permission.INTERNET
 */
public class HttpClient {


	public static final String TAG = HttpClient.class.getName();
	/**
	 * Created eagerly when the class loads, so App.get() and the preference store must already be
	 * usable the first time any member of this class is touched.
	 */
	private static HttpClient INSTANCE = new HttpClient();

	/**
	 * Starts as the bare prefix and is replaced only if every step of the constructor succeeds,
	 * e.g. "Android app.pkg 1.2 Brand-Model_X 4.4 en US", with " moroconnect" appended when that
	 * preference is set.
	 */
	private String userAgent = "Android";
	private String packageName;
	private String versionName;
	private String language;
	private String country;
    
	private HttpClient() {

		PackageManager manager = App.get().getPackageManager();
		PackageInfo info;
        // Fallback locale values; they are overwritten from Locale.getDefault() before the
        // User-Agent is assembled, and keep whatever was last set even if a later step throws.
        language = "en";
		country = "US";
		try {

			info = manager.getPackageInfo(App.get().getPackageName(), 0);
			packageName = info.packageName;
			versionName = info.versionName;
			Locale locale = Locale.getDefault();
			if (locale != null) {
				country = locale.getCountry();
				language = locale.getLanguage();
			}

            // Spaces become underscores so each field stays a single space-separated token in the
            // User-Agent, e.g. model "Model X" becomes "Model_X".
            String deviceName = Strings.build(Build.BRAND, "-", Build.MODEL).replace(" ", "_");
            String osVersion = Build.VERSION.RELEASE.replace(" ", "_");

            String isMoroConnect = "";
            // The preference is read only here, so changing it later does not alter the User-Agent
            // of this singleton.
            if(PreferenceManager.get().getBoolean("is_moro_connect", false)) {
                isMoroConnect = Strings.build(" ", "moroconnect");
            }

			userAgent = Strings.build(userAgent, " ", packageName, " ", versionName, " ", deviceName, " ", osVersion, " ", language, " ", country, isMoroConnect);
		} catch (Exception e) {
			L.e(TAG, "", e);
		}

	}

	/**
	 * The HttpClient is a singleton. Obtain the instance through get():
	 * 
	 * @return HttpClient
	 */
	public static HttpClient get() {
		return INSTANCE;
	}

	public String getUserAgent() {
		return userAgent;
	}


    /**
     * Make simple get request
     * @param url
     *            URL to request
     * @return response body, or null on failure
     */
	public String makeHttpGetRequestGetString(String url) {

		try {
			DefaultHttpClient httpclient;

			// Any URL containing "https" anywhere, including in its path or query, takes the
			// configured client; other URLs use a default client without the explicit socket
			// timeout.
			if(url.contains("https")) {
				SchemeRegistry schemeRegistry = new SchemeRegistry();
		 		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		 		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		 		HttpParams httParams = new BasicHttpParams();
		 		httParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		 		httParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
		 		httParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		 		
				HttpProtocolParams.setVersion(httParams, HttpVersion.HTTP_1_1);
				// Socket read timeout of CONNECTION_TIMEOUT milliseconds; the constant is declared
				// further down but, as a compile-time constant, is usable here.
				HttpConnectionParams.setSoTimeout(httParams, CONNECTION_TIMEOUT);

				ClientConnectionManager cm = new SingleClientConnManager(httParams, schemeRegistry);

				httpclient = new DefaultHttpClient(cm, httParams);
			}
			else {
				httpclient = new DefaultHttpClient();
			}
			
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("User-Agent", userAgent);

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {

				// readLine drops line terminators, so a body of "a\nb" comes back as "ab"; the
				// reader's buffer holds only 8 characters per refill.
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()), 8);
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				// return it as a String
				String result = sb.toString();

				entity.consumeContent();
				return result;

			}

		} catch (Exception e) {
			L.e(TAG, "", e);
		}

		// Reached both when the request throws and when the response carries no entity.
		return null;
	}


	public static final String HEADER_LOCATION = "Location";
	/**
	 * Milliseconds; used as a socket read timeout in the Apache-based helpers and as a connect
	 * timeout in getImageBitmap.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	private static final int MAX_REDIRECTS = 10;
	/**
	 * Posts a string request (POST METHOD)
	 * 
	 * @param url
	 *            URL to post to
	 * @param params
	 *            List of paired name values
	 * @return Posted result as string object
	 */
	public String postRequest(String url, List<NameValuePair> params) {

		// Logs the target URL at error level, which L prints only when its logging is enabled.
		L.e("url", url);
		
		// Starts empty so callers receive "" rather than null when the request fails or the
		// response has no entity.
		String result = "";
		try {
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
	 		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	 		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			
	 		HttpParams httParams = new BasicHttpParams();
	 		httParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
	 		httParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
	 		httParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

	 		// Each form pair is also stored as a client parameter under its own name, besides
	 		// being sent in the form body below.
	 		for(NameValuePair param : params){
	 			httParams.setParameter(param.getName(), param.getValue());
	 		}
	 		
			HttpProtocolParams.setVersion(httParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setSoTimeout(httParams, CONNECTION_TIMEOUT);
			
			ClientConnectionManager cm = new SingleClientConnManager(httParams, schemeRegistry);

			DefaultHttpClient httpclient = new DefaultHttpClient(cm, httParams);
			HttpPost httpost = new HttpPost(url);
			httpost.setHeader("User-Agent", userAgent);

			// Params are URL-encoded as UTF-8 form data, e.g. [a=1, b=x y] becomes "a=1&b=x+y".
			httpost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httpost);

			HttpEntity entity = response.getEntity();
			if (entity != null) {

				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()), 8);
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				// return it as a String
				result = sb.toString();

				entity.consumeContent();
			}

		} catch (Exception e) {
			L.e(TAG, "", e);
		}

		return result;
	}

	/**
	 * Posts a request (POST METHOD) and reads the response as bytes
	 * 
	 * @param url
	 *            URL to post to
	 * @param params
	 *            List of paired name values
	 * @return Response body as bytes, or null on failure
	 */
	public byte[] postRequestGetBytes(String url, List<NameValuePair> params) {

		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			SchemeRegistry schemeRegistry = new SchemeRegistry();
	 		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	 		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			
	 		HttpParams httParams = new BasicHttpParams();
	 		httParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
	 		httParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
	 		httParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
	 		
	 		for(NameValuePair param : params){
	 			httParams.setParameter(param.getName(), param.getValue());
	 		}
	 		
			HttpProtocolParams.setVersion(httParams, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setSoTimeout(httParams, CONNECTION_TIMEOUT);

			ClientConnectionManager cm = new SingleClientConnManager(httParams, schemeRegistry);
			DefaultHttpClient httpclient = new DefaultHttpClient(cm, httParams);
			HttpPost httpost = new HttpPost(url);

			httpost.setHeader("User-Agent", userAgent);

			httpost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httpost);

			HttpEntity entity = response.getEntity();
			if (entity != null) {

				InputStream is = entity.getContent();

				int inInt;
				// Copies the body one byte at a time until end of stream; the result is the raw
				// bytes with no character decoding.
				while ((inInt = is.read()) != -1) {
					baos.write(inInt);
				}

				return baos.toByteArray();
			}

		} catch (Exception e) {
			L.e(TAG, "", e);
		}

		// Null covers both a thrown exception and a response without an entity, unlike
		// postRequest, which yields "".
		return null;
	}

	/**
	 * Gets bitmap from a webservice. (Get method)
	 * 
	 * @param url
	 *            URL of webservice
	 * @return Bitmap returned from webservice
	 */
	public Bitmap getImageBitmap(URL url) {

        Bitmap bitmap;

        try {
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            // Only the connect phase is bounded here; no read timeout is set on this connection.
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, 8000);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            // decodeStream returns null for data it cannot decode, so callers see null both for
            // that case and for an IOException.
            bitmap = BitmapFactory.decodeStream(bis, new Rect(-1, -1, -1, -1), opts);
            bis.close();
            is.close();
        } catch (IOException e) {
            // Only IOException is caught; other exceptions propagate to the caller.
            Log.e(TAG, "", e);
            bitmap = null;
        }
        return bitmap;
	}

	public URLConnection makeUrlConnectionMozillaCompliant(String formattedUrl) {

		URLConnection connection;

		try {

			URL u = new URL(formattedUrl);

			connection = u.openConnection();
			// Sends a fixed browser-style User-Agent instead of userAgent; otherwise the same as
			// makeUrlConnection.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.connect();

		} catch (Exception e) {
			L.e(TAG, "", e);
			connection = null;
		}

		return connection;
	}

	/**
	 * Returns an already connected URLConnection, leaving reading the response to the caller; any
	 * failure, including a malformed URL, yields null.
	 */
	public URLConnection makeUrlConnection(String formattedUrl) {

		URLConnection connection;

		try {

			URL u = new URL(formattedUrl);

			connection = u.openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			connection.connect();

		} catch (Exception e) {
			L.e(TAG, "",e);
			connection = null;
		}

		return connection;
	}

	/**
	 * Performs a GET request and follows redirects manually.
	 * 
	 * @param url
	 *            URL to request
	 * @return the final URL, the first redirect target that is not an http:// URL, or null on failure
	 */
	public String executeHttpMethod(String url) {

		String rv;

		try {

			org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
			HttpMethod method = new GetMethod(url);
			method.setRequestHeader("User-Agent", userAgent);
			// Redirects are turned off so the loop below can inspect each Location header itself.
			method.setFollowRedirects(false);
			client.executeMethod(method);
			// The loop below reads the status and Location header from this method after its
			// connection has been released.
			method.releaseConnection();

			// Any non-200 status is treated as a redirect. A response with no Location header
			// throws, and null is returned. More than MAX_REDIRECTS redirects return null.
			int redirects = 0;
			while (method.getStatusCode() != 200) {
					Header locationHeader = method.getResponseHeader(HEADER_LOCATION);
					String urlRedirect = locationHeader.getValue();
					if (urlRedirect.contains("http://")) {
							if (++redirects > MAX_REDIRECTS) {
									return null;
							}
							// Each hop replaces method, so after the loop it holds the last
							// request made.
							method = new GetMethod(urlRedirect);
							method.setFollowRedirects(false);
							client.executeMethod(method);
					}
					else {
							return urlRedirect;
					}


			}

			// Reached only after a 200, so this is the URI of the request that got it, which is
			// the input url itself when the first response is 200.
			rv = method.getURI().toString();
		} catch (Exception e) {
			L.e(TAG, "", e);
			rv = null;
		}

		return rv;
	}


	public byte[] getBinary(String url) {

		try {
			// A null from getStream, or any read failure, makes this method return null.
			InputStream is = getStream(url);
			if (is != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int inInt;
				// Reads byte by byte into memory, so the whole body must fit in the heap.
				while ((inInt = is.read()) != -1) {
					baos.write(inInt);
				}

				return baos.toByteArray();
			}
		} catch (Exception e) {
			L.e(TAG, "", e);
		}

		return null;
	}

	/**
	 * Performs a GET request and returns the response body stream, or null on failure
	 */
	public InputStream getStream(String url) {

		try {
	 		SchemeRegistry schemeRegistry = new SchemeRegistry();
	 		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	 		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));


	 		HttpParams httParams = new BasicHttpParams();
	 		httParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
	 		httParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
	 		httParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

	 		HttpProtocolParams.setVersion(httParams, HttpVersion.HTTP_1_1);
	 		HttpConnectionParams.setSoTimeout(httParams, CONNECTION_TIMEOUT);

	 		// A new single-connection manager is built on each call, and the returned stream reads
	 		// from its connection.
	 		ClientConnectionManager cm = new SingleClientConnManager(httParams, schemeRegistry);

	 		DefaultHttpClient httpclient = new DefaultHttpClient(cm, httParams);
			HttpGet httpget = new HttpGet(url);

			httpget.addHeader("User-Agent", userAgent);

			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {

				InputStream input = entity.getContent();

				// The body is handed back unread, so the caller consumes it; this method does not
				// close it.
				return input;
			}
		} catch (Exception e) {
			L.e(TAG, "", e);
		}

		return null;
	}
}
