package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

import net.manageapps.app_95125.R;

/**
 * The store's root dict: the store link (K_LINK) and whether it takes donations ("donation").
 */
public class StoreModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    public static final String TAG = StoreModel.class.getName();

    /**
     * Fetches over the network as it is built; any failure to fetch or parse is thrown to the
     * caller.
     */
    public StoreModel(final String url) throws Exception {
        byte[] binaryData = HttpClient.get().getBinary(url);
        // The root must be a dict, or the cast throws ClassCastException.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        // Always exactly one row, holding the whole root dict.
        dataRows.add(NSUtils.parseDictComplete(rootDict, Collections.<String>emptyList()));
    }

    public String getLink() {
        return getFirst().getValue(R.string.K_LINK);
    }

    public boolean isDonation() {
        return Utils.isTrue(getFirst().getValue("donation"));
    }

}
