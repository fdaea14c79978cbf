/*
 * Downloads a property list, reads the array stored under "iap" in its root dictionary and turns
 * each entry into a row with NSUtils.parseDictComplete, appending to the inherited dataRows in
 * array order. Unlike the other list models, it parses each dictionary directly instead of calling
 * parseSimpleList. The int constants are string resource ids for row keys.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

import net.manageapps.app_95125.R;

public class InAppPurchaseListModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    
    public static final String TAG = InAppPurchaseListModel.class.getName();
    
    public static final int TITLE = R.string.K_TITLE;
    public static final int TERM = R.string.K_TERM;
    public static final int PRODUCT = R.string.K_ANDROID_PRODUCT;
    public static final int DESCRIPTION = R.string.K_DESCRIPTION;
    public static final int PRICE = R.string.K_PRICE;
    public static final int PREVIEW = R.string.K_PREVIEW_URL;
    
    public static final String IAP = "iap";
    
    public static final int URL = R.string.URL;
    
    public InAppPurchaseListModel(final String url) throws Exception {
        final HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        // A missing "iap" key leaves iapArray null, so the getArray call below throws a
        // NullPointerException out of the constructor.
        NSArray iapArray = (NSArray)rootDict.objectForKey(IAP);

        NSObject[] array = iapArray.getArray();
        for(NSObject inAppPurchase : array){
            // Each element must be a dictionary. Any other type fails this cast and aborts the
            // whole load.
            NSDictionary iap = (NSDictionary) inAppPurchase;
            dataRows.add(NSUtils.parseDictComplete(iap, Collections.<String>emptyList()));
        }
    }
}
