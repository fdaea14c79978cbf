/*
 * Downloads a binary property list from a URL and turns its "videos" entry into DataRows, skipping
 * four keys. It also provides three comparators that order those rows, each putting the largest
 * value first. The constructor fetches the bytes with a blocking HttpClient call and parses them
 * before handing them to parseSimpleList. The int constants map field names to the string-resource
 * keys used to read row values. The SORT_ values match the sort types the list fragment switches
 * on.
 */
package com.zalralor.devpackage.videos;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideosModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    public static final String TAG = VideosModel.class.getName();
	
	public static final int ID = R.string.K_ID;
	public static final int BUY_URL = R.string.K_BUY_URL;
	public static final int CREATED = R.string.K_CREATED;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int GOOGLE_URL = R.string.K_GOOGLE_URL;
	public static final int GUID = R.string.K_GUID;
	public static final int PLAYS = R.string.K_PLAYS;
	public static final int LIKES = R.string.K_LIKES;
	public static final int SORT_POS = R.string.K_SORT_POS;
	public static final int TITLE = R.string.K_TITLE;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int URL = R.string.URL;
	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	
	public static final int SORT_FEATURED = 0;
	public static final int SORT_RECENT = 1;
	public static final int SORT_POPULAR = 2;

	
	/**
	 * These keys are dropped from every parsed row.
	 */
	private List<String> omittedKeys = Arrays.asList("band_id", "archive", "category_id", "type");
	
    /**
     * Network errors, parse errors, and a ClassCastException when the plist root is not a
     * dictionary all propagate out of the constructor.
     */
    public VideosModel(String url) throws Exception {
    			
    	HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
    	
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "videos", omittedKeys);
	}

	public List<DataRow> getVideos() {
		// This returns the model's own list rather than a copy, so sorting it would reorder the
		// model's rows.
		return dataRows;
	}


	public static class RecentComparator implements Comparator<DataRow> {

        @Override
		public int compare(DataRow row1, DataRow row2) {
			// Comparing row2 against row1 sorts the newest created date first.
			return getCreatedDate(row2).compareTo(getCreatedDate(row1));
		}

		private Date getCreatedDate(DataRow r) {
			return DateUtil.getDateFromDateStr(r.getValue(CREATED));
		}

	}

	public static class FeaturedComparator implements Comparator<DataRow> {

        @Override
		public int compare(DataRow row1, DataRow row2) {
			// Descending by subtraction: for positions 5 and 3, compare gives 3 - 5 = -2, so the
			// row at 5 comes first; negative positions are clamped to 0 and tie with 0, and
			// Collections.sort keeps tied rows in their existing order.
			return getPosition(row2) - getPosition(row1);
		}

		private int getPosition(DataRow r) {
			int pos = r.getInt(SORT_POS);
			return (pos < 0) ? 0 : pos;
		}

	}

	public static class PopularComparator implements Comparator<DataRow> {

        @Override
		public int compare(DataRow row1, DataRow row2) {
			// For 120 and 40 plays, compare gives 40 - 120 = -80, so the row with 120 plays comes
			// first; negative counts are treated as 0.
			return getPlays(row2) - getPlays(row1);
		}

		private int getPlays(DataRow r) {
			int plays = r.getInt(PLAYS);
			return (plays < 0) ? 0 : plays;
		}

	}
}
