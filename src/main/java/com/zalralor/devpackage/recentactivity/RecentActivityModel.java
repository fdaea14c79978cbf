/*
 * Downloads a binary property list from a URL and splits its root dictionary into two lists of
 * DataRow items, one under the "official" key and one under "users". All the work happens in the
 * constructor, so a built model is already filled. The two lists are kept apart for callers that
 * ask by type, and are also joined into the inherited dataRows.
 */
package com.zalralor.devpackage.recentactivity;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentActivityModel extends AbstractDataRowModel {
	public static final int	
		ACTION_TITLE = R.string.K_ACTION_TITLE,
		ACTION_URL = R.string.K_ACTION_URL,
		ASSOCIATED_CONTENT = R.string.K_ASSOCIATED_CONTENT,
		ATTRIBUTION = R.string.K_ATTRIBUTION,
		CREATED = R.string.K_CREATED,
		CREATOR = R.string.K_CREATOR,
		DETAIL_TEXT = R.string.K_DETAIL_TEXT,
		ICON = R.string.K_ICON,
		LINK = R.string.K_LINK,
		LINK_URL = R.string.K_LINK_URL,		
		MESSAGE = R.string.K_MESSAGE,
		NAME = R.string.K_NAME,
		SUMMARY = R.string.K_SUMMARY,
		THUMBNAIL_IMG = R.string.K_THUMBNAIL_IMG,
		TITLE_TEXT = R.string.K_TITLE_TEXT,
		TWO_X = R.string.K_TWO_X,
		TYPE = R.string.K_TYPE,
		URLS = R.string.K_URLS;

	public static final String OFFICIAL = "official";
	public static final String USERS = "users";

	public static final String TAG = RecentActivityModel.class.getName();

	private static final long serialVersionUID = 1L;

	private List<DataRow> officialItems =  new ArrayList<DataRow>(); 
	private List<DataRow> usersItems =  new ArrayList<DataRow>(); 
	
	public RecentActivityModel(String url) throws Exception {
		HttpClient client = HttpClient.get();		
		byte[] binaryData = client.getBinary(url);
		// The root must be an NSDictionary, or this cast throws; network and parse failures also
		// propagate out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);

		officialItems.addAll(NSUtils.parseList(rootDict, OFFICIAL, Collections.EMPTY_LIST));
		usersItems.addAll(NSUtils.parseList(rootDict, USERS, Collections.EMPTY_LIST));

		// Official items are added first, so dataRows lists them ahead of user items.
		dataRows.addAll(officialItems);
		dataRows.addAll(usersItems);
	}
	
	/**
	 * Returns the model's own lists, so a caller's changes show in the model. Any other type
	 * string gives null, and type must not be null.
	 */
	public List<DataRow> getRecentActivity(String type) {
		if(type.equals(OFFICIAL)) {
			return officialItems;
		} else if(type.equals(USERS)) {
			return usersItems;
		}

		return null;
	}	
	
	public boolean hasOfficialActivity() {
		return !Utils.isEmpty(officialItems);
	}
	
	public boolean hasUserActivity() {
		return !Utils.isEmpty(usersItems);
	}

}
