/*
 * Adds, finds and deletes events in the device calendar through the Calendar content provider,
 * keeping added events in one calendar of its own. Adding first looks that calendar up by name
 * and, if it is absent, inserts it as a sync adapter before reading its id again. The event row is
 * then written with times converted from seconds to milliseconds, followed by a reminder row tied
 * to the new event id. Lookups and deletes scan every event row and match by title, and the lookup
 * also compares start and end times. Callers go through the lazily created shared instance and
 * pass a Context that needs calendar read and write permission.
 */
package com.privotix.unityplugin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.HashMap;

public class CalendarManager {
    private static final String TAG = "CalendarManager";

    private static CalendarManager mInstance = null;

    /**
     * Provider URIs for calendar, event and reminder rows.
     */
    private String CALENDER_URL = "content://com.android.calendar/calendars";
    private String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * The calendar is recognised only by this name, which checkCalendarAccount compares with each
     * row's name column.
     */
    private String CALENDARS_NAME = "mobilelegends";
    private String CALENDARS_ACCOUNT_NAME = "eventcalendar@examplecom";
    private String CALENDARS_ACCOUNT_TYPE = "com.mobile.legends";
    private String CALENDARS_DISPLAY_NAME = "MobileLegends";

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CalendarManager getInstance(){
        if(mInstance == null){
            mInstance = new CalendarManager();
        }

        return mInstance;
    }
    /**
     * Returns the id of the named calendar, inserting the calendar if it is missing. After a
     * successful insert it queries again instead of using the insert's long id. It returns -1 if
     * the insert fails or nothing is found.
     */
    private int checkAndAddCalendarAccount(Context context) {
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }
    private int checkCalendarAccount(Context context) {
        // Reads only id and name for every calendar visible to the app.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), new String[]{"_id", "name"}, null, null, null);
        try {
            // A null cursor or no rows means no calendar, so -1; the finally block still closes
            // any non-null cursor.
            if (null == cursor || cursor.getCount() <= 0) {
                return -1;
            }
            cursor.moveToFirst();
            do {
                // The first row whose name equals CALENDARS_NAME wins, and later duplicates are
                // ignored.
                String value = cursor.getString(cursor.getColumnIndex("name"));
                if (CALENDARS_NAME.equals(value)) {
                    return cursor.getInt(cursor.getColumnIndex("_id"));
                }
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }
    private long addCalendarAccount(Context context) {
        TimeZone timeZone;
        String timeZoneStr;
        // android.icu.util.TimeZone exists from API 24; older devices fall back to
        // Time.getCurrentTimezone().
        if (Build.VERSION.SDK_INT >= 24) {
            timeZone = TimeZone.getDefault();
            timeZoneStr = timeZone.getID();
        } else {
            timeZoneStr = Time.getCurrentTimezone();
        }
        ContentValues value = new ContentValues();
        value.put("name", CALENDARS_NAME);
        value.put("account_name", CALENDARS_ACCOUNT_NAME);
        value.put("account_type", CALENDARS_ACCOUNT_TYPE);
        value.put("calendar_displayName", CALENDARS_DISPLAY_NAME);
        value.put("visible", 1);
        value.put("calendar_color", Color.BLUE);
        value.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_ROOT);
        value.put("sync_events", 1);
        value.put("calendar_timezone", timeZoneStr);
        value.put("ownerAccount", CALENDARS_ACCOUNT_NAME);
        value.put("canOrganizerRespond", 1);

        // These repeat account_name and replace the earlier account_type, so the stored row has
        // the local account type while the URI below still names CALENDARS_ACCOUNT_TYPE.
        value.put("account_name", CALENDARS_ACCOUNT_NAME);
        value.put("account_type", CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put("isPrimary", 1);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The provider accepts calendar inserts only from a sync adapter, so the URI marks the
        // caller as one and names the account.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // The new calendar id is parsed from the returned row URI; a null result yields -1.
        return result == null ? -1 : ContentUris.parseId(result);
    }
    /**
     * Reads title, description, startTime and endTime in seconds, alarmBeforeStartTime in seconds,
     * and allDay from info, all as strings, then inserts an event plus one reminder. Missing or
     * unparseable numbers become 0. Any exception in the insert path is caught and logged only
     * when debug is on, and nothing is returned to signal it.
     */
    public void addCalendar(Context context, HashMap<String, String> info){
        if(context == null || info == null){
            return;
        }

        // Without a calendar id there is nothing to attach the event to, so it returns before
        // reading info.
        int identifier = checkAndAddCalendarAccount(context);
        if (identifier < 0) {
            return;
        }

        try{
            String title = "";
            String description = "";

            if(info.containsKey("title")){
                title = info.get("title");
            }
            if(info.containsKey("description")){
                description = info.get("description");
            }

            long startTime = 0;
            if(info.containsKey("startTime")){
                try {
                    startTime = Long.parseLong(info.get("startTime"));
                } catch (Throwable throwable){
                    if(Utile.isDebug()){
                        Utile.LogError(TAG, "addCalendar, startTime, error: " + throwable.toString());
                    }
                }
            }

            long endTime = 0;
            if(info.containsKey("endTime")){
                try {
                    endTime = Long.parseLong(info.get("endTime"));
                } catch (Throwable throwable){
                    if(Utile.isDebug()){
                        Utile.LogError(TAG, "addCalendar, endTime, error: " + throwable.toString());
                    }
                }
            }

            int alarmBeforeStartTime = 0;
            try {
                // Unlike the start and end times, this has no key check: a missing key makes
                // parseInt throw on null, which is caught and leaves 0.
                alarmBeforeStartTime = Integer.parseInt(info.get("alarmBeforeStartTime"));
            }catch (Throwable throwable){
                if(Utile.isDebug()){
                    Utile.LogError(TAG, "shareContent, alarmBeforeStartTime, error: " + throwable.toString());
                }
            }

            boolean allDay = true;
            try {
                // parseBoolean does not throw, so the true default is always replaced; a missing
                // value or anything other than a case-insensitive "true" gives false.
                allDay = Boolean.parseBoolean(info.get("allDay"));
            }catch (Throwable throwable){
                if(Utile.isDebug()){
                    Utile.LogError(TAG, "shareContent, allDay, error: " + throwable.toString());
                }
            }

            if(Utile.isDebug()){
                Utile.LogWarn(TAG, "shareContent, title: " + title + ", description: " + description + ", startTime: " + startTime + ", endTime: " + endTime);
            }
            TimeZone timeZone;
            String timeZoneStr;
            if (Build.VERSION.SDK_INT >= 24) {
                timeZone = TimeZone.getDefault();
                timeZoneStr = timeZone.getID();
            } else {
                timeZoneStr = Time.getCurrentTimezone();
            }
            ContentValues value = new ContentValues();
            value.put("title", title);
            value.put("description", description);
            value.put("calendar_id", identifier);
            // Provider times are epoch milliseconds, so seconds are scaled; for example, startTime
            // "90" is stored as 90000.
            value.put("dtstart", startTime * 1000);
            value.put("dtend", endTime * 1000);
            value.put("hasAlarm", 1);
            value.put("eventTimezone", timeZoneStr);
            value.put("allDay", allDay ? "1" : "0");

            Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), value);
            // Without the event URI there is no id for the reminder, so no reminder is written.
            if (newEvent == null) {
                return ;
            }

            ContentValues reminderValue = new ContentValues();
            reminderValue.put("event_id", ContentUris.parseId(newEvent));
            // Reminder minutes come from seconds by integer division: 900 gives 15, and anything
            // under 60 gives 0, a reminder at the start time.
            reminderValue.put("minutes", alarmBeforeStartTime / 60);
            // Method 1 is the provider's alert reminder method.
            reminderValue.put("method", 1);
            context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), reminderValue);
        }catch (Throwable throwable){
            if(Utile.isDebug()){
                Utile.LogError(TAG, "addCalendar, error: " + throwable.toString());
            }

            return;
        }
    }
    /**
     * Deletes every readable event whose title equals title exactly; a null or empty title matches
     * nothing, so nothing is deleted.
     */
    public void deleteCalendarEvent(Context context, String title) {
        if(context == null){
            return;
        }

        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL),
                null, null, null, null);
        try {
            if (null == eventCursor || eventCursor.getCount() <= 0) {
                return;
            }

            eventCursor.moveToFirst();
            do {
                String eventName = eventCursor.getString(eventCursor.getColumnIndex("title"));
                if (!TextUtils.isEmpty(title) && title.equals(eventName)) {
                    int id = eventCursor.getInt(eventCursor.getColumnIndex("_id"));
                    Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), id);
                    int row = context.getContentResolver().delete(deleteUri, null, null);
                    // Stops scanning at the first delete that returns -1, leaving later matches in
                    // place.
                    if (row == -1) {
                        //事件删除失败
                        return;
                    }
                }
            } while (eventCursor.moveToNext());
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }
    /**
     * Returns true when some event has the same title as info and dtstart and dtend equal to its
     * startTime and endTime in milliseconds. A null info throws inside the try, which is caught
     * and yields false.
     */
    public boolean checkCalendarEvent(Context context, HashMap<String, String> info){
        if(context == null){
            return false;
        }

        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL),
                null, null, null, null);
        try {
            String title = "";
            if(info.containsKey("title")){
                title = info.get("title");
            }

            long startTime = 0;
            if(info.containsKey("startTime")){
                try {
                    startTime = Long.parseLong(info.get("startTime"));
                } catch (Throwable throwable){
                    if(Utile.isDebug()){
                        Utile.LogError(TAG, "addCalendar, startTime, error: " + throwable.toString());
                    }
                }
            }

            long endTime = 0;
            if(info.containsKey("endTime")){
                try {
                    endTime = Long.parseLong(info.get("endTime"));
                } catch (Throwable throwable){
                    if(Utile.isDebug()){
                        Utile.LogError(TAG, "addCalendar, endTime, error: " + throwable.toString());
                    }
                }
            }

            if(Utile.isDebug()){
                Utile.LogWarn(TAG, "shareContent, title: " + title + ", startTime: " + startTime + ", endTime: " + endTime);
            }
            // A missing or empty event table means no match.
            if (null == eventCursor || eventCursor.getCount() <= 0) {
                return false;
            }

            eventCursor.moveToFirst();
            do {
                String eventName = eventCursor.getString(eventCursor.getColumnIndex("title"));
                eventCursor.getString(eventCursor.getColumnIndex("description"));
                long eventStartTime = 0;
                long eventEndTime = 0;
                try{
                    // dtstart and dtend are read as strings and parsed. A row where either fails,
                    // such as a null dtend, is skipped, and continue in this do-while still
                    // advances through moveToNext.
                    eventStartTime = Long.parseLong(eventCursor.getString(eventCursor.getColumnIndex("dtstart")));
                    eventEndTime = Long.parseLong(eventCursor.getString(eventCursor.getColumnIndex("dtend")));
                }catch (Exception e){
                    if(Utile.isDebug()) {
                        Utile.LogError(TAG, "checkCalendarEvent, error: " + e.toString());
                    }

                    continue ;
                }

                // For example, startTime "60" and endTime "120" match only rows with dtstart 60000
                // and dtend 120000; an empty title never matches.
                if(!TextUtils.isEmpty(title) && title.equals(eventName) && eventStartTime == startTime * 1000 && eventEndTime == endTime * 1000){
                    return true;
                }
            } while (eventCursor.moveToNext());
        } catch(Exception e){
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "checkCalendarEvent, error: " + e.toString());
            }
        }finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

        return false;
    }
}
