/*
 * Downloads a property list from the URL, parses the bytes into a root dictionary and fills the
 * inherited rows from its "favorites" entry through parseSimpleList, passing the omitted-keys
 * list. The int constants hold string resource ids, the form that DataRow's int overloads accept.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

import net.manageapps.app_95125.R;

public class FavoritesModel extends AbstractDataRowModel {
    
    private static final long serialVersionUID = 1L;
    public static final String TAG = FavoritesModel.class.getName();
    
    public static final int CONTENT_GUID = R.string.K_CONTENT_GUID;
    public static final int CONTROLLER = R.string.K_CONTROLLER;
    public static final int BODY = R.string.K_BODY;
    public static final int TYPE = R.string.K_TYPE;
    public static final int IMGURL = R.string.K_IMGURL;
    public static final int ID = R.string.K_ID;
    
    public static final int SHOW_ID = R.string.SHOW_ID;
    
    /**
     * Passed to parseSimpleList as its omitted-keys argument; it names only "created".
     */
    private List<String> omittedKeys = Arrays.asList("created");
    
    public FavoritesModel(final String url) throws Exception {        
        final HttpClient client = HttpClient.get();
        byte[] bytes = client.getBinary(url);
		// A root that is not a dictionary fails this cast, and the constructor lets that error
		// propagate along with network and parse failures.
		final NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(bytes);
        parseSimpleList(rootDict, "favorites", omittedKeys);
    }

}
