/*
 * Drives the alarm voice flow: a button opens the voice dialog, a faked recognition result is
 * delivered, and each test checks the ACTION_SET_ALARM intent started and the schedule_time stored
 * in action_record. Each test launches MainActivity with permissions granted and then sets the
 * default locale to the strLZH language, so phrases are built from that language's string
 * resources.
 */
package com.ralrilix.voicecalendar;

import static com.ralrilix.voicecalendar.AppHost.launch;
import static com.ralrilix.voicecalendar.AppHost.list;
import static com.ralrilix.voicecalendar.AppHost.s;
import static com.ralrilix.voicecalendar.AppHost.say;
import static com.ralrilix.voicecalendar.AppHost.speak;
import static com.ralrilix.voicecalendar.AppHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.AlarmClock;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;

@RunWith(RobolectricTestRunner.class)
public class AlarmSpeechTest {
    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = launch();
        AppHost.language(R.string.strLZH);
    }

    @Test
    public void alarmFromTheButton() {
        a.findViewById(R.id.btnAddAlarmClock).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("什麼時候叫你?", ((TextView) d.findViewById(R.id.tvCommandExample)).getText().toString());
        String text = s(R.string.strDayCheckZhF) + s(R.string.strTimeZoneBeforeNoonB) + "7" + s(R.string.strTimeZoneClock) + "05" + s(R.string.strTimeZoneMinuinte);
        speak(text);
        Intent i = started(a);
        assertEquals(AlarmClock.ACTION_SET_ALARM, i.getAction());
        assertEquals(7, i.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(5, i.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals(text, i.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        // For alarms, schedule_time joins hour and minute with a colon and no zero padding, so 7
        // and 5 give "7:5", not "07:05".
        assertEquals("7:5", AppHost.lastAction()[1]);
    }

    @Test
    public void relativeTimeWrapsPastTheHourAndMidnight() {
        int sep = R.string.strTimeZoneAfterHursZhG;
        String[] numbers = list(R.string.strTimeZoneAfterHursZhFa, sep);
        // Words are picked by position from lists split on strTimeZoneAfterHursZhG, so reordering
        // those resource entries changes the phrase. The test expects it to mean 23 hours and 59
        // minutes from now.
        String text = numbers[37] + list(R.string.strTimeZoneAfterHursZhDa, sep)[0] + numbers[1] + list(R.string.strTimeZoneAfterHursZhD, sep)[0];
        // The clock is read before and after speaking, so a minute tick during the call still
        // matches one side. For example, at 10:30 the expected time is 10:29, which crosses both
        // the hour and midnight.
        LocalTime before = LocalTime.now().plusHours(23).plusMinutes(59);
        say(a, R.id.btnAddAlarmClock, text);
        LocalTime after = LocalTime.now().plusHours(23).plusMinutes(59);
        Intent i = started(a);
        int hour = i.getIntExtra(AlarmClock.EXTRA_HOUR, -1), minute = i.getIntExtra(AlarmClock.EXTRA_MINUTES, -1);
        assertTrue(hour + ":" + minute, hour == before.getHour() && minute == before.getMinute() || hour == after.getHour() && minute == after.getMinute());
        assertEquals(hour + ":" + minute, AppHost.lastAction()[1]);
        assertFalse(i.hasExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME));
    }

    @Test
    public void withoutAClockAppTheStorePageOpens() {
        String url = "https://play.google.com/store/apps/details?id=com.google.android.deskclock";
        // Only the store page resolves, so starting the alarm fails. The app is expected to show
        // the strRa_E toast and open that page instead.
        AppHost.onlyTheStore(url);
        say(a, R.id.btnAddAlarmClock, "8" + s(R.string.strTimeZoneZhsClock));
        assertEquals(s(R.string.strRa_E), ShadowToast.getTextOfLatestToast());
        assertEquals(url, started(a).getDataString());
    }
}
