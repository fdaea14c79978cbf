package com.zalralor.devpackage.features;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Features of a category (root "features": imgurl, img_height, title, simple_url), or one
 * feature's detail: its header (dict "feature", with imgurl) and its entries (root
 * "categories": name, simple_url).
 */
public class FeaturesModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    public static final String TAG = FeaturesModel.class.getName();

    private ArrayList<DataRow> categories;
    private DataRow item;

    /**
     * Downloads and parses in the constructor. A failed request throws, and so does a root that is
     * not a dictionary.
     */
    public FeaturesModel(String url) throws Exception {
        byte[] binaryData = HttpClient.get().getBinary(url);
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);

        dataRows.addAll(NSUtils.parseList(rootDict, "features", Collections.<String>emptyList()));
        categories = new ArrayList<>(NSUtils.parseList(rootDict, "categories", Collections.<String>emptyList()));
        // Only a "feature" child dictionary sets item; otherwise it stays null.
        if (NSUtils.hasChildDict(rootDict, "feature"))
            item = NSUtils.parseDictComplete((NSDictionary) rootDict.objectForKey("feature"), Collections.<String>emptyList());
        // A detail has no "features" rows; it is ready when it has a header or entries.
        forceIsDataReady = item != null || !categories.isEmpty();
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<DataRow> getCategories() {
        return categories;
    }

    /**
     * The feature's header, or null when there is none.
     */
    public DataRow getItem() {
        return item;
    }
}
