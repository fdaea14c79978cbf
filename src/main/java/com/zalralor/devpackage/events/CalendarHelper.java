/*
 * Removes entries from the device calendar through its content provider. delete rebuilds two match
 * keys from an event row. The start time is converted by DateUtil from the timestamp value, and
 * the title is city and state joined by a space. Every calendar row whose start and title both
 * match is deleted.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

public class CalendarHelper {

	public static final String TAG = CalendarHelper.class.getName();
	
	private static final Uri uri = Uri.parse("content://com.android.calendar/events");
	private final ContentResolver cr;
	
	public CalendarHelper(Activity app) {
		cr = app.getContentResolver();
	}
	
	public boolean delete(DataRow event) {
		int result = 0;
		try {
			Long eventTime = DateUtil.getEventTime(event.getValue(R.string.K_TIMESTAMP));
			String venue = Strings.build(event.getValue(R.string.K_CITY), " ", event.getValue(R.string.K_STATE));
			
			// values are bound as selection arguments so quotes in the venue can't break the query
			String where = "dtstart=? and title=?";
			result = cr.delete(uri, where, new String[]{String.valueOf(eventTime), venue});
		}catch(Exception ex) {
			L.e(TAG, "", ex);
		}
		
		// True when at least one row was deleted. Any exception is logged and leaves result at 0,
		// so the method reports false.
		return result > 0;
	}
}
