/*
 * Parses timestamps in the fixed "yyyy-MM-dd HH:mm:ss" pattern, read in the default time zone and
 * locale, and turns them into display text: re-patterned dates, relative "ago" labels, date ranges
 * and clock times. Each method builds its own SimpleDateFormat on every call. Parse failures are
 * logged and usually give an empty string, but getDateFromDateStr falls back to the current time
 * and getEventTime to null. The range methods take the date part from getDateTimeFormatted and the
 * clock part from getFormattedTime, which follows the device's 12/24-hour setting. Localized
 * phrases come from string resources through the App.get() context.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import net.manageapps.app_95125.R;

public class DateUtil {
	
	public static final String TAG = DateUtil.class.getName();
	
	/**
	 * Re-renders a stored timestamp in the caller's pattern. For example, "2013-03-13 19:05:00"
	 * with "MMM dd yyyy" gives "Mar 13 2013" in an English locale. An unparseable input gives "".
	 */
	public static String getDateTimeFormatted(String dateString, String format) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final SimpleDateFormat sdff = new SimpleDateFormat(format, Locale.getDefault());
		String s = "";
		try {
			Date date = sdf.parse(dateString);
			s = sdff.format(date);
		} catch (ParseException e) {
			L.e(TAG, "", e);
		}
		return s;
	}
	
	/**
	 * With the default pattern, "2013-03-13 19:05:00" becomes "March 13, 2013" in an English
	 * locale.
	 */
	public static String getFormattedDate( String dateStr ) {
		return getFormattedDate( dateStr, "MMMM dd, yyyy" );
	}
	
	/**
	 * Despite its name, previousFormat is the output pattern; the input pattern stays fixed.
	 * Returns "" when parsing fails.
	 */
	public static String getFormattedDate(final String dateStr, final String previousFormat) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String s = "";
		try {
			final Date dbDate = sdf.parse(dateStr);
			final DateFormat formatter = new SimpleDateFormat(previousFormat);
			s = formatter.format(dbDate);
		} catch (ParseException e) {
			L.e("error", e.getMessage(), e);
		}
		return s;
	}
	
	/**
	 * An unparseable string yields the current time, so callers cannot tell a parse failure from
	 * "now".
	 */
	public static Date getDateFromDateStr(String dateStr) {	
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			date = new Date();
		}
		return date;
	}
	
	/**
	 * Shifts the instant by the gap between timeZone's offset and the device zone's offset, both
	 * taken at that instant. Fields read in the device zone then show timeZone's wall clock. For
	 * example, with the device on UTC and timeZone at -8h, adjustedTime is t minus 8 hours.
	 */
	public static Calendar convertCalendar(Calendar calendar, TimeZone timeZone) {                
        TimeZone userTimeZone = TimeZone.getDefault();
        long timeInMilis = calendar.getTimeInMillis();
        int offset = timeZone.getOffset(timeInMilis);
        int userOffset = userTimeZone.getOffset(timeInMilis);
        long adjustedTime = timeInMilis+(offset-userOffset);
        
        Calendar ret = new GregorianCalendar(userTimeZone);
        ret.setTimeInMillis(adjustedTime);
        ret.getTime();
        return ret;
    }

	/**
	 * The parsed string is read in the device zone but compared with the current time converted to
	 * Los Angeles wall-clock time. The stored value is therefore handled as Pacific local time.
	 * Empty input or a parse failure gives "".
	 */
	public static String getTimeElapsed(String dateStr) {
		String s;
		if( Utils.isEmpty( dateStr ) ) {
			s = "";
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date dbDate = sdf.parse(dateStr);
				Calendar dbCal = Calendar.getInstance();
				dbCal.setTime(dbDate);
				
				Calendar nowLocalCal = Calendar.getInstance();
				nowLocalCal.setTime(new Date());
				Calendar nowPacificCal = convertCalendar(nowLocalCal, TimeZone.getTimeZone("America/Los_Angeles"));
				
				long diffInSeconds = (nowPacificCal.getTimeInMillis() - dbCal.getTimeInMillis()) / 1000;
				
				// Each line divides the remainder by the next unit and reassigns diffInSeconds. A
				// month counts as 30 days and a year as 12 months. For example, 90061 s gives sec
				// 1, min 1 (1501 % 60), hrs 1 (25 % 24) and days 1.
				long sec = (diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds);
				long min = (diffInSeconds = (diffInSeconds / 60)) >= 60 ? diffInSeconds % 60 : diffInSeconds;
				long hrs = (diffInSeconds = (diffInSeconds / 60)) >= 24 ? diffInSeconds % 24 : diffInSeconds;
				long days = (diffInSeconds = (diffInSeconds / 24)) >= 30 ? diffInSeconds % 30 : diffInSeconds;
				long months = (diffInSeconds = (diffInSeconds / 30)) >= 12 ? diffInSeconds % 12 : diffInSeconds;
				long years = (diffInSeconds = (diffInSeconds / 12));
				
				// Rounds a unit up when the next-smaller part passes half. Rounding only applies
				// when that unit is nonzero, and minutes round before hours. For example, 1 min 45
				// s shows as 2 minutes, while 59 min 40 s becomes 60 minutes because hrs stays 0.
				if (min != 0 && sec > 30) min++;
				if (hrs != 0 && min > 30) hrs++;
				if (days != 0 && hrs >= 12) days++;
				
				// Rounding runs first, so 7 days 12 hours counts as 8 days and gets the
				// medium-style absolute date instead of a relative label.
				if (years <= 0 && months <= 0 && days <= 7) {
					StringBuffer sb = new StringBuffer();

					Context ctx = App.get();

					// Only the largest nonzero unit is shown, and the singular resource is used
					// when the value is exactly 1.
					if (days > 0) {
						if (days == 1) {
							sb.append(ctx.getString(R.string.n_day_ago, days + ""));
						} else {
							sb.append(ctx.getString(R.string.n_days_ago, days + ""));
						}
					} else if (hrs > 0) {
						if (hrs == 1) {
							sb.append(ctx.getString(R.string.n_hour_ago, hrs + ""));
						} else {
							sb.append(ctx.getString(R.string.n_hours_ago, hrs + ""));
						}

					} else if (min > 0) {
						if (min == 1) {
							sb.append(ctx.getString(R.string.n_minute_ago, min + ""));
						} else {
							sb.append(ctx.getString(R.string.n_minutes_ago, min + ""));
						}
					} else {
						// A zero or negative difference, as with a timestamp later than now, also
						// lands here and shows the singular "1 second" text.
						if (sec <= 1) {
							sb.append(ctx.getString(R.string.n_second_ago, "1"));
						} else {
							sb.append(ctx.getString(R.string.n_seconds_ago, sec + ""));
						}
					}
					s = sb.toString();
				} else {
					s = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(dbDate);
				}
			} catch (ParseException e) {
				L.e(TAG, "", e);
				s = "";
			}
		}
		return s;
	}
	
	/**
	 * The argument is epoch milliseconds; null or 0 counts as never expiring. The method is true
	 * only when now is strictly after the expiry.
	 */
	public static boolean hasExpired( Long expTimestamp ) {
		boolean after;
		if( expTimestamp == null || expTimestamp == 0 ) {
			after = false;
		} else {
			Date now = new Date();
			Date expDate = new Date( expTimestamp );
			after = now.after( expDate );
		}
		return after;
	}
	
	/**
	 * Returns epoch milliseconds. Empty input, any string containing the zero date "0000-00-00",
	 * or a parse failure gives null.
	 */
	public static Long getEventTime( String dateStr ) {
		Long eventTime = null;
		try {
			if(!Utils.isEmpty(dateStr) && dateStr.indexOf("0000-00-00")<=-1){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date = sdf.parse(dateStr);
				eventTime = date.getTime();
			}
		} catch (ParseException e) {
			L.e(TAG, "", e);
		}
		return eventTime ;
	}
	
	/**
	 * Builds styled text with the start date upper-cased and bold; eventTimeZone is not read.
	 * Same-day ranges give "DATE start to end", or a single time when both format alike. Multi-day
	 * ranges give two lines starting with the localized from/to words. A missing or zero end date
	 * gives "DATE time". An empty or zero start date gives "".
	 */
	public static CharSequence getDateRange(String startDateStr, String endDateStr, String eventTimeZone ) {
		if( !TextUtils.isEmpty( startDateStr ) && !startDateStr.contains("0000-00-00") ) { 		
			final String formattedStart = getDateTimeFormatted( startDateStr, "MMM dd yyyy" ).toUpperCase();
			final SpannableString formattedBoldStart = new SpannableString( formattedStart );
			formattedBoldStart.setSpan( new StyleSpan( Typeface.BOLD ), 0, formattedBoldStart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
	
			if( !TextUtils.isEmpty( endDateStr ) && !endDateStr.contains("0000-00-00") ) { 
				final Context ctx = App.get();
				final String from = ctx.getString( R.string.from );
				final String to = ctx.getString( R.string.to );
				
				try {
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					
					final Date startDate = sdf.parse( startDateStr );
					final Calendar startDateCal = Calendar.getInstance();
					startDateCal.setTime(startDate);
					int sd = startDateCal.get(Calendar.DATE);
					int sMonth = startDateCal.get(Calendar.MONTH);
					int sYear = startDateCal.get(Calendar.YEAR);
	
					final Date endDate = sdf.parse(endDateStr);
					final Calendar endDateCal = Calendar.getInstance();
					endDateCal.setTime( endDate );
					int ed = endDateCal.get(Calendar.DATE);
					int eMonth = endDateCal.get(Calendar.MONTH);
					int eYear = endDateCal.get(Calendar.YEAR);
					
					// Matching year, month and day in the default zone marks a single-day event,
					// whatever the times are.
					if( sYear == eYear && sMonth == eMonth && sd == ed ) {
						// only one day event
						final String startTime = getFormattedTime( startDateStr );
						final String endTime = getFormattedTime( endDateStr );
						// The comparison is on formatted text, so two times in the same minute
						// (for example both "7:00 PM") collapse to one.
						if( !startTime.equals(endTime) ) {
							return SpannableStringBuilder.valueOf( formattedBoldStart ).append(" ").append( startTime ).append(" ").append(to).append(" ").append( endTime );
						} else {
							return SpannableStringBuilder.valueOf( formattedBoldStart ).append(" ").append( startTime );
						}
					} else { 
						// multi day event
						// e.g. from MARCH 13 2013 12pm to MARCH 14 2013 12 am
						String formattedEnd = getDateTimeFormatted( endDateStr, "MMM dd yyyy" ).toUpperCase(); 
						SpannableString formattedBoldEnd = new SpannableString( formattedEnd );
						formattedBoldEnd.setSpan( new StyleSpan( Typeface.BOLD ), 0, formattedBoldEnd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						
						return new SpannableStringBuilder()
						.append(from)
						.append(" ")
						.append( formattedBoldStart )
						.append(" ")
						.append( getFormattedTime(startDateStr) )
						.append("\n")
						.append(to)
						.append(" ")
						.append( formattedBoldEnd )
						.append(" ")
						.append( getFormattedTime(endDateStr) );
					}
				} catch (Exception e) {
					// After logging, execution falls through to the final return, so a parse error
					// in the range branch yields "" even though the start date was valid.
					L.e(TAG, "", e);
				}
			} else {
				return SpannableStringBuilder.valueOf( formattedBoldStart ).append(" ").append( getFormattedTime(startDateStr) );
			}
		}
		return "";
	}
	
	/**
	 * Plain-text counterpart of getDateRange. It has no bold, no upper-casing and a "-" in place
	 * of the localized from/to words, and it stays on one line. eventTimeZone is again not read,
	 * and a failure in the range branch also ends in "".
	 */
	public static CharSequence getDateRangeList(String startDateStr, String endDateStr, String eventTimeZone ) {
		if( !TextUtils.isEmpty( startDateStr ) && !startDateStr.contains("0000-00-00") ) { 		
			final StringBuilder formattedStart = new StringBuilder( getDateTimeFormatted( startDateStr, "MMM dd yyyy" ) );
	
			if( !TextUtils.isEmpty( endDateStr ) && !endDateStr.contains("0000-00-00") ) { 
				final Context ctx = App.get();
				
				try {
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					
					final Date startDate = sdf.parse( startDateStr );
					final Calendar startDateCal = Calendar.getInstance();
					startDateCal.setTime(startDate);
					int sd = startDateCal.get(Calendar.DATE);
					int sMonth = startDateCal.get(Calendar.MONTH);
					int sYear = startDateCal.get(Calendar.YEAR);

					final Date endDate = sdf.parse(endDateStr);
					final Calendar endDateCal = Calendar.getInstance();
					endDateCal.setTime( endDate );
					int ed = endDateCal.get(Calendar.DATE);
					int eMonth = endDateCal.get(Calendar.MONTH);
					int eYear = endDateCal.get(Calendar.YEAR);
					
					if( sYear == eYear && sMonth == eMonth && sd == ed ) {
						// only one day event
						final String startTime = getFormattedTime( startDateStr );
						final String endTime = getFormattedTime( endDateStr );
						if( !startTime.equals(endTime) ) {
							return formattedStart.append(" ").append( startTime ).append(" ").append("-").append(" ").append( endTime );
						} else {
							return formattedStart.append(" ").append( startTime );
						}
					} else { 
						// multi day event
						// e.g. March 13 2014 7:00PM - March 14 2014 7:00PM
						String formattedEnd = getDateTimeFormatted( endDateStr, "MMM dd yyyy" ); 
						return formattedStart.append(" ")
						.append( getFormattedTime(startDateStr) )
						.append(" ")
						.append( "-" )
						.append(" ")
						.append( formattedEnd )
						.append(" ")
						.append( getFormattedTime(endDateStr) );
					}
				} catch (Exception e) {
					L.e(TAG, "", e);
				}
			} else {
				return formattedStart.append(" ").append( getFormattedTime(startDateStr) );
			}
		}
		return "";
	}
	
	/**
	 * Uses the device's 24-hour preference from App.get(). Both helpers return "" when the string
	 * cannot be parsed.
	 */
	public static String getFormattedTime(final String dateStr) {
		String s = "";
		boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(App.get());
		if(is24HourFormat){
			s = getMilitaryTime(dateStr);
		}else{
			s = getStandardTime(dateStr);
		}
		return s;
	}
	
	/**
	 * Assembles "h:mm AM/PM" by hand: the hour is unpadded and the minutes are padded. For
	 * example, 00:05 gives "12:05 AM" and 13:07 gives "1:07 PM". The AM/PM markers are fixed
	 * English literals.
	 */
	private static String getStandardTime(String dateStr) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = sdf.parse(dateStr);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			// Calendar.HOUR yields 0 for 12 o'clock, shown as 12 below
			int hourInt = cal.get(Calendar.HOUR);
			int minuteInt = cal.get(Calendar.MINUTE);
			int amPmInt = cal.get(Calendar.AM_PM);
			
			String hour = hourInt + "";
			if( hour.contentEquals( "0" ) ) {
				hour = "12";
			}
			
			String minute;
			if( minuteInt < 10 ) {
				minute = "0" + minuteInt;
			} else {
				minute = minuteInt + "";
			}
			
			// Calendar.AM equals 0, so any other value is PM.
			String amPm = ( amPmInt == 0 ) ? "AM" : "PM";
			
			s = Strings.build( hour, ":", minute, " ", amPm );
		} catch (ParseException e) {
			L.e(TAG, "", e);
		}
		return s;
	}
	
	/**
	 * Zero-pads both fields, so 07:05 stays "07:05" and 19:30 gives "19:30".
	 */
	private static String getMilitaryTime(String dateStr) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			final Date date = sdf.parse(dateStr);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			int hourOfDayInt = cal.get(Calendar.HOUR_OF_DAY);
			int minuteInt = cal.get(Calendar.MINUTE);

			// in 24 hour time, 12 midnight becomes 00:00
			String hourOfDay;
			if( hourOfDayInt < 10 ) {
				hourOfDay = "0" + hourOfDayInt;
			} else {
				hourOfDay = hourOfDayInt + "";
			}
			
			String minute;
			if( minuteInt < 10 ) {
				minute = "0" + minuteInt;
			} else {
				minute = minuteInt + "";
			}
			
			s = hourOfDay + ":" + minute;
		} catch (ParseException e) {
			L.e(TAG, "", e);
		}
		return s;
	}
}
