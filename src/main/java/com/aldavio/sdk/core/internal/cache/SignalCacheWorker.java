package com.aldavio.sdk.core.internal.cache;

import com.aldavio.sdk.core.internal.helpers.ZipHelper;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Downloads file for the {@link SignalCacheInternal}.&nbsp;&nbsp;As instances of this
 * {@link Runnable} complete they report the result to the cache, which
 * executes the callbacks on the main thread and marks the items from the
 * worker cache as completed.
 * 
 */
public class SignalCacheWorker implements Runnable {

	private SignalCacheInternal mCache;
	private String mURL;
	private File mFile;
	private String mCacheDir;
	private boolean mArchive;
	private static final String TAG = "SignalCacheWorker";
	
	/**
	 * Create worker for the cache.
	 * 
	 * @param cache
	 *            - cache
	 * @param url
	 *            - url of the file to cache
	 * @param file
	 *            - file to download contents to
	 * @param cacheDir
	 *            - directory for temporary downloads
	 */
	protected SignalCacheWorker(SignalCacheInternal cache, String url,
			File file, String cacheDir) {
		mURL = url;
		mCache = cache;
		mFile = file;
		mCacheDir = cacheDir;
		mArchive = url.endsWith(".zip");
	}

	/**
	 * Start the worker, download the file, expand/cache the files, then
	 * report the result to the cache.
	 */
		
	@Override
	public void run() {

		FileOutputStream fileOutput = null;
		File tempFile = null;
		FileWriter fw = null;

		try {
			
			// Temporary local file while its downloading
			tempFile = new File(mCacheDir + File.separator + ".temp"+ "_"+UUID.randomUUID());

			URL obj = new URL(mURL);
			URLConnection conn = obj.openConnection();

			InputStream inputStream = conn.getInputStream();
			byte buffer[] = new byte[8192];

			int count;

			while ((count = inputStream.read(buffer)) > -1) {
				// The output file is opened lazily on the first read.
				if (fileOutput == null)
					fileOutput = new FileOutputStream(tempFile);
				fileOutput.write(buffer, 0, count);
			}

			inputStream.close();
			// If the body is empty, fileOutput is still null at this point and this throws, which
			// is then reported as a failure.
			fileOutput.close();

			if (mArchive) {
				// Create an archive cache directory based on the archive name
				String archiveCacheDir = mCache
						.getCacheArchivePath(mFile);

				Log.v(TAG, "Unpacking " + mURL + " to " + archiveCacheDir);

				// Unpack the archive
				File unpackFolder = new File(archiveCacheDir);

				// Extracts into "<cache file>.unpack/". That folder is what doesDacheExist looks
				// for.
				if (!ZipHelper.extractZipFile(tempFile, unpackFolder, true,
						true)) {
					throw new IOException("Failed to unpack: " + mURL);
				}

				// Create a file indicating we've successfully unpacked
				File fOk = new File(unpackFolder, SignalCacheInternal.SUCCESS_FILE_NAME);

				fOk.createNewFile();

				fw = new FileWriter(fOk);

				fw.write("{timestamp: " + System.currentTimeMillis() + "}");

				try {
					fw.close();
				} catch (Exception ex) {
				}
			}

			// The cache file is written last, so a file at mFile means the download finished.
			FileUtility.copyFile(tempFile, mFile);

			mCache.onWorkerResult(mURL, mFile, true, null);
			
		} catch (Exception ex) {
			Log.i(TAG,
					"Failed to download file for cache url=" + mURL, ex);
			// Every path reports back, which clears the url's worker and callbacks.
			mCache.onWorkerResult(mURL, mFile, false, ex);
		} finally {
			try {
				if (fileOutput != null)
					fileOutput.close();
			} catch (Exception ex) {
			}

			try {
				if (tempFile != null)
					tempFile.delete();
			} catch (Exception ex) {
			}

			try {
				if (fw != null) {
					fw.close();
				}
			} catch (Exception ex) {
			}
		}
	}
}
