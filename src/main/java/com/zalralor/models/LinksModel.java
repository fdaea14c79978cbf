/*
 * Downloads a property list from the URL and fills the inherited rows from the "profiles" entry of
 * its root dictionary. It passes an empty list where the other models pass their omitted keys.
 * TITLE and LINK are string resource ids for row fields.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

import net.manageapps.app_95125.R;

public class LinksModel extends AbstractDataRowModel {
    
    private static final long serialVersionUID = 1L;
    public static final String TAG = LinksModel.class.getName();
    public static final int TITLE = R.string.K_TITLE;
    public static final int LINK = R.string.K_LINK;
    
    public LinksModel(final String url) throws Exception {
        final HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        // Network, parse and cast failures all propagate out of the constructor, so no partly
        // built model is returned.
        final NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
        parseSimpleList(rootDict, "profiles", Collections.<String>emptyList());
    }

}
