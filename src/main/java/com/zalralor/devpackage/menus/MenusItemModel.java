/*
 * Downloads a binary property list from the given URL in the constructor and parses its root
 * dictionary into exactly one DataRow. The keys "total_comments" and "thumbnail" are dropped. The
 * int constants are string resource ids, and callers pass them to DataRow.getValue to read fields.
 * Network or parse failures propagate out of the constructor.
 */
package com.zalralor.devpackage.menus;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class MenusItemModel extends AbstractDataRowModel {
    
    private static final long serialVersionUID = 1;
    public static final String TAG = MenusItemModel.class.getName();
    
    public static final int NAME = R.string.K_NAME;
    public static final int PRICE = R.string.K_PRICE;
    public static final int PRICE_DETAIL = R.string.PRICE_DETAIL;
    public static final int CAPTION = R.string.K_CAPTION;
    
    /**
     * These keys are passed to parseDictComplete so that they are left out of the row.
     */
    private List<String> omittedKeys = Arrays.asList("total_comments", "thumbnail");
    
    
    public MenusItemModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        // The root of the property list must be a dictionary, or this cast throws a
        // ClassCastException.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        // Exactly one row is added, which is the row MenusItemDetailActivity reads with getFirst.
        dataRows.add(NSUtils.parseDictComplete(rootDict, omittedKeys));
    }
}
