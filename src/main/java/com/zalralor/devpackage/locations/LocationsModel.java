/*
 * Downloads a property list from the given URL, parses it with the dd-plist library and builds
 * DataRow entries from its "locations" list for the locations screens. All of the work happens in
 * the constructor, which waits on the HTTP call. Any network or parse failure, or a root that is
 * not a dictionary, is thrown from the constructor.
 */
package com.zalralor.devpackage.locations;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class LocationsModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    public static final String TAG = LocationsModel.class.getName();

    /**
     * Each key below holds a string resource id, which is used to read a field from a DataRow
     * through getValue.
     */
    public static final int LOCATIONS = R.string.K_LOCATIONS;
    public static final int ID = R.string.K_ID;

    public static final int IMGURL = R.string.K_IMGURL;
    public static final int URL = R.string.K_MUSIC_URL;
    public static final int ICON_IMGURL = R.string.K_ICON_IMGURL;


    public static final int NAME = R.string.K_NAME;
    public static final int DESCRIPTION = R.string.K_DESCRIPTION;
    public static final int LAT = R.string.K_LAT;
    public static final int LON = R.string.K_LON;
    public static final int ADDRESS = R.string.K_ADDRESS;
    public static final int CITY = R.string.K_CITY;
    public static final int POSTAL_CODE = R.string.K_POSTAL_CODE;
    public static final int COUNTRY = R.string.K_COUNTRY;
    public static final int CATEGORY_ID = R.string.K_CATEGORY_ID;
    public static final int PHONE = R.string.K_PHONE;
    public static final int STATE = R.string.K_STATE;
    public static final int STORE_HOURS = R.string.K_STORE_HOURS;
    public static final int OPENTABLE = R.string.K_OPENTABLE;
    public static final int PIN_COLOR = R.string.K_PIN_COLOR;


    /**
     * Field names passed to parseSimpleList together with the "locations" list. Arrays.asList
     * makes this list fixed-size.
     */
    private List<String> omittedKeys = Arrays.asList(
            "entity_id", "created"
    );

    public LocationsModel(String url) throws Exception {
        HttpClient httpClient = HttpClient.get();
        byte[] bytes = httpClient.getBinary(url);
        // The cast throws ClassCastException if the top-level plist object is not a dictionary.
        NSDictionary root = (NSDictionary) PropertyListParser.parse(bytes);
        parseSimpleList(root, "locations", omittedKeys);
    }

    @Override
    public List<DataRow> getData() {
        // Returns the inherited row list itself rather than a copy, so callers share it.
        return dataRows;
    }

}
