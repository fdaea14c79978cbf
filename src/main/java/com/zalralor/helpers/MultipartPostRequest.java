package com.zalralor.helpers;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;

/**
 * Posts form fields and one file as multipart/form-data; blocks, so callers run it off the main
 * thread.
 */
public class MultipartPostRequest {

	public static final String TAG = MultipartPostRequest.class.getName();

	public enum ReturnCode { uploadedSuccessfully, fileNotFound, uploadFailed }

	private final String url;
	private final List<NameValuePair> params;
	private final Uri file;
	private final String field;

	public MultipartPostRequest( String url, List<NameValuePair> params, Uri file, String field ) {
		this.url = url;
		this.params = params;
		this.file = file;
		this.field = field;
	}

	public ReturnCode upload() {
		byte[] data;
		try {
			InputStream in = App.get().getContentResolver().openInputStream( file );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The whole file is read into memory before the request is built.
			for( int n; ( n = in.read( buffer ) ) != -1; ) out.write( buffer, 0, n );
			in.close();
			data = out.toByteArray();
		} catch( Exception e ) {
			L.e( TAG, "Cannot read " + file, e );
			return ReturnCode.fileNotFound;
		}

		MultipartBody.Builder body = new MultipartBody.Builder().setType( MultipartBody.FORM );
		if( params != null ) {
			// A null value is sent as an empty field.
			for( NameValuePair pair : params ) body.addFormDataPart( pair.getName(), pair.getValue() == null ? "" : pair.getValue() );
		}
		// The part's filename is the Uri's last segment, or "upload.jpg" when it has none. The
		// content type is always image/jpeg.
		String name = file.getLastPathSegment() == null ? "upload.jpg" : file.getLastPathSegment();
		body.addFormDataPart( field, name, RequestBody.create( MediaType.parse( "image/jpeg" ), data ) );

		// A new client for every upload, with a 60-second read timeout.
		OkHttpClient client = new OkHttpClient.Builder().readTimeout( 60, TimeUnit.SECONDS ).build();
		Request request = new Request.Builder().url( url ).header( "User-Agent", HttpClient.get().getUserAgent() ).post( body.build() ).build();
		try {
			Response response = client.newCall( request ).execute();
			// Only a 2xx status counts as uploaded. The response is closed unread to release the
			// connection.
			boolean ok = response.isSuccessful();
			response.close();
			return ok ? ReturnCode.uploadedSuccessfully : ReturnCode.uploadFailed;
		} catch( Exception e ) {
			L.e( TAG, "Upload failed", e );
			return ReturnCode.uploadFailed;
		}
	}//method: upload

}//class: MultipartPostRequest
