/*
 * Loads an album list synchronously in its constructor. It downloads the bytes at url, parses them
 * as a property list whose root must be a dictionary, and passes the "albums" entry to
 * parseSimpleList, skipping omittedKeys. Any download, parse or cast failure leaves the
 * constructor as an exception.
 */
package com.zalralor.devpackage.music;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

/**
 * <b>File:</b> DiscographyModel.java <br>
 * <b>Project:</b> devpackage <br>
 *
 * Discography list model (simple list).
 *
 */
@SuppressWarnings("javadoc")
public class DiscographyModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = DiscographyModel.class.getName();

	/**
	 * Aliases of resource keys, so callers can name row fields through this model.
	 */
	public static final int TITLE = R.string.K_TITLE,
			RECORD_LABEL = R.string.K_RECORD_LABEL,
			RELEASE_YEAR = R.string.K_RELEASE_YEAR,
			GUID = R.string.K_GUID,
			THUMBNAIL = R.string.K_THUMBNAIL,
			CFIMAGE = R.string.K_CFIMAGE,
			SEVEN_DIGITAL_URL = R.string.K_SEVEN_DIGITAL_URL,
			DESCRIPTION = R.string.K_DESCRIPTION;

	private String url;
	/**
	 * Keys that parseSimpleList leaves out of each parsed row.
	 */
	private List<String> omittedKeys = Arrays.asList("band_id", "id", "created", "url", "url_linkshare", "thumbnail_img", "width", "height");

	public DiscographyModel(String url) throws Exception {
		super();
		this.url = url;
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "albums", omittedKeys);
	}
}
