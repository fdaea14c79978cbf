package com.zalralor.devpackage.geofencing;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import net.manageapps.app_95125.R;

/**
 * The fences of the root "geofences" list (geofencing_url). Each dict holds id, lat, lon,
 * radius (metres), message and url; a fence without a centre is skipped.
 */
public class GeoFencingModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<GeoFence> geoFences = new ArrayList<>();

	/**
	 * Throws if the download fails, the root is not a dictionary, or a number is malformed.
	 */
	public GeoFencingModel(String url) throws Exception {
		byte[] binaryData = HttpClient.get().getBinary(url);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		for (DataRow row : NSUtils.parseList(rootDict, "geofences", Collections.<String>emptyList())) {
			String lat = row.getValue(R.string.K_LAT);
			String lon = row.getValue(R.string.K_LON);
			// A centre needs both coordinates. A row with either one empty is skipped.
			if (Utils.isEmpty(lat) || Utils.isEmpty(lon))
				continue;
			// A missing radius becomes 0, so the fence holds only its exact centre.
			String radius = row.getValue("radius");
			geoFences.add(new GeoFence(
					row.getValue(R.string.K_ID),
					Double.parseDouble(lat),
					Double.parseDouble(lon),
					Utils.isEmpty(radius) ? 0 : Float.parseFloat(radius),
					row.getValue(R.string.K_MESSAGE),
					row.getValue(R.string.K_URL)));
		}
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<GeoFence> getGeoFences() {
		return geoFences;
	}
}
