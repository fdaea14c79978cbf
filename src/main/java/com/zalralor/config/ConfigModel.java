package com.zalralor.config;

import com.zalralor.exceptions.AppInitException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Config model parsed from the remote app plist.
 *
 */
public class ConfigModel extends AbstractDataRowModel {

	/**
	 * Instances are written to and read back from "dynamic_config"; changing fields breaks reading
	 * older saved files unless this id is managed.
	 */
	private static final long serialVersionUID = 1L;

	/** This class identifier */
	public static final String TAG = ConfigModel.class.getName();

	/** keys of the remote 'App' data plist that are left out of the parsed data */
	private final List<String> omittedKeys = Arrays.asList("useDynamicTabs", "guid", "CFBundleDisplayName", "kBandID", "useDynamicTheme", "applink", "useiAds", "kHasTopSpin", "force_birthday", "kMoreTableSeparatorColor", "kDarkBackgroundColor", "kHighlightColor", "kConfigurationBundleHash", "kIAPurchase");

	/** Enabled social services */
	private List<String> socialServices;
	
	/**
	 * Raw "kSocialEnabled" string from the plist; null when the key is absent.
	 */
	private String socialEnabled;
	
	/**
	 * Create config model.
	 * @param url The url to the {@code Config data} 
	 * @throws AppInitException On error parsing data Info plist
	 */
	ConfigModel(String url) throws AppInitException {

		// Any failure, including a null body after the retry or a root that is not a dictionary,
		// becomes AppInitException.
		try {
			HttpClient client = HttpClient.get();
			byte[] binaryData = client.getBinary(url);
			// Retry once if the first fetch returned nothing
			if (binaryData == null) {
				binaryData = client.getBinary(url);
			}
			// Logs the full URL, which includes the device ids, at error level on every fetch.
			L.e("config_url", url);
			NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);

			// get initial params and display data.
			dataRows.add(NSUtils.parseDictComplete(rootDict, omittedKeys));
			socialEnabled = NSUtils.parseString(rootDict, "kSocialEnabled");
			socialServices = NSUtils.parseStringList(rootDict, "socialServices");
			
		} catch (Exception e) {
 			L.e(TAG, "Exception parsing ConfigModel", e);
			throw new AppInitException("error parsing remote infoplist (Url): " + url);
		}
	}

	/**
	 * Never returns null; a missing key gives a new empty list each call.
	 */
	public List<String> getSocialServices() {
		return socialServices == null ? new ArrayList<String>() : socialServices;
	}

	public String getSocialEnabled() {
		return socialEnabled;
	}	
	
	/**
	 * Matches the exact lowercase name "foursquare"; false when the list is absent.
	 */
	public boolean isFoursquareEnabled(){
		return socialServices == null ? false : socialServices.contains("foursquare");
	}
	
}
