/*
 * Loads the attendee list. The constructor downloads property-list bytes from url, parses the root
 * as an NSDictionary, and passes its "attendees" entry to parseSimpleList with "id" as the only
 * omitted key.
 */
package com.zalralor.devpackage.attendees;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class AttendeesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	
	static final int FIRST_NAME = R.string.K_FIRST_NAME;
	static final int LAST_NAME = R.string.K_LAST_NAME;
	public static final int COUNTRY = R.string.K_COUNTRY;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	static final int TWITTER = R.string.K_TWITTER;
	static final int URL = R.string.K_MUSIC_URL;
	static final int COMPANY = R.string.K_COMPANY;
	
	private List<String> omittedKeys = Arrays.asList(new String[]{"id"});

	/**
	 * Blocks on the network. Any fetch or parse failure, or a root that is not a dictionary, is
	 * thrown to the caller.
	 */
	public AttendeesModel(String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "attendees", omittedKeys);
	}
}
