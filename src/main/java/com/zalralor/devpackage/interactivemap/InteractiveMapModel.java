/*
 * Fetches a binary property list over HTTP inside the constructor, which blocks the calling
 * thread. It takes the dictionary under the "map" key and stores it as the model's single DataRow.
 * The int constants are string resource ids that callers pass to getValue to read fields of that
 * row.
 */
package com.zalralor.devpackage.interactivemap;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

public class InteractiveMapModel extends AbstractDataRowModel {

    public static final String TAG = InteractiveMapModel.class.getName();
    private static final long serialVersionUID = 1L;

    public static final int ID = R.string.K_ID;
    public static final int CATEGORY_ID = R.string.K_CATEGORY_ID;
    public static final int CREATED = R.string.K_CREATED;
    public static final int TOP_RIGHT_COORD = R.string.K_TOP_RIGHT_COORD;
    public static final int BOTTOM_LEFT_COORD = R.string.K_BOTTOM_LEFT_COORD;
    public static final int MAP_IMG = R.string.K_MAP_IMG;

    private static final String MAP = "map";

    public InteractiveMapModel(String url) throws Exception {
        super();

        HttpClient client = HttpClient.get();
        byte[] b = client.getBinary(url);
        // The cast throws if the root or the "map" entry is not a dictionary. The error goes to
        // the constructor's caller.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(b);
        NSDictionary locationDict = (NSDictionary)rootDict.objectForKey(MAP);
        dataRows.add(NSUtils.parseDictComplete(locationDict, Collections.emptyList()));
    }
}
