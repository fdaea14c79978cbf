/*
 * Downloads an event's property-list document from a URL and passes its "shows" entry to the
 * inherited parseSimpleList, together with the keys to leave out. The int constants are the string
 * resource ids a row's fields are looked up under. All the work happens in the constructor, so
 * creating an instance blocks the calling thread for the download and the parse.
 */
package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class EventDetailModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	
	public static final int ADDRESS = R.string.K_ADDRESS;
	public static final int BODY = R.string.K_BODY;
	public static final int CITY = R.string.K_CITY;	
	public static final int END = R.string.K_END;
	public static final int FLYER_IMAGE = R.string.K_FLYER_IMAGE;
	public static final int GOING = R.string.K_GOING;
	public static final int ID = R.string.K_ID;
	public static final int LINK = R.string.K_LINK;
	public static final int LAT = R.string.K_LAT;
	public static final int LON = R.string.K_LON;
	public static final int MAP_URL = R.string.K_MAP_URL;
	public static final int PAST = R.string.K_PAST;	
	public static final int STATE = R.string.K_STATE;
	public static final int TIMESTAMP = R.string.K_TIMESTAMP;
	public static final int TITLE = R.string.K_TITLE;
	public static final int VENUE = R.string.K_VENUE;

	/**
	 * Instance field, set after super() returns and before the rest of the constructor body runs,
	 * so it is already filled when parseSimpleList receives it. Arrays.asList gives a fixed-size
	 * list.
	 */
	private List<String> omittedKeys = Arrays.asList(
			"band_id", 
			"guid", 
			"type", 
			"total_comments",
			"when",
			"show_photos",
			"country",
			"photocard_category_id",
			"showtime");
	
	public static final String TAG = EventDetailModel.class.getName();
	
	public EventDetailModel(final String url) throws Exception{
		super();
		
		HttpClient client = HttpClient.get();
		byte[] bytes = client.getBinary(url);
		// The cast throws ClassCastException when the document's root is not a dictionary, and
		// that leaves the constructor like any other exception.
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(bytes);

		parseSimpleList(rootDict, "shows", omittedKeys);
	}	
	
}
