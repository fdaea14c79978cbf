/*
 * Writes and reads Java-serialized objects in the app's private files directory, through a single
 * lazily created instance. Both methods reach the context through App.get(), log any exception and
 * report failure instead of throwing.
 */
package com.zalralor.helpers;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileSystemAccessor {
	private static FileSystemAccessor instance;
	
	public final static String TAG = FileSystemAccessor.class.getName();
	
	private FileSystemAccessor() { }
	
	public static FileSystemAccessor get() {
		if( instance == null ) {
			instance = new FileSystemAccessor();
		}
		return instance;
	}
	
	/**
	 * A null result can mean a missing file, a failed deserialization or a stored null.
	 */
	public Object getReadFileToObject( String filename ) {
		Object result = null;
		try {
			final ObjectInputStream in = new ObjectInputStream( App.get().openFileInput( filename ) );
			result = in.readObject();
			in.close();
		} catch (Exception e) {
			L.w( TAG, "Exception accessing disk", e );
		}
		return result;
	}
	
	public boolean putObjectToFile( String filename, Object data ) {
		boolean success = false;
		try {
			final Context ctx = App.get();
			// MODE_PRIVATE replaces any existing file of that name.
			final ObjectOutputStream objStream = new ObjectOutputStream( ctx.openFileOutput( filename, Context.MODE_PRIVATE  ) );
			objStream.writeObject( data );
			objStream.close();
			success = true;
		} catch (Exception e) {
			L.e( filename, "Error putting object to file", e );
		}
		return success;
	}
}
