/*
 * Downloads a property list from the given URL and turns it into track rows, album rows and a
 * header image. Track rows are then matched against the device's MediaStore by artist and title,
 * and the path of a local copy is stored under "save_location". Download or plist parse errors
 * propagate from the constructor. Errors while reading the lists are logged, which leaves the
 * model partly filled. A root that is not a dictionary yields an empty model. getStartUpMusic and
 * getAlbumData are filtered views over the parsed rows.
 */
package com.zalralor.devpackage.music;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicModel extends AbstractDataRowModel {
	/**
	 * Resource IDs used as keys into each DataRow.
	 */
	public static final int ALBUM = R.string.K_ALBUM;
	public static final int ARTIST = R.string.K_ARTIST;
	public static final int AUTOPLAY = R.string.K_AUTOPLAY;
	public static final int CATEGORY_ID = R.string.CATEGORY_ID;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int GUID = R.string.K_GUID;
	public static final int HIDDEN = R.string.K_HIDDEN;
	public static final int LYRICS = R.string.K_LYRICS;
	public static final int SEVEN_DIGITAL_URL = R.string.K_7DIGITAL_URL;
	public static final int STREAMFORMAT = R.string.K_STRAMFORMAT;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int TITLE = R.string.K_TITLE;
	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	public static final int URL = R.string.K_MUSIC_URL;

	public static final String TAG = MusicModel.class.getName();
		
	private static final long serialVersionUID = 1L;

	/**
	 * Key list handed to parseSimpleList for track rows; albums use the separate list below.
	 */
	private List<String> omittedKeys = Arrays.asList("name", "link", "duration", "img");
	
	private List<String> omittedAlbumKeys = Arrays.asList("entity_id", "created", "url_itunes", 
	"url_linkshare", "sequence", "amazon_url", "image_width", "image_height");
	
	private String url;
	private List<DataRow> albums = new ArrayList<DataRow>();
	private String headerImage;	
		
	public MusicModel(String url) throws Exception {	
		this.url = url;
		HttpClient client = HttpClient.get();
		NSObject musicObj = PropertyListParser.parse(client.getBinary(url));
		
		if (musicObj instanceof NSDictionary) {
			NSDictionary rootDict = (NSDictionary) musicObj;
			headerImage = NSUtils.parseString(rootDict, "header");	
			
			// tracks main list
			try {
				// All three steps share one try block, so a failure in the track list also skips
				// albums and the local-file lookup.
				parseSimpleList(rootDict, "tracks", omittedKeys);
				
				albums.addAll(NSUtils.parseList(rootDict, "albums", omittedAlbumKeys));
				
				//Set the save_location key if a local file is available that matches the song/artist
				updateLibrary();
			} catch (Exception e) {
				L.d(TAG, "no music data", e);
			}
			
		}		
	}
	
	public List<DataRow> getStartUpMusic() {
		List<DataRow> result = new ArrayList<DataRow>();
		for (DataRow item : dataRows) {
			// Only an autoplay value of exactly "1" qualifies.
			if (Utils.isEqual(item.getValue(R.string.K_AUTOPLAY), "1"))
				result.add(item);
		}			
			
		return result;
	}
	
	private void updateLibrary() {
		// When storage is not mounted, no track gets a save_location.
		if (Utils.isStorageMounted()) {
			String path = null;
			
			for (DataRow item : dataRows) {
				path = getSongPath(item.getValue(R.string.K_ARTIST), item.getValue(R.string.K_TITLE));
				if (path != null)
					item.addValue("save_location", path);
			}
		}
	}

	public String getHeader() {
		return headerImage;
	}

	/**
	 * Albums with the same title collapse to one entry: the later row replaces the value, but the
	 * key keeps its first insertion position.
	 */
	public LinkedHashMap<String, DataRow> getAlbumData() {
		LinkedHashMap<String, DataRow> albumMap = new LinkedHashMap<String, DataRow>();

		String title;
		if( albums != null ) {
			for( DataRow row: albums ) {
				title = row.getValue("title");
				albumMap.put(title, row);
			}
		}
		
		return albumMap;
		
	}

	private String getSongPath(final String _artist, final String _song)
	{		
		Uri allsongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		String[] columns = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST };
		
		// artist and title are bound as arguments, not written into the clause
		List<String> selectionArgs = new ArrayList<String>();
		// Example: artist "A" and song "B" give "is_music != 0 AND artist like ? AND title like ?"
		// with arguments [A, B]. An empty artist drops its clause and argument. String.valueOf
		// turns a null song into the text "null".
		String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";			
		if (!Utils.isEmpty(_artist)) {
			where += " AND " + MediaStore.Audio.Media.ARTIST + " like ?";
			selectionArgs.add(_artist);
		}
		
		where += " AND " + MediaStore.Audio.Media.TITLE + " like ?"; 
		selectionArgs.add(String.valueOf(_song));

		String path = null;
		
		try {
			Cursor cur = App.get().getContentResolver().query(allsongsuri, columns, where, selectionArgs.toArray(new String[0]), null);
			
			if (cur != null) {
				// Takes the DATA column of the first matching row whose path is non-null.
				if (cur.getCount() != 0 && cur.moveToFirst()) {
					do {
						path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
					} while (cur.moveToNext() && path == null);
				}
				
				cur.close();
			}
		} catch (SQLiteException ex) {
            L.e(TAG, ex.getMessage(), ex);
        }
		
		return path;
	}
	
}
