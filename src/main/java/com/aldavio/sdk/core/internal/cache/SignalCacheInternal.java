/*
 * Keeps one on-disk cache of files keyed by URL, runs at most one background download per URL, and
 * reports results through callbacks on the main thread. A request goes through getCacheFile, which
 * returns the cached file at once, or returns null after queueing the caller's callback and, if no
 * download is running for that URL, submitting a SignalCacheWorker to a five-thread pool. When the
 * worker finishes it calls onWorkerResult, which posts to the main looper, fires every queued
 * callback for the URL and clears the URL's callback and worker entries so a later request can
 * start a new download. downloadContent groups the URLs found in one payload under an operation
 * id, so one operation callback fires after the last of them completes.
 */
package com.aldavio.sdk.core.internal.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.helpers.Base64;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.internal.util.StorageUtil;
import com.aldavio.sdk.core.objects.SignalActivationRule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cache is built to abstract URL file access and to provide a central way
 * to ensure that files are downloaded.
 * 
 */
public class SignalCacheInternal extends SignalCache {
	private static final String TAG = "SignalCache";
	private static SignalCacheInternal gInstance;
	public static final String SUCCESS_FILE_NAME = "success.json";
	private String mCacheDir;
	/**
	 * Guards mCallbackMap and mWorkerMap together, so adding a callback and checking for a running
	 * worker happen as one step against onWorkerResult draining them.
	 */
	private static final Object lockObject = new Object();
	private ExecutorService mExecutor;
	private Handler mMainHandler;
	private static final int MAX_CACHE_WORKERS = 5;
	
	
	/**
	 * Links each pending URL to the operation ids waiting on it; with the next map it forms a
	 * two-way index, so a finished URL can be struck from every operation that needs it.
	 */
	private Map<String, List<Integer>>mOperationsForUrlMap = new HashMap<String, List<Integer>>();
	private SparseArray<List<String>>mUrlsForOperationMap = new SparseArray<List<String>>();
	/**
	 * Holds one callback per operation id; only the first non-null callback given for an id is
	 * kept.
	 */
	private SparseArray<OperationCallback>mOperationCallbacks= new SparseArray<SignalCache.OperationCallback>();
	
	
	/**
	 * Map of {@link CacheCallback} this will be shared by all worker threads
	 */
    private Map<String, List<CacheCallback>> mCallbackMap = new Hashtable<String, List<CacheCallback>>();
    
	/**
	 * Map of {@link SignalCacheWorker} this will be shared by all worker threads
	 */
    private Map<String, SignalCacheWorker> mWorkerMap = new Hashtable<String, SignalCacheWorker>();
	
    /**
     * Creates the instance on first call; the second null check inside the class lock stops two
     * threads that both saw null from each building an instance.
     */
    public static SignalCacheInternal getInternal()
	{
		if(gInstance==null)
		{
			synchronized(SignalCacheInternal.class) {
				if(gInstance==null)
					gInstance = new SignalCacheInternal();
			}
		}
		return gInstance;
	}
	
    /**
	 * Returns the Unpack directory for a zip file that exists in the cache
	 * directory.
	 * 
	 * @param file
	 * @return
	 */
	public String getCacheArchivePath(File file) {
		return getCacheArchivePath(file.getAbsolutePath());
	}
	
    /**
     * For an archive the cache counts as present only when the unpack folder holds the success
     * marker the worker writes after extraction, so a partly extracted archive is fetched again;
     * other URLs count once the encoded file exists. Example: a .zip URL with encoded name E is
     * present only if E.unpack/success.json exists under the cache directory.
     */
    private boolean doesCacheExist(String url) 
    {
    	File f;
    	String path = Base64.encodeString(url);
    	if(url.endsWith("zip")) {
    		path = this.getCacheArchivePath(path);
    	}
		f = new File(mCacheDir,path);
		if(f.exists() && !url.endsWith("zip") || (url.endsWith(".zip") && (new File(f,SUCCESS_FILE_NAME)).exists()))
		{
			return true;
		}
    	return false;

    }
    
	/**
	 * The worker unpacks archives into this folder and doesCacheExist looks there for the success
	 * marker.
	 */
	@Override
	public String getCacheArchivePath(String path) {
		return path+".unpack/";
	}
	
