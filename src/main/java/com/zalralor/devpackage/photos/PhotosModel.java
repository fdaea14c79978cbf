/*
 * Downloads a binary property list from the given URL at construction and fills the model from its
 * "photos" entry through the base parseSimpleList, dropping the omitted keys. The int constants
 * map the photo fields to the string-resource keys that the photo adapters read from each DataRow.
 */
package com.zalralor.devpackage.photos;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class PhotosModel extends AbstractDataRowModel {
    
    private static final long serialVersionUID = 1L;
    
    public static final String TAG = PhotosModel.class.getName();
    public static final int CAPTION = R.string.K_CAPTION;
    public static final int COMMENTS = R.string.K_COMMENTS;
    public static final int GUID = R.string.K_GUID;
    public static final int FULLSIZE = R.string.K_FULLSIZE;
    public static final int THUMBNAIL = R.string.K_THUMBNAIL;
    public static final int HIDDEN = R.string.K_HIDDEN;
    public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
    public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
    public static final int LOCKED_PHOTO_ALPHA = 245; // 245 is about 96% opacity
    
    /**
     * These keys are left out of each parsed photo row.
     */
    private List<String> omittedKeys = Arrays.asList(
            "type",
            "category_id",
            "allowSave",
            "width",
            "height",
            "cropped",
            "iap_id");

    /**
     * Fetches the data synchronously; a network error, parse error or non-dictionary root
     * (ClassCastException) propagates and no model is built.
     */
    public PhotosModel(String baseUrl) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(baseUrl);
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        parseSimpleList(rootDict, "photos", omittedKeys);
    }

}
