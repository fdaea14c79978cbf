/*
 * Downloads a remote property list and turns its "items" array into DataRow entries through the
 * inherited parseSimpleList, leaving out the keys in omittedKeys. The constants are the string
 * resource ids used as row keys.
 */
package com.zalralor.devpackage.menus;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class MenusSectionModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;

	public static final String TAG = MenusSectionModel.class.getName(); 

	public static final int GUID = R.string.K_GUID;
	public static final int NAME = R.string.K_NAME;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int PRICE = R.string.K_PRICE;
	public static final int CURRENCY = R.string.K_CURRENCY;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;

	private List<String> omittedKeys = Arrays.asList(new String[] { "price_detail", "total_comments" });

	/**
	 * Downloads the property-list at the given url and parses its "items" list.
	 * 
	 * @param url of the remote property-list
	 * @throws Exception
	 */
	public MenusSectionModel(String url) throws Exception {
		
		HttpClient httpClient = HttpClient.get();
		byte[] plsitBytes = httpClient.getBinary(url);
		// The root must be a dictionary, because any other root type makes this cast throw.
		// Download and parse errors also propagate out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(plsitBytes);
		
		this.parseSimpleList(rootDict, "items", omittedKeys);
	}

}