	/**
	 * The main-looper handler is what lets worker results reach callbacks on the UI thread. If the
	 * bundle directory cannot be got, mCacheDir is left unset and only a debug line is logged.
	 */
	private SignalCacheInternal()
	{
		Log.d(TAG, "SignalCache() ");
		mMainHandler =  new Handler(Looper.getMainLooper());
		mExecutor = Executors.newFixedThreadPool(MAX_CACHE_WORKERS);
		try {
			mCacheDir = StorageUtil.getBundleDirectory(SignalInternal.getInternal().getContext());
		} catch(StorageUtil.StorageException ex) {
			Log.d(TAG, "Error occured while getting bundle directory");
		}
	}
	
	/**
	 * The extension check is case-sensitive, so a URL ending in .JPG is rejected.
	 */
	public static boolean isSupportedFileForCaching(String url) {
		if (url.endsWith(".jpeg")|| url.endsWith(".jpg") || url.endsWith(".gif") || url.endsWith(".png")) {
			return true;
		} else 
			return false;
	}
	
	/**
	 * Source of operation ids for downloadContent; each call takes the current value and then
	 * increments it, starting at 0.
	 */
	private int lastOperationId = 0;
	
	/**
	 * Records url as pending for operationId in both index maps, creating either list on first
	 * use.
	 */
	public void addCacheUrlForOperation(String url, int operationId, OperationCallback cb) {
		List<Integer> oparr = mOperationsForUrlMap.get(url);
		if(oparr==null) {
			oparr = new ArrayList<Integer>();
			mOperationsForUrlMap.put(url, oparr);
		}
		oparr.add(operationId);
		
		List<String> urlarr = mUrlsForOperationMap.get(operationId);
		if(urlarr==null) {
			urlarr = new ArrayList<String>();
			mUrlsForOperationMap.put(operationId,urlarr);
		}
		urlarr.add(url);
		if(mOperationCallbacks.get(operationId)==null&&cb!=null)
			mOperationCallbacks.put(operationId, cb);
		
	}

