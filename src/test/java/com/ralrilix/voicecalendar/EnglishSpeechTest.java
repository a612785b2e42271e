/*
 * Checks date phrases under the strLEN language, set after launch. It covers month names from
 * strEn1 to strEn12 with ordinal days, passed dates moving to next year, weekday words, a month
 * without a day, and a language the app does not handle. It reuses assertAllDay and coming from
 * CalendarSpeechTest.
 */
package com.ralrilix.voicecalendar;

import static com.ralrilix.voicecalendar.AppHost.launch;
import static com.ralrilix.voicecalendar.AppHost.s;
import static com.ralrilix.voicecalendar.AppHost.say;
import static com.ralrilix.voicecalendar.AppHost.started;
import static com.ralrilix.voicecalendar.CalendarSpeechTest.assertAllDay;
import static com.ralrilix.voicecalendar.CalendarSpeechTest.coming;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EnglishSpeechTest {
    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = launch();
        AppHost.language(R.string.strLEN);
    }

    private static String month(int m) { return AppHost.named("strEn" + m); }

    private static String ordinal(int d) {
        String[] ends = {"th", "st", "nd", "rd"};
        // The suffix follows the last digit unless the tens digit is 1: 1 gives " 1st", 22 gives "
        // 22nd", 30 gives " 30th" through ends[0], and 11 to 13 give "th".
        return " " + d + (d % 10 <= 3 && d / 10 != 1 ? ends[d % 10] : "th");
    }

    @Test
    public void monthAndOrdinalFromTheButton() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        assertAllDay(a, month(tomorrow.getMonthValue()) + ordinal(tomorrow.getDayOfMonth()), tomorrow);
    }

    @Test
    public void passedDatesMonthsWithoutOrdinalsAndWeekdays() {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        assertAllDay(a, month(yesterday.getMonthValue()) + ordinal(yesterday.getDayOfMonth()), coming(yesterday));
        assertAllDay(a, month(LocalDate.now().getMonthValue()) + ordinal(LocalDate.now().getDayOfMonth()), LocalDate.now());
        assertAllDay(a, month(3) + ordinal(21), coming(LocalDate.of(2000, 3, 21)));
        say(a, R.id.btnAddGC, month(5) + " soon");
        assertNull(started(a));
        // strEn13 to strEn19 are taken as Monday to Sunday, going by the dates expected for them.
        for (int w = 1; w <= 7; w++) {
            int days = (w - LocalDate.now().getDayOfWeek().getValue() + 7) % 7;
            // Unlike the strLZH weekday words, a bare weekday that is today is expected 7 days on,
            // not today.
            assertAllDay(a, month(12 + w), LocalDate.now().plusDays(days == 0 ? 7 : days));
        }
    }

    @Test
    public void anotherLanguageShowsTheNotice() {
        // Set after the @Before language, so the English words now arrive under French.
        Locale.setDefault(Locale.FRENCH);
        say(a, R.id.btnAddGC, month(5) + ordinal(5));
        assertNull(started(a));
        assertEquals(s(R.string.strOnlySupport), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
    }
}
