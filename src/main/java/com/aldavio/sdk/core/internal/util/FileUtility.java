package com.aldavio.sdk.core.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtility {

	public static void deleteRecursive(File fileOrDirectory) {
		// Children are removed first, because a directory must be empty before it can be deleted.
		// listFiles() is null for a plain file.
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public static void copyFile(File from, File to) throws IOException {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			copy(in, out);
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Loops until read() returns -1. Neither stream is closed here; the caller owns both.
		for (int n; (n = in.read(buffer)) > -1; ) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * The file's text (UTF-8), or null when it can't be read.
	 */
	public static String readFileAsString(String path) {
		File file = new File(path);
		// Sized from the length at call time. A missing file gives length 0, then the open fails
		// and null is returned. A file that shrinks meanwhile decodes only the bytes read.
		byte[] data = new byte[(int) file.length()];
		try (InputStream in = new FileInputStream(file)) {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.d("FileUtility", "Failed to read " + path, e);
			return null;
		}
	}
}
