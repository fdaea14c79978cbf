/*
 * Parses property-list bytes already in memory, without downloading them, into DataRow entries
 * from the root dictionary's "apps" array via the inherited parseSimpleList, skipping
 * "gloss_effect". The constants name the string resource keys each app row is read by, as
 * MoroConnectGalleryActivity does for the name, id, tier and images.
 */
package com.zalralor.devpackage.moroconnect;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class MoroConnectModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	static final String TAG = MoroConnectModel.class.getName();
	
	public static final int LOADER_IMG = R.string.K_LOADER_IMG;
	public static final int NAME = R.string.K_NAME;
	public static final int ID = R.string.K_ID;
	public static final int TIER = R.string.K_TIER;
	public static final int ICON_IMG = R.string.K_ICON_IMG;
	
	private List<String> omittedKeys = Arrays.asList(new String[] { "gloss_effect" });
	
	/**
	 * Parses the "apps" list of the given property-list bytes.
	 * 
	 * @param streamResults raw property-list data
	 * @throws Exception
	 */
	public MoroConnectModel(byte[] streamResults) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(streamResults);
		this.parseSimpleList(rootDict, "apps", omittedKeys);
	}
	
}
