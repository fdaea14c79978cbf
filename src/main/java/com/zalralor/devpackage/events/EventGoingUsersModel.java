/*
 * Downloads the property-list document at a URL and passes its "going_users" entry to the
 * inherited parseSimpleList, leaving out the two listed image keys. The fetch and the parse run on
 * the calling thread inside the constructor, and any exception escapes. The constants are the
 * string resource ids a user row uses.
 */
package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class EventGoingUsersModel extends AbstractDataRowModel {	

	private static final long serialVersionUID = 1L;
	
	public static final int ID = R.string.K_ID;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	
	public static final String TAG = EventGoingUsersModel.class.getName();
	
	private List<String> omittedKeys = Arrays.asList(
			"tw_image",
			"fb_image");
	
	public EventGoingUsersModel(final String url) throws Exception{
		super();
		
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		
		parseSimpleList(rootDict, "going_users", omittedKeys);
	}
	
}
