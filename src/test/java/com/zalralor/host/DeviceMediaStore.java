package com.zalralor.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store in the host, as far as the app uses it: its scanner indexes a file that exists (the
 * media scanner's "scan_file" call answers the file's content uri); it holds no media to query; an inserted entry
 * (where a camera app is to put its picture) is an empty file, written and read through its uri.
 */
public class DeviceMediaStore extends ContentProvider {

	/**
	 * Static so a test can read scanned() without the provider. onCreate resets both fields each
	 * time the provider is created.
	 */
	private static final List<String> scanned = new ArrayList<>();
	private static int inserted;

	/** The files the scanner indexed, in order. */
	public static List<String> scanned() {
		return scanned;
	}

	@Override
	public boolean onCreate() {
		scanned.clear();
		inserted = 0;
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// A null path or one that is not an existing file gets an empty Bundle, with no
		// EXTRA_STREAM.
		if ("scan_file".equals(method) && arg != null && new File(arg).isFile()) {
			scanned.add(arg);
			// The id is the count of scans so far, so the third scan gets id 3, and a file scanned
			// twice gets two ids.
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), scanned.size()));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			// Each insert gets a fresh, empty temporary file, and the ids under the given uri
			// count from 1.
			File file = File.createTempFile("media", ".jpg");
			Uri entry = ContentUris.withAppendedId(uri, ++inserted);
			ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
			// Streams open on every request: each write opens a new FileOutputStream, which
			// empties the file first.
			resolver.registerOutputStreamSupplier(entry, () -> (java.io.OutputStream) open(file, true));
			resolver.registerInputStreamSupplier(entry, () -> (java.io.InputStream) open(file, false));
			return entry;
		} catch (IOException e) {
			// If no temporary file can be made, null is returned and no entry exists.
			return null;
		}
	}

	/**
	 * The stream suppliers can throw no checked exception, so a failed open is rethrown unchecked.
	 */
	private static java.io.Closeable open(File file, boolean write) {
		try {
			return write ? new FileOutputStream(file) : new FileInputStream(file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
