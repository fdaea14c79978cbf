/*
 * Downloads a property-list document from a URL, turns its "shows" list into data rows, and splits
 * those rows into past and upcoming lists by each row's "past" value. Callers read one list with
 * getToursByType and check for content with hasPastShows and hasFutureShows. Any list can be
 * regrouped with buildGroupedData, which chunks rows by one attribute into DayEvents.
 */
package com.zalralor.devpackage.events;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class EventModel extends AbstractDataRowModel {

	public static final String TAG = EventModel.class.getName();
	private static final long serialVersionUID = 1L;

	public static final int TOUR_TYPE_PAST = 0;
	public static final int TOUR_TYPE_UPCOMING = 1;
    public static final int TOUR_TYPE_MY_EVENTS = 2;

    public static final int WHEN = R.string.K_WHEN;
    public static final int LONGDATE = R.string.K_LONGDATE;
	public static final int VENUE = R.string.K_VENUE;
	public static final int CITY = R.string.K_CITY;
	public static final int STATE = R.string.K_STATE;
	public static final int TITLE = R.string.K_TITLE;
	public static final int TIMESTAMP = R.string.K_TIMESTAMP;
	public static final int TIMEZONE = R.string.K_TIMEZONE;
	public static final int BODY = R.string.K_BODY;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int GUID = R.string.K_GUID;


	private List<DataRow> past;
	private List<DataRow> upcoming;
	
	/**
	 * Key names handed to parseSimpleList along with the "shows" list.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[]{"id", "band_id", "type", "total_comments", "link",
	                                               													 			"going", "show_photos", "country", "photocard_category_id", "showtime"});
	
	// Construct the tours data model
	public EventModel(String url) throws Exception {
		// The root of the downloaded plist must be a dictionary, or the cast throws
		// ClassCastException; parseTours runs last because it splits the inherited dataRows.
		HttpClient client = HttpClient.get();
		byte[] bytes = client.getBinary(url);
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse( bytes );
		parseSimpleList(rootDict, "shows", omittedKeys);
		parseTours();
	}

	/**
	 * Any type other than TOUR_TYPE_PAST, including TOUR_TYPE_MY_EVENTS, returns the upcoming
	 * list; either list is null when no row fell into it.
	 */
	public List<DataRow> getToursByType(int type) {
		return type == TOUR_TYPE_PAST? past : upcoming;
	}

	
	private void parseTours() {
		for (DataRow row : dataRows) {
			if (Utils.isTrue(row.getValue("past"))) {
				if (past == null) {
					past = new ArrayList<>();
				}
				past.add(row);
			} else {
				if (upcoming == null) {
					upcoming = new ArrayList<>();
				}
				upcoming.add(row);
			}
        }
	}

	/**
	 * Groups rows by their groupByAttr value in first-seen order, then wraps each group in a
	 * DayEvents with the running total of rows so far; for keys A, A, B the result is DayEvents(2,
	 * [A, A]) then DayEvents(3, [B]).
	 */
	public List buildGroupedData(int groupByAttr, List<DataRow> rows){
		LinkedHashMap<String,List<DataRow>> result = new LinkedHashMap<>();
		for(DataRow row: rows){
			String type = row.getValue(groupByAttr);
			List<DataRow> list = result.get(type);
			if(list==null){
				list = new ArrayList<>();
				result.put(type,list);
			}
			list.add(row);
		}

		List<DayEvents> dayEventsList = new ArrayList<>();
		int maxCount = 0;
		for(String key: result.keySet()){
			maxCount+=result.get(key).size();
			dayEventsList.add(new DayEvents(maxCount,result.get(key)));
		}
		return dayEventsList;
	}

	public static String getShowtime(DataRow row) {
		return DateUtil.getFormattedTime(row.getValue(R.string.K_TIMESTAMP));
	}

	public boolean hasPastShows() {
		return !Utils.isEmpty(past);
	}

	public boolean hasFutureShows() {
		return !Utils.isEmpty(upcoming);
	}
}
