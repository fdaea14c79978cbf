/*
 * Downloads a binary property list from a URL inside the constructor, blocking the calling thread.
 * Each dictionary under the "items" key becomes a DataRow appended to the inherited dataRows,
 * without the keys in omittedKeys. Every item's "extras" entries are parsed in full and gathered
 * into one flat list across all items, which getExtras returns.
 */
package com.zalralor.devpackage.items;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ItemsModel extends AbstractDataRowModel {
	
	public static final String TAG = ItemsModel.class.getName();
	
	public static final int ID = R.string.K_ID;
	public static final int GUID = R.string.K_GUID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int SUBTEXT = R.string.K_SUBTEXT;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int DESCRIPTION_NO_HTML = R.string.DESCRIPTION_NO_HTML;
	public static final int IMG = R.string.K_IMG;
	public static final int EXTRAS = R.string.K_EXTRAS;

    private static final long serialVersionUID = 1L;
    
    private List<DataRow> extras;
    
    /**
     * Keys dropped from each item row; extras rows are parsed with nothing omitted.
     */
    private List<String> omittedKeys = Arrays.asList("entity_id", "type_id", "created", "modified", "sortorder", "thumbnail_img", "width", "height", "url", "likes");
    
    public ItemsModel(String url) throws Exception {

		final HttpClient client = HttpClient.get();
		final byte[] content = client.getBinary(url);
		// The root must be a dictionary holding an "items" array; otherwise a cast fails or nsa is
		// null, and the exception propagates out of the constructor.
		final NSDictionary dict = (NSDictionary) PropertyListParser.parse(content);

		final NSArray nsa = (NSArray) dict.objectForKey("items");
		final NSObject[] array = nsa.getArray();
		NSObject item = null;
		NSDictionary eDict;

		extras = new ArrayList<>();

		for (int i = 0, l = array.length; i < l; i++) {
				item = array[i];
				eDict = (NSDictionary) item;
				dataRows.add(NSUtils.parseDictComplete(eDict, omittedKeys));
				
				NSObject extrasObj = eDict.objectForKey("extras");
				// Items without an "extras" array add a row but no extras.
				if (extrasObj != null && extrasObj instanceof NSArray) {
					NSArray extrasArray = (NSArray) extrasObj;

					NSObject[] arr = extrasArray.getArray();
					for (int j = 0; j <arr.length; j++) {
						NSDictionary extraDict = (NSDictionary) arr[j];
						extras.add(NSUtils.parseDictComplete(extraDict, Collections.EMPTY_LIST));
					}

					NSUtils.nullArray(arr);
				}
				// Cleared only after the extras are read, since clearing also removes the "extras"
				// entry.
				eDict.clear();
		}
    }
    
    public List<DataRow> getExtras() {
    	return extras;
    }
}
