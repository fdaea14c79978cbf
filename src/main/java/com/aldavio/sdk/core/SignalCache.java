package com.aldavio.sdk.core;

import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;

import java.io.File;

/**
 * Local copies of content files (images, zipped cards) by URL.
 */
public abstract class SignalCache {

	public interface CacheCallback {
		void onFileAvailable(String url, File file);

		void onFileFailed(String url, String why, Exception ex);
	}

	public interface OperationCallback {
		void operationComplete();
	}

	public static SignalCache get() {
		return SignalCacheInternal.getInternal();
	}

	public abstract String getCacheArchivePath(String path);

	public abstract boolean cacheFileExists(String url);

	/** The cached file, or null while it is being downloaded (the callback gets it then). */
	public abstract File getCacheFile(String url, CacheCallback callback);

	public abstract void reset();
}
