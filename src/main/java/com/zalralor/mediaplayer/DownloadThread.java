/*
 * Copies a track's music URL into a cache file named after the item's GUID, on a
 * background-priority thread. The constructor opens the connection and resolves the target file
 * before start() is called. run() writes the stream in 1024-byte chunks and, once the byte count
 * reaches BUFFER_BEFORE_PLAY, posts the callback to the handler one second later, at most once.
 * done() sets the flag that ends the copy loop, and getPath and getFd let a player open the file
 * while it is still being written.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

import net.manageapps.app_95125.R;

/**
 * Downloads the music of the <code>DataRow</code> item passed in into the cache directory.
 * Posts the runnable to a Handler once <code>BUFFER_BEFORE_PLAY</code> bytes are saved.
 *
 */
public class DownloadThread extends Thread {
	
	public static final String TAG = DownloadThread.class.getName();
	/**
	 * The check runs after each read, so the callback fires on the first read that lifts the total
	 * to at least this value; with full 1024-byte reads, 156 reads give 159744 and 157 reads give
	 * 160768, which triggers it.
	 */
	public static final int BUFFER_BEFORE_PLAY = 160000;
	public static final String SAVE_DIR = "/livestream";
	
	private Context context;
	private DataRow item;
	private long currPos;
	private File file;
	private File dir;
	private String fileName;
	private boolean done = false;
	/**
	 * Keeps the callback to a single post for each thread.
	 */
	private boolean notified = false;
	private URLConnection connection;
	private Handler handler;
	private Runnable callback;
	/**
	 * Holds the stream behind the last descriptor returned by getFd, so that descriptor stays
	 * valid until the next call.
	 */
	private FileInputStream fdStream;
	
	public DownloadThread(Context ctx, Handler h, DataRow item, Runnable cb) {
		super(Strings.build(TAG, "->", "constructor"));
		
		callback = cb;
		context = ctx;
		this.item = item;
		handler = h;
		HttpClient httpClient = HttpClient.get();
		connection = httpClient.makeUrlConnection(item.getValue(R.string.K_MUSIC_URL));
		// Must run after item and context are assigned, because it reads both.
		buildFileName();
	}
	
	/**
	 * Downloads and saves the file until the stream ends or <code>done()</code> is called.
	 */
	@Override
	public void run() {
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			FileOutputStream output = new FileOutputStream(file);
			byte data[] = new byte[1024];
			InputStream is = connection.getInputStream();
			int count;
			while ((count = is.read(data)) != -1) {
				// The flag is checked only after a read returns, so the chunk read after done() is
				// discarded rather than written.
				if (done) {
					break;
				}
				
				output.write(data, 0, count);
				currPos += count;
				
				if (currPos >= BUFFER_BEFORE_PLAY && !notified) {
					handler.postDelayed(callback, 1000);
					notified = true;
				}
			}
			is.close();
			output.close();
			output.flush();
			
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		
		// Runs whether the stream ended or threw, so isDone reports true after any exit from the
		// loop.
		done();
	}
	
	public void buildFileName() {
		// The same GUID always maps to the same file, and FileOutputStream truncates it, so
		// downloading a track again overwrites its earlier cache copy.
		fileName = item.getValue(R.string.K_GUID) + ".mp3";
		
		dir = new File(context.getCacheDir() + SAVE_DIR);
		dir.mkdirs();
		
		file = new File(dir.getAbsolutePath(), fileName);
	}
	
	public void done() {
		done = true;
	}
	
	public boolean isDone() {
		return done;
	}
	
	public String getPath() {
		return file.getAbsolutePath();
	}
	
	/**
	 * Each call opens a new stream and closes the previous one only after the new descriptor is
	 * taken; any failure returns null.
	 */
	public FileDescriptor getFd() {
		FileDescriptor fd = null;
		
		try {
			FileInputStream fis = new FileInputStream(file);
			fd = fis.getFD();
			
			if (fdStream != null) {
				fdStream.close();
			}
			fdStream = fis;
		} catch (Exception e) {
			L.e(TAG, "", e);
			fd = null;
		}
		
		return fd;
	}
}
