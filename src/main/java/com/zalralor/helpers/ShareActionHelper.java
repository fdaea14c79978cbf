/*
 * Holds share-type names and builds an ACTION_EDIT intent of the calendar event type that opens a
 * new event prefilled with a title, an optional plain-text description, a location and begin and
 * end times. The times come from DateUtil.getEventTime, and a missing end time is derived from the
 * start.
 */
package com.zalralor.helpers;

import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

/**
 * Helper class for implementing sharing features in app
 */
public class ShareActionHelper {

    public static final String TAG = ShareActionHelper.class.getName();

    public static final String SHARE_TYPE_NEWS = "news";
    public static final String SHARE_TYPE_APP = "app";
    public static final String SHARE_TYPE_MUSIC = "track";
    public static final String SHARE_TYPE_PHOTOS = "photos";
    public static final String SHARE_TYPE_TOUR = "show";
    public static final String SHARE_TYPE_ITEM = "item";
    public static final String SHARE_TYPE_MENU = "menu";
    public static final String SHARE_TYPE_TWITTER = "tweet";
    public static final String SHARE_TYPE_POLL = "poll";
    public static final String SHARE_TYPE_VIDEO = "video";
    public static final String SHARE_TYPE_COMMENT = "comment";
    public static final String SHARE_TYPE_LOCATION = "location";
    public static final String SHARE_TYPE_DISCOGRAPHY = "discography";
    public static final String SHARE_TYPE_PHOTOCARD= "photocard";
    /**
     * Create intent for open calendar application and passing parameters for creating
     * new Event
     * @param subject Title of event
     * @param bodytext body string
     */
    public static Intent createCalendarIntent(String subject, String bodytext, String address, String start, String end) {
        // Stays null if anything in the try block throws, so callers must handle a null intent.
        Intent intent = null;
        try {
            Long startTime = DateUtil.getEventTime(start);
            Long endTime = DateUtil.getEventTime(end);
            // No end time is derived when the start is also missing, and then neither time extra
            // is set; for example, a start of 1,000 ms and no end yields an end of 7,201,000 ms.
            if(endTime == null && startTime != null) {
                // default event length of two hours
                endTime = startTime + 7200000L;
            }
            intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");

            // Add the calendar event details
            intent.putExtra(Events.TITLE, subject);
            if(!Utils.isEmpty(bodytext)) {
                // HTML body text is converted so that the event description holds plain text
                // rather than markup.
                intent.putExtra(Events.DESCRIPTION, Strings.convertToNonHtml(bodytext));
            }
            intent.putExtra(Events.EVENT_LOCATION, address);
            // Each time extra is put only when a value exists, because both times are boxed Longs
            // that may be null.
            if(startTime != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
            }
            if(endTime != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            }
        } catch(Exception e) {
            L.e(TAG,"", e);
        }
        return intent;
    }
}
