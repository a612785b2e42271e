/*
 * Drives the calendar voice flow: speaking through btnAddGC must start an ACTION_EDIT intent whose
 * extras carry the begin time, the end time and an all-day flag. Each case checks those extras
 * against dates computed from the device clock. event, assertTimed, assertAllDay and
 * assertInMinutes all share one path: click, deliver the result, take the started intent. Other
 * tests cover the dialog buttons, recogniser errors, a missing recogniser, a missing calendar app,
 * and text without a time. Each test launches with permissions granted under the strLZH language.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class CalendarSpeechTest {
    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = launch();
        AppHost.language(R.string.strLZH);
    }

    /**
     * Converts epoch milliseconds to a date-time in the JVM default zone, the same zone the
     * expected dates below use.
     */
    static LocalDateTime at(long millis) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()); }

    /** Speaks the text from btnAddGC and returns the calendar editor intent it opens. */
    static Intent event(MainActivity a, String text) {
        say(a, R.id.btnAddGC, text);
        Intent i = started(a);
        assertEquals(Intent.ACTION_EDIT, i.getAction());
        assertEquals(s(R.string.strConfigA), i.getType());
        // The spoken text must come back unchanged under the extra key named by strConfigB.
        assertEquals(text, i.getStringExtra(s(R.string.strConfigB)));
        return i;
    }

    /**
     * A missing extra reads as 0, the epoch, so a dropped begin time fails the date check instead
     * of throwing.
     */
    private static LocalDateTime begin(Intent i) { return at(i.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)); }

    private void assertTimed(String text, int days, int hour, int minute) {
        Intent i = event(a, text);
        // The default of true makes a missing flag fail too.
        assertFalse(i.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));
        LocalDateTime b = begin(i), e = at(i.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(text, LocalDate.now().plusDays(days), b.toLocalDate());
        // Comparing minutes of the day ignores seconds; for example, 16:30 is 990 on both sides.
        assertEquals(text, hour * 60 + minute, b.getHour() * 60 + b.getMinute());
        // The event must last one hour, compared to the minute.
        assertEquals(text, b.plusHours(1).withSecond(0).withNano(0), e.withSecond(0).withNano(0));
    }

    static void assertAllDay(MainActivity a, String text, LocalDate date) {
        Intent i = event(a, text);
        // The default of false makes a missing flag fail, and the begin and end must fall on the
        // same date.
        assertTrue(text, i.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
        assertEquals(text, date, begin(i).toLocalDate());
        assertEquals(text, date, at(i.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)).toLocalDate());
    }

    @Test
    public void calendarEntryFromTheButton() {
        a.findViewById(R.id.btnAddGC).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請說出行事曆內容及時間", ((TextView) d.findViewById(R.id.tvCommandExample)).getText().toString());
        String text = s(R.string.strDayCheckZhF) + s(R.string.strTimeZoneAfterNoonA) + "3" + s(R.string.strTimeZoneClock);
        speak(text);
        assertFalse(d.isShowing());
        Intent i = started(a);
        assertEquals(s(R.string.strConfigA), i.getType());
        assertEquals(text, i.getStringExtra(s(R.string.strConfigB)));
        long begin = i.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertEquals(LocalDate.now().plusDays(1).atTime(15, 0), at(begin).withSecond(0).withNano(0));
        String[] row = AppHost.lastAction();
        // For calendar entries, schedule_time holds the begin time in milliseconds as decimal
        // text, not the hour:minute form that alarms store.
        assertEquals(String.valueOf(begin), row[1]);
        assertEquals(text, row[2]);
        assertEquals(MainActivity.androidId, row[3]);
    }

    @Test
    public void dayWordsWithHoursHalfHoursMinutesAndPeriods() {
        // Expected day offsets are 0 for strDayCheckZhD, 1 for strDayCheckZhDayA, 2 for
        // strDayCheckZhsH and 3 for strDayCheckZhJ; with no time after them each one is an all-day
        // event.
        assertAllDay(a, s(R.string.strDayCheckZhD), LocalDate.now());
        assertAllDay(a, s(R.string.strDayCheckZhDayA), LocalDate.now().plusDays(1));
        assertAllDay(a, s(R.string.strDayCheckZhsH), LocalDate.now().plusDays(2));
        assertAllDay(a, s(R.string.strDayCheckZhJ), LocalDate.now().plusDays(3));
        String minutes = " 5" + s(R.string.strTimeZoneMinuinte);
        assertTimed(s(R.string.strDayCheckZhE) + s(R.string.strTimeZoneBeforeNoonA) + "9" + s(R.string.strTimeZoneClock) + minutes, 0, 9, 5);
        // The strTimeZoneClockA form is expected to add half an hour, so 4 after
        // strTimeZoneAfterNoonB gives 16:30.
        assertTimed(s(R.string.strDayCheckZhG) + s(R.string.strTimeZoneAfterNoonB) + "4" + s(R.string.strTimeZoneClockA), 1, 16, 30);
        assertTimed(s(R.string.strDayCheckZhH) + "10" + s(R.string.strTimeZoneZhsClock) + "20" + s(R.string.strTimeZoneMinuinte), 2, 10, 20);
        assertTimed(s(R.string.strDayCheckZhsJ) + s(R.string.strTimeZoneAfterNoonC) + "7" + s(R.string.strTimeZoneZhsClockA), 3, 19, 30);
        // With no day word, the date stays today.
        assertTimed("8" + s(R.string.strTimeZoneClock), 0, 8, 0);
        assertTimed(s(R.string.strTimeZoneNoonA) + "11" + s(R.string.strTimeZoneZhsClock), 0, 11, 0);
    }

    /** Days to the weekday: the next one, a week on counted from Monday, or the week after. */
    private static long expectedOffset(DayOfWeek target, int base) {
        // Weekday values run from 1 (Monday) to 7 (Sunday), so days is 0 to 6, and 0 when today is
        // the target.
        DayOfWeek today = LocalDate.now().getDayOfWeek();
        long days = (target.getValue() - today.getValue() + 7) % 7;
        // With no prefix, today's own weekday gives 0, which is the same day.
        if (base == 0) return days;
        // With a prefix and today already the target, the result is exactly one or two weeks on.
        if (today == target) return base;
        // On a Wednesday with base 7, Monday gives 5 (days is 5, and a week is taken back because
        // today comes later), while Friday gives 2 + 7 = 9. Base 14 adds one more week.
        return days + base - (today.compareTo(target) > 0 ? 7 : 0);
    }

    @Test
    public void weekdaysAloneAndWithNextWeekOrTheWeekAfter() {
        // Ordered so that index w is DayOfWeek.of(w + 1), Monday first.
        int[] words = {R.string.strDayCheckZhK, R.string.strDayCheckZhS, R.string.strDayCheckZhAC, R.string.strDayCheckZhsU,
                R.string.strDayCheckZhO, R.string.strDayCheckZhW, R.string.strDayCheckZhsZ};
        // Prefixes are taken by position from lists split on strCanner; index p gives a base of p
        // * 7 days, so 21 phrases are checked.
        String[] prefix = {"", list(R.string.strNextWeekA, R.string.strCanner)[1], list(R.string.strNNextWeekA, R.string.strCanner)[0]};
        for (int w = 0; w < words.length; w++) {
            for (int p = 0; p < prefix.length; p++) {
                long days = expectedOffset(DayOfWeek.of(w + 1), p * 7);
                assertAllDay(a, prefix[p] + s(words[w]), LocalDate.now().plusDays(days));
            }
        }
    }

    /** This year's date, or next year's once it has passed (today stays this year). */
    static LocalDate coming(LocalDate d) {
        // The given year is replaced, so only month and day matter; a date equal to today stays in
        // this year because isBefore is false for it.
        LocalDate thisYear = d.withYear(LocalDate.now().getYear());
        return thisYear.isBefore(LocalDate.now()) ? thisYear.plusYears(1) : thisYear;
    }

    /**
     * Looks up the resource named zhD followed by the number, so every month and day number used
     * needs one, or named throws.
     */
    private static String numeral(int n) { return AppHost.named("zhD" + n); }

    @Test
    public void monthAndDayInDigitsAndNumeralWords() {
        String a_ = s(R.string.strDayCheckZhA);
        LocalDate tomorrow = LocalDate.now().plusDays(1), yesterday = LocalDate.now().minusDays(1);
        assertAllDay(a, " " + LocalDate.now().getMonthValue() + a_ + LocalDate.now().getDayOfMonth() + s(R.string.strDayCheckZhB), LocalDate.now());
        assertAllDay(a, " " + tomorrow.getMonthValue() + a_ + tomorrow.getDayOfMonth() + s(R.string.strDayCheckZhB), tomorrow);
        // Yesterday's month and day have already passed this year, so the expected date moves to
        // next year.
        assertAllDay(a, " " + yesterday.getMonthValue() + a_ + yesterday.getDayOfMonth() + s(R.string.strDayCheckZhsC), coming(yesterday));
        assertAllDay(a, numeral(tomorrow.getMonthValue()) + a_ + numeral(tomorrow.getDayOfMonth()) + s(R.string.strDayCheckZhC), tomorrow);
        // With no word after the day, the date alone is still expected to be read.
        assertAllDay(a, " " + tomorrow.getMonthValue() + a_ + tomorrow.getDayOfMonth(), tomorrow);
        // Adding a period word and an hour turns the same date into a timed event, expected at
        // 14:00.
        Intent timed = event(a, " " + tomorrow.getMonthValue() + a_ + tomorrow.getDayOfMonth() + s(R.string.strDayCheckZhB) + s(R.string.strTimeZoneAfterNoonA) + "2" + s(R.string.strTimeZoneClock));
        assertFalse(timed.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));
        assertEquals(tomorrow.atTime(14, 0), begin(timed).withSecond(0).withNano(0));
    }
    private void assertInMinutes(String text, int minutes) {
        // before and after bracket the call, so begin must lie between them once 60000 ms per
        // minute of offset is added.
        long before = System.currentTimeMillis();
        Intent i = event(a, text);
        long after = System.currentTimeMillis(), begin = i.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertFalse(i.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));
        assertTrue(text, begin >= before + minutes * 60000L && begin <= after + minutes * 60000L);
        // Unlike assertTimed, the end must be exactly 3600000 ms, one hour, after the begin.
        assertEquals(begin + 3600000L, i.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void relativeTimesFromNow() {
        int sep = R.string.strTimeZoneAfterHursZhG;
        // Words are picked by position from lists split on strTimeZoneAfterHursZhG, so the order
        // of those resource entries decides each phrase.
        String[] numberA = list(R.string.strTimeZoneAfterHursZhFa, sep), numberB = list(R.string.strTimeZoneAfterHursZhFb, sep);
        String hoursAndHalf = list(R.string.strTimeZoneAfterHursZhA, sep)[0], halfHour = list(R.string.strTimeZoneAfterHursZhB, sep)[1],
                hours = list(R.string.strTimeZoneAfterHursZhC, sep)[0], minutesLater = list(R.string.strTimeZoneAfterHursZhD, sep)[1],
                hourPart = list(R.string.strTimeZoneAfterHursZhDa, sep)[0], two = list(R.string.strTimeZoneAfterHursZhH, sep)[1];
        assertInMinutes(numberA[57] + hoursAndHalf, 3 * 60 + 30);
        assertInMinutes(halfHour, 30);
        assertInMinutes(numberB[55] + hours, 5 * 60);
        assertInMinutes(two + hours, 2 * 60);
        assertInMinutes(numberA[58] + hourPart + numberA[40] + minutesLater, 2 * 60 + 20);
        assertInMinutes(numberB[50] + minutesLater, 10);
    }

    @Test
    public void noTimeShowsTheTextAndStoresNull() {
        say(a, R.id.btnAddGC, "abc");
        assertNull(started(a));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.strNoTimeValue), ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("abc", ((TextView) d.findViewById(R.id.tvMessage)).getText().toString());
        // When no time is found, schedule_time holds the literal text "Null", not SQL NULL.
        assertEquals("Null", AppHost.lastAction()[1]);
        assertEquals("abc", AppHost.lastAction()[2]);
    }

    @Test
    public void okKeepsTheResultCancelDropsItAndAnErrorCloses() {
        String today = s(R.string.strDayCheckZhD);
        a.findViewById(R.id.btnAddGC).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // OK only closes the dialog; a result that arrives afterwards still opens the editor.
        d.findViewById(R.id.btnOK).performClick();
        assertFalse(d.isShowing());
        speak(today);
        assertEquals(Intent.ACTION_EDIT, started(a).getAction());

        a.findViewById(R.id.btnAddGC).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel closes the dialog and destroys the recogniser, and a later result starts nothing.
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
        speak(today);
        assertNull(started(a));
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());

        // Each click creates a new recogniser, so getLatestSpeechRecognizer refers to this
        // dialog's one.
        a.findViewById(R.id.btnAddGC).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFalse(d.isShowing());
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    /** A device whose recogniser can't be created. */
    @Implements(SpeechRecognizer.class)
    public static class NoRecognizer {
        /**
         * Replaces only the two-argument factory, and every call throws.
         */
        @Implementation
        protected static SpeechRecognizer createSpeechRecognizer(Context context, ComponentName component) {
            throw new IllegalStateException("no recognition service");
        }
    }

    @Test
    @Config(shadows = NoRecognizer.class)
    public void aRecognizerThatCannotStartShowsTheNotice() {
        a.findViewById(R.id.btnAddGC).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(s(R.string.strNotSupport), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void withoutACalendarAppTheStorePageOpens() {
        String url = "https://play.google.com/store/apps/details?id=com.google.android.calendar";
        // Starting the calendar editor fails here, so the strRa_D toast and the store page are
        // expected.
        AppHost.onlyTheStore(url);
        say(a, R.id.btnAddGC, s(R.string.strDayCheckZhD));
        assertEquals(s(R.string.strRa_D), ShadowToast.getTextOfLatestToast());
        Intent i = started(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }
}