	/**
	 * Checks only for the plain encoded file, not the unpack marker used for archives; creates the
	 * cache directory first and throws RuntimeException if that fails.
	 */
	@Override
	synchronized public boolean cacheFileExists(String url) {
		Log.v(TAG, "synchronized cacheFileExists "+Thread.currentThread());
		File cacheDir = new File(mCacheDir);

		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				throw new RuntimeException(
						"Failed to create cache directory");
			}
		}

		String encodedUrl = Base64.encodeString(url);

		File file = new File(cacheDir.getAbsolutePath() + File.separator
				+ encodedUrl);
		Log.d(TAG, "Checking for cache file " + file.toString());
		return file.exists();
	}
    
    /**
     * Strikes url from the pending list of each operation waiting on it and fires an operation's
     * callback once its list is empty, removing the callback so it cannot fire again. Example:
     * operation 3 waiting on A and B fires after both finish, in either order. A URL with no entry
     * is ignored.
     */
    public void completedCacheUrlDownload(String url) {
    	List<Integer> oparr = mOperationsForUrlMap.get(url);
		if(oparr!=null) {
			Iterator<Integer> it = oparr.iterator();
			while(it.hasNext()) {
				int operationId = it.next();
				List<String> urlarr = mUrlsForOperationMap.get(operationId);
				if(urlarr!=null) {
					urlarr.remove(url);
					//If this is the last url for this operation id then we fire the callback
					if(urlarr.size()==0) {
						OperationCallback cb = mOperationCallbacks.get(operationId);
						mUrlsForOperationMap.remove(operationId);
						if(cb!=null) {
							mOperationCallbacks.remove(operationId);
							cb.operationComplete();
						}
					}
				}
			}
			mOperationsForUrlMap.remove(url);
					
		}

	}
	
	/**
	 * Download any content if anything is required
	 */
	public void downloadContent(String contentType, JSONObject payload, final CacheCallback callback, OperationCallback operationCallback) {
		
		// Only these two content types with a payload are handled; anything else returns without
		// calling operationCallback.
		if(("URL_CONTENT".equals(contentType)||
				"CARD_CONTENT".equals(contentType)) && payload!=null) {
			// Stays true only if every URL examined was already cached; the operation then
			// completes here instead of through completedCacheUrlDownload.
			boolean downloadsComplete = true;
			int opId = lastOperationId++;
			
			String url = null;
			try {
				url = payload.getString("URL");
				if(url==null||!url.endsWith(".zip"))
					url = null;
			} catch (JSONException e) {
			}
			
			
			// Wraps the caller's callback so each finished URL, success or failure, also advances
			// the operation bookkeeping.
			CacheCallback cb = new CacheCallback() {

				@Override
				public void onFileAvailable(String url, File file) {
					if(callback!=null)
						callback.onFileAvailable(url, file);
					completedCacheUrlDownload(url);
				}

				@Override
				public void onFileFailed(String url, String why, Exception ex) {
					if(callback!=null)
						callback.onFileFailed(url, why, ex);
					completedCacheUrlDownload(url);
				}
				
			};
			
			if(url!=null) {
				File file = getCacheFile(url, cb);
				if(file==null) 
					downloadsComplete = false;
				
				// URLs already cached are not registered, since getCacheFile calls no callback for
				// them.
				if(file==null&&operationCallback!=null) {
					addCacheUrlForOperation(url, opId, operationCallback);
				}
			}
				
			try {
				// getString throws when the key is absent, so a missing field skips just this
				// block.
				String url2 = payload.getString("BG_IMAGE");
				if(url2!=null&&url2.startsWith("http")) {
					File file2 = getCacheFile(url2, cb);
					if(file2 == null)
						downloadsComplete = false;

					if(file2==null&&operationCallback!=null) {
						addCacheUrlForOperation(url2, opId, operationCallback);
					}

					
				} 
			} catch (JSONException e) {

			}
			
			try {
				String url2 = payload.getString("PICTURE");
				// PICTURE must match the web URL pattern and end in a supported image extension.
				if(url2!=null&&android.util.Patterns.WEB_URL.matcher(url2).matches()&&isSupportedFileForCaching(url2)) {
					File file2 = getCacheFile(url2, cb);
					if(file2 == null)
						downloadsComplete = false;
					
					if(file2==null&&operationCallback!=null) {
						addCacheUrlForOperation(url2, opId, operationCallback);
					}

				} 
			} catch (JSONException e) {

			}
			
			// Also reached when no field held a URL, so a payload without any completes at once.
			if(operationCallback!=null&&downloadsComplete) {
				operationCallback.operationComplete();
			}
		
		}
	}

	/**
	 * Assists caching of content especially images for URL_CONTENT
	 * or CARD_CONTENT rules
	 * @param rules
	 */
	public void downloadMultiple(List<SignalActivationRule> rules, final CacheCallback callback) {
		// Same field rules as downloadContent but without operation tracking; rules with no fields
		// dictionary are skipped and callback goes straight to getCacheFile.
		for(SignalActivationRule rule:rules) {
			if("URL_CONTENT".equals(rule.getContentType())||
					"CARD_CONTENT".equals(rule.getContentType())) {
				if(rule.getFieldsDictionary()==null)
					continue;
				String url = null;
				try {
					url = rule.getFieldsDictionary().getString("URL");
					if(url==null||!url.endsWith(".zip"))
						url = null;
				} catch (JSONException e) {
				}
				if(url!=null)
					getCacheFile(url, callback);
				try {
					String url2 = rule.getFieldsDictionary().getString("BG_IMAGE");
					if(url2!=null&&url2.startsWith("http")) {
						getCacheFile(url2, callback);
					} 
				} catch (JSONException e) {

				}
				
				try {
					String url2 = rule.getFieldsDictionary().getString("PICTURE");
					if(url2!=null&&android.util.Patterns.WEB_URL.matcher(url2).matches()&&isSupportedFileForCaching(url2)) {
						getCacheFile(url2, callback);
					} 
				} catch (JSONException e) {

				}
			}
		}
	}
	
	/**
	 * Returns null both when the cache path cannot be built and when a download is pending; in the
	 * pending case callback is called later on the main thread. The instance lock taken here, then
	 * lockObject, matches the order onWorkerResult uses.
	 */
	@Override
	synchronized public File getCacheFile(String url, CacheCallback callback) {
		Log.v(TAG, "synchronized getCacheFile "+Thread.currentThread());
		Log.v(TAG, "getCacheFile()  url=" + url);
		
		File file = null;
		try {
			File cacheDir = new File(mCacheDir);

			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					throw new RuntimeException(
							"Failed to create cache directory");
				}
			}

			String encodedUrl = Base64.encodeString(url);

			// ALWAYS use absolute path
		    file = new File(cacheDir.getAbsolutePath() + File.separator
					+ encodedUrl);
			
		} catch (Exception ex) {
			// Exit quietly with a delivery failure
			Log.d(TAG, "error downloading file ");
			return null;
		}
		
		try {
			Log.d(TAG, "Loading file from cache " + file.toString());

			// This method will return a null file if the file wasnt in the
			// cache and will start a worker thread to load it. We still
			// break out so that this method isnt blocked on the delivery
			// of the file ... otherwise its treated like a normal
			// synchronous call
			if (doesCacheExist(url) == false) {
				Log.d(TAG, "File doesn't exist yet");

				// Callers for one URL share one worker: callbacks are appended and a worker is
				// made only when none is registered. The list is created even for a null callback,
				// so onWorkerResult always finds one.
				synchronized (lockObject) {
					Log.v(TAG, "synchronized lockObject "+lockObject+" within getCacheFile "+Thread.currentThread());
					List<CacheCallback> callbacks = mCallbackMap.get(url);

					if (callbacks == null) {
						callbacks = new LinkedList<CacheCallback>();
						mCallbackMap.put(url, callbacks);
					}

					if (callback != null) {
						callbacks.add(callback);
					}

					SignalCacheWorker worker = mWorkerMap.get(url);

					if (worker == null) {
						worker = new SignalCacheWorker(this, url, file,
								mCacheDir);
						mWorkerMap.put(url, worker);

						// The worker downloads to a temp file and copies it to file; for archives
						// it first unpacks into the folder from getCacheArchivePath.
						mExecutor.execute(worker);
					}
				}

				return null;
			} else
				Log.d(TAG, "File already in system, delivering exists at "+ file.toString());
		} catch (Exception ex) {
			Log.d(TAG, "error downloading file ");
			return file;
		}
	
		return file;
	}
	
	/**
	 * Called by the worker from a pool thread; posting to mMainHandler moves callback delivery to
	 * the main thread. Removing both entries after delivery lets the next request for a failed URL
	 * start a fresh worker.
	 */
	public void onWorkerResult(final String url, final File file, final boolean success, final Exception e) { 
		Log.d(TAG, "onWorkerResult() : " + url + " - " + file.getAbsolutePath());
		
		mMainHandler.post(new Runnable() { 

			@Override
			public void run() {
				
				// Takes the instance lock then lockObject, the same order as getCacheFile, so the
				// two paths never wait on each other in reverse order.
				synchronized (SignalCacheInternal.getInternal()) {
					
					synchronized(lockObject) {
						Iterator<CacheCallback> it = mCallbackMap.get(url).iterator();
						
						while(it.hasNext()) {
							// e is set only on failure; the worker passes null on success.
							if (success) 
								it.next().onFileAvailable(url, file);
							else 
								it.next().onFileFailed(url, e.getMessage(), e);
						}
						
						mCallbackMap.remove(url);
						mWorkerMap.remove(url);
					}
				}
			}
		});
	}

	/**
	 * Deletes the whole cache directory and recreates it empty; pending workers and queued
	 * callbacks are left as they are.
	 */
	@Override
	synchronized public void reset() {
		Log.v(TAG, "synchronized reset "+Thread.currentThread());
		File cache = new File(mCacheDir);
		FileUtility.deleteRecursive(cache);
		cache.mkdirs();
	}


	/**
	 * After this the pool rejects new workers, so execute throws inside getCacheFile, whose catch
	 * then returns the file path instead of null.
	 */
	public void shutdown() {
		Log.d(TAG, "shutdown() ");
		try {
			if (mExecutor != null) {
				// Stops new work, then waits up to 60 seconds for running workers to finish.
				mExecutor.shutdown();
				mExecutor.awaitTermination(60, TimeUnit.SECONDS);
			}
		} catch (Exception ex) {
			Log.d(TAG, "Failed to stop cache worker pool",ex);
		}
	}
}
