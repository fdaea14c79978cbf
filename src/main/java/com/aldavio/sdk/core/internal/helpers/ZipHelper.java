package com.aldavio.sdk.core.internal.helpers;

import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {
	private static final String TAG = "ZipHelper";

	/**
	 * Unpacks a zip into destDir.
	 *
	 * @param clean     delete what destDir holds first
	 * @param overwrite replace files that already exist
	 * @return false when the archive can't be read or an entry points outside destDir
	 */
	public static boolean extractZipFile(File zip, File destDir, boolean clean, boolean overwrite) {
		if (clean && destDir.exists()) {
			FileUtility.deleteRecursive(destDir);
		}
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// The trailing separator keeps a sibling such as "dest2" from passing the prefix test
			// for "dest".
			String root = destDir.getCanonicalPath() + File.separator;
			boolean any = false;
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				File out = new File(destDir, entry.getName());
				// Canonical paths resolve ".." and links, so an entry like "../x" is caught. Files
				// already written for earlier entries stay on disk.
				if (!out.getCanonicalPath().startsWith(root)) {
					Log.w(TAG, "Entry outside the destination: " + entry.getName());
					return false;
				}
				any = true;
				if (entry.isDirectory()) {
					out.mkdirs();
				} else if (overwrite || !out.exists()) {
					// A file entry can arrive without its directory entry, so its parent is
					// created here.
					out.getParentFile().mkdirs();
					try (OutputStream os = new FileOutputStream(out)) {
						FileUtility.copy(in, os);
					}
				}
			}
			// An archive with no entries counts as a failure.
			return any;
		} catch (IOException e) {
			Log.d(TAG, "Failed to unpack " + zip, e);
			return false;
		}
	}
}
