/*
 * Downloads a binary property list from the given URL and reads two things from its root
 * dictionary. It keeps the "header_image" string, which getMenuHeader returns, and parses the
 * "menusections" list into DataRows, dropping the "currency" key. The GUID, SUBTITLE and TITLE
 * resource ids are the keys MenusListAdapter uses to read each row. Failures in the download or
 * parse are thrown from the constructor.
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

public class MenusModel extends AbstractDataRowModel {
    
    private static final long serialVersionUID = 1L;
    public static final String TAG = MenusModel.class.getName();
    
    /**
     * These keys are left out of each parsed section row.
     */
    private List<String> omittedKeys = Arrays.asList("currency");
    
    public static final int GUID = R.string.K_GUID;
    public static final int SUBTITLE = R.string.K_SUBTITLE;
    public static final int TITLE = R.string.K_TITLE;
    
    private String headerImage;
    
    public MenusModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        // The root must be a dictionary, or this cast throws a ClassCastException.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        
        headerImage = NSUtils.parseString(rootDict, "header_image");
        // Each entry under "menusections" becomes one row, which MenusActivity hands to its
        // adapter.
        parseSimpleList(rootDict, "menusections", omittedKeys);
    }
    
    public String getMenuHeader() {
        return headerImage;
    }
}
