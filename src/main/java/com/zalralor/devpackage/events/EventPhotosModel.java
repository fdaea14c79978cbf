/*
 * Downloads a property-list document from a URL, hands its "photos" list to parseSimpleList, and
 * then sets forceIsDataReady. EventPhotosFragment receives this model and reads the rows with
 * getData.
 */
package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class EventPhotosModel extends AbstractDataRowModel {

	public static final String TAG = EventPhotosModel.class.getName();
	private static final long serialVersionUID = 1L;
	public static final int GUID = R.string.K_GUID;
	public static final int SHOW_ID = R.string.K_SHOW_ID;
	public static final int ID = R.string.K_ID;
	public static final int COMMENTS = R.string.K_COMMENTS;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;

	private List<String> omittedKeys = Arrays.asList(new String[]{"entity_id", "show_id", "imgpath", "created",
	                                                							  "device_id", "photocard", "photocard_id"});

	public EventPhotosModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		// The plist root must be a dictionary, or the cast throws ClassCastException before any
		// parsing.
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse( binaryData);
		parseSimpleList(rootDict, "photos", omittedKeys);

		// Set only after parsing succeeds, since any exception above leaves the constructor first.
		forceIsDataReady = true;
	}
}
