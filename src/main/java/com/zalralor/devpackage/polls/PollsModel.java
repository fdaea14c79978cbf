/*
 * Fetches a property list over HTTP in the constructor, parses its "polls" entry into data rows,
 * and offers two views of them. buildGroupedData regroups the base grouping so that the groups
 * keyed "0" and "1" become localized "active" and "previous" sections, in that order. getHeaders
 * selects the rows that have a header image with a URLs child. The constructor propagates any
 * network or parse exception, and the cast fails if the root of the list is not a dictionary.
 */
package com.zalralor.devpackage.polls;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class PollsModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = PollsModel.class.getName();
	
	static final int ANSWERS = R.string.K_ANSWERS;
	static final int BODY = R.string.K_BODY;
	static final int COMPLETE_POINTS = R.string.K_COMPLETE_POINTS;
	static final int HEADER = R.string.K_HEADER_IMAGE;
	static final int ID = R.string.K_ID;
	static final int ONE_X = R.string.K_ONE_X;
	static final int PAST = R.string.K_PAST;
	static final int QUESTIONS = R.string.K_QUESTIONS;
	static final int RESULTS_PERCENTAGE = R.string.K_RESULTS_PERCENTAGE;
	static final int SHARE_POINTS = R.string.K_SHARE_POINTS;
	static final int TITLE = R.string.K_TITLE;
	static final int TYPE = R.string.K_TYPE;
	static final int URLS = R.string.K_URLS;
	
	static final String QUESTION_TYPE_MULTIPLE = "multiple";
	static final String QUESTION_TYPE_SINGLE = "single";
	static final String QUESTION_TYPE_FREE = "free";
	
	/**
	 * Keys passed to parseSimpleList alongside the "polls" entry.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] { "entity_id", "sequence", "created" });
	
	/**
	 * Values of the grouping attribute that select the active group and the past group.
	 */
	public static final String ACTIVE_POLLS_KEY = "0";
	public static final String PREVIOUS_POLLS_KEY = "1";
	
	
	public PollsModel(final String url) throws Exception {
		final HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		final NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "polls", omittedKeys);
	}
	
	
	@Override
	public LinkedHashMap<String, List<DataRow>> buildGroupedData(final int groupByAttr) {
		final LinkedHashMap<String, List<DataRow>> result = new LinkedHashMap<>();
		final LinkedHashMap<String, List<DataRow>> allItems = super.buildGroupedData(groupByAttr);
		// Groups under any other key are dropped. When the base grouping returns null or neither
		// key is present, the result is an empty map.
		if (allItems != null) {
			if (allItems.containsKey(ACTIVE_POLLS_KEY)) {
				List<DataRow> active_polls = allItems.get(ACTIVE_POLLS_KEY);
				result.put(App.get().getString(R.string.active_polls), active_polls);
			}

			if (allItems.containsKey(PREVIOUS_POLLS_KEY)) {
				List<DataRow> previous_polls = allItems.get(PREVIOUS_POLLS_KEY);
				result.put(App.get().getString(R.string.previous_polls), previous_polls);
			}
		}

		return result;
	}

	
	List<DataRow> getHeaders() {
		final List<DataRow> result = new ArrayList<DataRow>();
		// Applies the same header-image and URLs check as the activity's getHeaderImage. The
		// K_ONE_X value itself is not checked, so a selected row can still yield an empty URL.
		for (final DataRow item : dataRows) {
			final DataRow header = item.getChild(R.string.K_HEADER_IMAGE);
			if (header != null) {
				final DataRow urls = header.getChild(R.string.K_URLS);
				if (urls != null) {
					result.add(item);
				}
			}
		}
		return result;
	}
	
}
