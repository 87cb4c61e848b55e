package com.privotix.unityplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest {
    @Test
    public void anAddedEventIsFoundUntilDeleted() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> event = new HashMap<>();
        event.put("title", "Season start");
        event.put("description", "Ranked season opens");
        event.put("startTime", "1800000000");
        event.put("endTime", "1800003600");
        event.put("alarmBeforeStartTime", "600");
        CalendarManager calendar = CalendarManager.getInstance();

        calendar.addCalendar(app, event);
        assertTrue(calendar.checkCalendarEvent(app, event));

        calendar.deleteCalendarEvent(app, "Season start");
        assertFalse(calendar.checkCalendarEvent(app, event));
    }
}
