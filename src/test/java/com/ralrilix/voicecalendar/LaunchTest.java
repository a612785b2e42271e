/*
 * Checks what launching does with the setting table and the menu. A first launch stores one
 * setting row with mode "0", a later launch restores the stored mode into the two start switches,
 * and the menu arrows swap which of two view groups is shown. Launches here grant no permissions.
 */
package com.ralrilix.voicecalendar;

import static com.ralrilix.voicecalendar.AppHost.controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.ralrilix.voicecalendar.data.SettingDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstRunStoresSettingAndTheMenuFolds() throws Exception {
        MainActivity a = controller(false).get();
        assertTrue(a.findViewById(R.id.adView) instanceof com.google.android.gms.ads.AdView);
        SettingDao dao = new SettingDao(a);
        assertEquals(1, dao.getCount());
        assertEquals("0", dao.getSetting(1L).getMode());
        View hide = a.findViewById(R.id.vgHideMenuFunction), show = a.findViewById(R.id.vgShowMenuFunction);
        assertEquals(View.VISIBLE, show.getVisibility());
        assertEquals(View.GONE, hide.getVisibility());
        a.findViewById(R.id.ivMenuUp).performClick();
        assertEquals(View.VISIBLE, hide.getVisibility());
        assertEquals(View.GONE, show.getVisibility());
        a.findViewById(R.id.ivMenuDown).performClick();
        assertEquals(View.VISIBLE, show.getVisibility());
        assertEquals(View.GONE, hide.getVisibility());
    }

    @Test
    public void laterRunRestoresTheStoredMode() throws Exception {
        // The first launch creates row 1, which updateMode needs; the second launch must find it
        // and not add another row.
        controller(false).get();
        new SettingDao(AppHost.app()).updateMode("2");
        MainActivity a = controller(false).get();
        assertEquals(1, new SettingDao(a).getCount());
        // Mode "2" is expected to check the alarm switch and leave the calendar switch off.
        assertTrue(((Switch) a.findViewById(R.id.swStartAutoAlarmClock)).isChecked());
        assertFalse(((Switch) a.findViewById(R.id.swStartAutoGoogleCalendar)).isChecked());
    }
}
