/*
 * Loads one user's profile into a single DataRow. The constructor downloads the URL as bytes,
 * parses them as a property list, takes the "user" dictionary from the root and converts it with
 * NSUtils.parseDictComplete, skipping the keys in omittedKeys. The int constants are the R.string
 * key ids that UserProfileActivity passes to item.getValue to read the row's fields.
 */
package com.zalralor.devpackage.user;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

/**
 * Model to represent the profile of any given user
 */
public class UserProfileModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = UserProfileModel.class.getName();
	
	public static final int GUID = R.string.K_GUID;
	public static final int DEVICE_ID = R.string.K_DEVICE_ID;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int IS_BLOCKED = R.string.K_IS_BLOCKED;	
	public static final int IS_FRIEND = R.string.K_IS_FRIEND;
	public static final int RANK = R.string.K_RANK;
	public static final int TOTAL_POINTS = R.string.K_TOTAL_POINTS;
	public static final int FOLLOWING_COUNT = R.string.K_FOLLOWING;
	public static final int FOLLOWERS_COUNT = R.string.K_FOLLOWERS;
	public static final int BLOCKED_COUNT = R.string.K_BLOCKED;	
	public static final int TWITTER_ID = R.string.K_TWITTER_ID;	
	public static final int FACEBOOK_ID = R.string.K_FACEBOOK_ID;	
	public static final int DIRECT_MESSAGING = R.string.K_DIRECT_MESSAGING;
	public static final int CREATED = R.string.K_CREATED;
	public static final int TOTAL_SENT = R.string.K_TOTAL_SENT;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int TOTAL_LIKES = R.string.K_TOTAL_LIKES;
	public static final int TOTAL_FANWALL = R.string.K_TOTAL_FANWALL;
	public static final int TOTAL_SHARED = R.string.K_TOTAL_SHARED;
	public static final int TODAYS_POINTS = R.string.K_TODAYS_POINTS;
	public static final int SAVE_LOCATION = R.string.K_SAVE_LOCATION;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	public static final int TOTAL_MESSAGES = R.string.K_TOTAL_MESSAGES;
	public static final int STATUS = R.string.K_STATUS;
	
	/**
	 * Top-level keys of the "user" dictionary that are passed to parseDictComplete to be left out
	 * of the row.
	 */
	private List<String>omittedKeys = Arrays.asList(
			"title",
			"app_id",
			"since",
			"device_profile",
			"gowalla_id"
	);
	
	/**
	 * Constructs a UserProfileModel object from data parsed from an API response
	 * @param url - the url of the user profile service
	 * @throws Exception if any errors occur parsing the response data
	 */
	public UserProfileModel(String url) throws Exception {
		HttpClient httpClient = HttpClient.get();
		byte[] bytes = httpClient.getBinary(url);
		// The casts throw ClassCastException if the root or the "user" entry is not a dictionary;
		// like download and parse errors, this leaves the constructor through its throws clause.
		NSDictionary root = (NSDictionary) PropertyListParser.parse(bytes);
		NSDictionary userDict = (NSDictionary) root.objectForKey("user");
		DataRow row = NSUtils.parseDictComplete(userDict, omittedKeys);
		// Exactly one row is added per constructed model.
		dataRows.add(row);
	}
}
