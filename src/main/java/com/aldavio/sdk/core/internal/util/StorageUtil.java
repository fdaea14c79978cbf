package com.aldavio.sdk.core.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StorageUtil {
    private static final String TAG = "StorageUtil";

    /**
     * Root-relative folder name; the trailing slash lets callers append a child name directly, as
     * getTempStorageDirectory does with "temp".
     */
    private static final String BASE_STORAGE_DIRECTORY = ".sonicnotify/";
    private static final String BUNDLE_STORAGE_DIRECTORY = "bundle";
    /**
     * 50 * 1000 * 1024 = 51,200,000 bytes, the smallest partition size a directory must report to
     * be accepted.
     */
    public static final long MIN_AVAILABLE = 50L * 1000 * 1024;  // We need at least 50 MB
    /**
     * Divisor used only to print sizes in the log; 1000 * 1024 = 1,024,000 bytes.
     */
    private static final long MB            = 1000 * 1024;

    static final String PREF_FILE_NAME = "sonic.prefs";
    static final String PREF_SAVED_STORAGE_PATH = "sonic.pref.storage.path";

    /**
     * Appends the base storage directory to the given root path.
     */
    private static String completeBasePath(Context ctx, String path){
        // Example: "/data/x/files" becomes "/data/x/files/.sonicnotify/". The context argument is
        // not read.
        return new StringBuilder(path).append(File.separatorChar).append(BASE_STORAGE_DIRECTORY).toString();
    }

	/**
	 * Returns the bundle storage directory.
	 * 
	 * @param context
	 *            The app context.
	 * @return The path of the bundle storage directory.
	 * @throws StorageException
	 *             Thrown when storage cannot be found or secured.
	 */
	public static String getBundleDirectory(Context context) throws StorageException {
        // Resolving the root may create the base directory and persist the chosen root in
        // preferences.
        final String storageDir = getStorageDirectory(context);
        final File bundleDir = new File(storageDir, BUNDLE_STORAGE_DIRECTORY);
        // Only one level is created here, so this relies on the storage directory already
        // existing.
        if (!bundleDir.exists()) {
            if (!bundleDir.mkdir()) {
                throw new StorageException("Failed to create bundle directory: " + bundleDir.getAbsolutePath());
            }
        }
        return bundleDir.getAbsolutePath();
    }

    public static String getNoStorageAvailableError(Context ctx){
        return "No Storage available";
    }

    /**
     * Candidate roots in priority order; the last entry is a content URI string, which will not
     * name an existing file path and so is skipped by the exists() check.
     */
    private static String[]  getPossibleDirectories(Context context){
        return new String[]{
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                context.getFilesDir().getAbsolutePath(),    // internal partition /data
                "/emmc",                                    // additional internal partition
                MediaStore.Images.Media.getContentUri("phoneStorage").toString()
        };
    }

    private static List<String> getStorageDirectories(Context context) throws Exception{
        LinkedList<String> available = new LinkedList<>();

        String[] storageOptions = StorageUtil.getPossibleDirectories(context);

        // Candidates that do not exist or are not writable are skipped without being tested
        // further.
        for(int i = 0; i < storageOptions.length; i++){
            File optionDirectory = new File(storageOptions[i]);
            if(!optionDirectory.exists() || !optionDirectory.canWrite()){
                continue;
            }

            File baseDir = new File(completeBasePath(context, optionDirectory.getAbsolutePath()));
            // A root that already holds the base folder goes to the front and stops the scan, so
            // later candidates are never considered.
            if(baseDir.exists()){
                Log.d(TAG, "Found an existing sonicnotify directory, using " + optionDirectory.getAbsolutePath());
                available.addFirst(optionDirectory.getAbsolutePath());
                break;
            } else{
                available.add(optionDirectory.getAbsolutePath());
            }
        }

        // Check for available space
        for(String o : new ArrayList<String>(available)){
            if(!testStorageDirectory(o, true)){
                available.remove(o);
            }
        }

        return available;
    }

    /**
     * Gets the root path of the storage directory for Sonic.
     * @param ctx A valid android Context.
     * @return The root path of the storage directory.
     * @throws com.aldavio.sdk.core.internal.util.StorageUtil.StorageException
     * Thrown when storage cannot be collected.
     */
	public static String getStorageDirectory(Context ctx) throws StorageException {
        // A saved root, once stored, is reused on every later call instead of scanning again.
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        String selectedDir = prefs.getString(PREF_SAVED_STORAGE_PATH, "");
        boolean useSaved = (selectedDir != null && selectedDir.trim().length() > 0);

        // The saved root is stored without the base folder, so it is completed before testing; a
        // failed test falls back to a new scan.
        if(useSaved){       // Double-check the saved directory still supports the correct available storage space
            String savedDir = completeBasePath(ctx, selectedDir);
            if(testStorageDirectory(savedDir, false)){
                return savedDir;
            }
            useSaved = false;
        }
        if(!useSaved){
            selectedDir = null;
            try{
                List<String> possibleDirectories = getStorageDirectories(ctx);
                for(String option : possibleDirectories){
                    try{
                        // Creates the base folder under the candidate root if it is missing; on
                        // failure the next candidate is tried.
                        File optionDirectory = new File(completeBasePath(ctx, option));    // /.sonicnotify/
                        if(!optionDirectory.exists() && !optionDirectory.mkdirs()){
                            Log.v(TAG, "Failed to create directory: " + optionDirectory.getAbsolutePath());
                            continue;
                        }

                        // Ensure no scanning with android
                        File nomedia = new File(optionDirectory, ".nomedia");
                        // A root is chosen only once the .nomedia marker exists, so a root where
                        // the marker cannot be created is passed over.
                        if(nomedia.exists() || nomedia.createNewFile()){
                            selectedDir = option;
                            break;
                        }
                    } catch(Exception e){
                        Log.d(TAG, "Failed to check: " + option, e);
                    }
                }
            } catch(Exception e){
                Log.d(TAG, "Failed to get available options");
            }
        }

        // Returning selected dir
		if (selectedDir == null) {
			throw new StorageException(getNoStorageAvailableError(ctx));
		}

        // Saving Storage Root Directory
        SharedPreferences.Editor e = prefs.edit();
        // Stores the bare root, not the completed path; the saved-path branch above depends on
        // completing it again.
        e.putString(PREF_SAVED_STORAGE_PATH, selectedDir);
        e.commit();

		Log.d(TAG, "Storage Root Directory = " + selectedDir);
		return completeBasePath(ctx, selectedDir); // This is our real
					// storage directory
	}

	/**
	 * Gets the temporary storage directory. This is a sub-directory inside the
	 * root storage directory.
	 * 
	 * @param context
	 *            The context currently in use.
	 * @return The path of the temporary directory.
	 * @throws com.aldavio.sdk.core.internal.util.StorageUtil.StorageException
	 *             Thrown when storage cannot be found or secured.
	 */
	public static String getTempStorageDirectory(Context context) throws StorageException {

		// getStorageDirectory ends with a slash, giving ".../.sonicnotify/temp". The mkdirs result
		// is not checked.
		String tempPath = getStorageDirectory(context) + "temp";

		File tempDirectory = new File(tempPath);

		if (!tempDirectory.exists())
			tempDirectory.mkdirs();

		Log.d(TAG, "Temp directory = " + tempDirectory.getAbsolutePath());

		// The returned path always ends with "/" so callers can append file names.
		return tempDirectory.getAbsolutePath() + "/";
	}

	/**
	 * Recursively deletes a given file. This should only be used for directory
	 * deletion. This method will also handle valid file paths to a single file
	 * without issue.
	 * 
	 * @param fileOrDirectory
	 *            The file or directory to delete.
	 */
	public static void recursiveFileDelete(File fileOrDirectory) {

		if (fileOrDirectory.exists()) {

			Log.v(TAG, "Deleting Directory: " + fileOrDirectory.getAbsolutePath());

			if (fileOrDirectory.isDirectory()) {

				// listFiles can return null for an unreadable directory, which would throw here.
				for (File child : fileOrDirectory.listFiles())
					recursiveFileDelete(child);
			}

			// Children are deleted first because a directory must be empty before delete succeeds.
			fileOrDirectory.delete();
		}
	}

    /**
     * Returns true only if a probe file can be created in path and the partition is at least
     * MIN_AVAILABLE bytes.
     */
    private static boolean testStorageDirectory(String path, boolean log){
        boolean isOK = false;

        File temp = new File(path, ".sntest");
        try {
            // createNewFile returns false if ".sntest" already exists, so a leftover probe makes
            // the directory fail.
            if(!temp.createNewFile()){
                return isOK;
            }
        } catch (IOException e) {
            Log.v(TAG, "Directory is not viable storage: " + path, e);
            return isOK;
        }

        temp.delete();

        // Ensure there is available space
        StatFs externalStat = new StatFs(path);
        // Block size times block count is the total partition size, not the free space; e.g. 4096
        // * 20,000 = 81,920,000 bytes passes.
        long available = ((long) externalStat.getBlockSize() * // size of block in bytes
                (long) externalStat.getBlockCount()) // number of blocks
                ;
        Log.v(TAG, path + " has " + (available / MB) + "MB available");
        if (available < MIN_AVAILABLE) {
            Log.d(TAG, "No enough space, minimum required is: " + MIN_AVAILABLE);
        } else{
            isOK = true;
        }

        return isOK;
    }

	public static class StorageException extends Exception {
        static final long serialVersionUID = 1L;

		public StorageException(String reason) {
			super(reason);
		}
	}
}
