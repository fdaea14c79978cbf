/*
 * Parses a property-list reply into venue rows with parseSimpleList, reading the venues entry and
 * skipping address and contact fields. The constants hold the resource keys that other classes use
 * to read fields from each row.
 */
package com.zalralor.devpackage.locations;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class VenuesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = VenuesModel.class.getName();
	public static final int ID = R.string.K_ID;
    public static final int IMAGE = R.string.K_IMAGE;
    public static final int NAME = R.string.K_NAME;
    public static final int LAT = R.string.K_GEOLAT;
    public static final int LON = R.string.K_GEOLONG;
    private List<String> omittedKeys = Arrays.asList( "address", "city", "state", "zip", "phone");

    public VenuesModel(byte[] buf) throws Exception {
		// The root must be a dictionary or the cast throws, and any parse error leaves through the
		// constructor's throws clause.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(buf);
		parseSimpleList(rootDict, "venues", omittedKeys);
	}
}
