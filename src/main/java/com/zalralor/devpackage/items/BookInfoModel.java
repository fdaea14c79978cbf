/*
 * Loads one book's details from a plist service into dataRow and adds it to the model's rows. On
 * request, it extracts reviews from the HTML body of the "extras" child.
 */
package com.zalralor.devpackage.items;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookInfoModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public static final String TAG = BookInfoModel.class.getName();

	public static final int BODY  = R.string.K_BODY;
	public static final String REVIEW_SOURCE_KEY  = "REVIEW_SOURCE_KEY";
	public static final String REVIEW_CONTENT_KEY = "REVIEW_CONTENT_KEY";

	private DataRow dataRow;

	private List<String> omittedKeys = Arrays.asList(new String[]{
			
			"entity_id",
			"type_id",
			"created",
			"modified",
			"sortorder",
			"thumbnail_img",
			"width",
			"height",
			"url",
			"likes"
	});

	public BookInfoModel(String serviceLink) throws Exception {

		HttpClient httpclient = HttpClient.get();

		byte[] bytes = httpclient.getBinary(serviceLink);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(bytes);

		dataRow = NSUtils.parseDictComplete(rootDict, omittedKeys);
		dataRows.add(dataRow);
	}

	/**
	 * Each quote block is split at <b> into content and source, which are stored under
	 * REVIEW_CONTENT_KEY and REVIEW_SOURCE_KEY. The method returns an empty list when there is no
	 * extras child or its body is empty. Blocks that do not split into exactly two parts are
	 * skipped.
	 */
	public ArrayList<DataRow> getReviewsList(){
		ArrayList<DataRow> al = new ArrayList<DataRow>();
		String dummyNewLine = "##vvvbbbnnn###&&&";
		if(!dataRow.hasChild("extras"))
			return al;

		DataRow cpDataRow = dataRow.getChild("extras");
		String reviewsBody = cpDataRow.getValue("body");

		if(Utils.isEmpty(reviewsBody))
			return al;

		// The regex dot does not match newlines (MULTILINE only affects ^ and $). Newlines are
		// therefore swapped for a placeholder token so that a block can span lines, and restored
		// after each match.
		reviewsBody = reviewsBody.replaceAll("\n", dummyNewLine);

		
		Pattern p = Pattern.compile("<div id=\"quote\">(.+?)</b></div>", Pattern.MULTILINE);
		Matcher m = p.matcher(reviewsBody);
		DataRow reviewII;
		String[] arr;
		while (m.find()) {
			String review = m.group();
			review = review.replace("<div id=\"quote\">","").replace("&mdash;","").replace("</b></div>","");
			review = review.replaceAll(dummyNewLine, "\n");
			arr = review.split("<b>");
			if(arr.length == 2){
				reviewII = new DataRow(0);
				String content = "";
				// Drops the first and last characters of the content. Example: <div
				// id="quote">"Great read"<b>Times</b></div> is reduced to "Great read"<b>Times,
				// then splits into content Great read and source Times.
				if(arr[0].length() > 1)
					content = arr[0].substring(1,arr[0].length()-1);
				reviewII.addValue(REVIEW_CONTENT_KEY, content.trim());
				reviewII.addValue(REVIEW_SOURCE_KEY, arr[1].trim());
				al.add(reviewII);
			}
		}
		return al;
	}

}
