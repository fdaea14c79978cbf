/*
 * Downloads a binary property list, converts it into a DataRow while passing the omitted keys to
 * the parser, and adds the "children" rows of its "extras" child to the model's data rows.
 */
package com.zalralor.devpackage.items;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class BookBuyUrlsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = BookBuyUrlsModel.class.getName();

	public static final int URL   = R.string.K_MUSIC_URL;
	public static final int TITLE = R.string.K_TITLE;

	private DataRow dataRow;

	private List<String> omittedKeys = Arrays.asList(new String[]{
			
			"entity_id",
			"parent_id",
			"bg_img",
			"header_img",
			"body",
			"created",
			"modified",
			"hidden",
			"extras_section_id",
			"sortorder"
	});

	public BookBuyUrlsModel(String serviceLink) throws Exception {

		HttpClient httpclient = HttpClient.get();

		byte[] bytes = httpclient.getBinary(serviceLink);
		// The cast requires the plist root to be a dictionary; any other root type makes the
		// constructor throw.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(bytes);

		dataRow = NSUtils.parseDictComplete(rootDict, omittedKeys);

		// Without an "extras" child, this response adds nothing to dataRows.
		if(dataRow.hasChild("extras")){
			DataRow cpDataRow = dataRow.getChild("extras");
			if(cpDataRow != null)
				dataRows.addAll(cpDataRow.getChildren("children"));
		}
	}

}
