package com.rennetec.library;

import java.io.Serializable;
import java.util.Calendar;

/**
 * When an event may be offered: a date range (0 leaves a side open), the days of the week (bit
 * 1 &lt;&lt; Calendar.DAY_OF_WEEK, 0 for every day) and a daily window in minutes after midnight (equal
 * bounds for all day).
 */
public class Schedule implements Serializable {
	/**
	 * Bounds are inclusive: a time equal to startDate or endDate still passes.
	 */
	private final long startDate;
	private final long endDate;
	private final int days;
	private final int startMinute;
	private final int endMinute;

	Schedule(long startDate, long endDate, int days, int startMinute, int endMinute) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.days = days;
		this.startMinute = startMinute;
		this.endMinute = endMinute;
	}

	public boolean isActiveAt(long time) {
		if ((startDate > 0 && time < startDate) || (endDate > 0 && time > endDate)) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// e.g. only Sundays and Saturdays: days = (1 << Calendar.SUNDAY) | (1 <<
		// Calendar.SATURDAY) = 2 | 128 = 130.
		if (days != 0 && (days & (1 << calendar.get(Calendar.DAY_OF_WEEK))) == 0) {
			return false;
		}
		if (startMinute == endMinute) {
			return true;
		}
		// Minutes after midnight in the device's default time zone, 0 to 1439; e.g. 14:30 gives
		// 870.
		int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		// a window past midnight, e.g. 22:00 to 02:00, has its end before its start
		return startMinute < endMinute ? minute >= startMinute && minute < endMinute : minute >= startMinute || minute < endMinute;
	}
}
