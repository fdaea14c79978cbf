/*
 * Downloads a property list from the URL and fills the inherited rows from the "search" entry of
 * its root dictionary via parseSimpleList, passing the keys list that holds "created". The int
 * constants are string resource ids for row fields, and the TYPE_ strings are fixed type names
 * kept alongside them.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

import net.manageapps.app_95125.R;

public class SearchModel extends AbstractDataRowModel {
    
    private static final long serialVersionUID = 1L;
    public static final String TAG = SearchModel.class.getName();
    
    public static final int CONTROLLER = R.string.K_CONTROLLER;
    public static final int GUID = R.string.K_GUID;
    public static final int BODY = R.string.K_BODY;
    public static final int TYPE = R.string.K_TYPE;
    public static final int IMGURL = R.string.K_IMGURL;
    
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_SHOWS = "shows";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_PHOTOS = "photos";
    public static final String TYPE_VIDEOS = "videos";
    public static final String TYPE_SHOW_PHOTOS = "showphotos";
    
    /**
     * Arrays.asList gives a fixed-size list, so adding to it throws UnsupportedOperationException.
     */
    private List<String> omittedKeys = Arrays.asList("created");
    
    public SearchModel(final String url) throws Exception {
        
        final HttpClient client = HttpClient.get();
        final byte[] binaryData = client.getBinary(url);
        // The cast requires a dictionary at the root; any other plist root makes the constructor
        // throw.
        final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        parseSimpleList(rootDict, "search", omittedKeys);
    }

}
