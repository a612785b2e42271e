/*
 * Covers behaviour around start: the two start switches writing the mode to setting row 1, a
 * relaunch opening the voice dialog of the stored mode, the permission request when permissions
 * are missing, the notice shown without a network, and the open-calendar button that appears only
 * when a launcher exists for the strGoogleCalendarID package. The mode is changed through
 * SettingDao between launches, so each later launch reads what the earlier one left.
 */
package com.ralrilix.voicecalendar;

import static com.ralrilix.voicecalendar.AppHost.app;
import static com.ralrilix.voicecalendar.AppHost.controller;
import static com.ralrilix.voicecalendar.AppHost.launch;
import static com.ralrilix.voicecalendar.AppHost.s;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrilix.voicecalendar.data.SettingDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {
    /**
     * getSetting returns null until a launch has stored row 1, so this must run after a launch.
     */
    private static String mode() { return new SettingDao(app()).getSetting(1L).getMode(); }

    @Test
    public void switchesStoreTheModeAndTurnEachOtherOff() throws Exception {
        MainActivity a = launch();
        Switch calendar = a.findViewById(R.id.swStartAutoGoogleCalendar), alarm = a.findViewById(R.id.swStartAutoAlarmClock);
        // Turning one switch on turns the other off, and clicking the checked switch again writes
        // "0".
        calendar.performClick();
        assertEquals("1", mode());
        alarm.performClick();
        assertEquals("2", mode());
        assertFalse(calendar.isChecked());
        calendar.performClick();
        assertEquals("1", mode());
        assertFalse(alarm.isChecked());
        calendar.performClick();
        assertEquals("0", mode());
    }

    private static String exampleOnStart(String mode) throws Exception {
        // updateMode changes only an existing row 1, so a launch must already have run; the next
        // launch then reads the new mode.
        new SettingDao(app()).updateMode(mode);
        launch();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The recogniser must already be started with an ACTION_RECOGNIZE_SPEECH intent at launch,
        // with no button click.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getAction());
        return ((TextView) d.findViewById(R.id.tvCommandExample)).getText().toString();
    }

    @Test
    public void startOpensTheVoiceDialogOfTheStoredMode() throws Exception {
        launch();
        // With the default mode "0", the launch opens no dialog and creates no recogniser.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("請說出行事曆內容及時間", exampleOnStart("1"));
        assertEquals("什麼時候叫你?", exampleOnStart("2"));
    }

    @Test
    public void withoutPermissionsStartOnlyRequestsThem() throws Exception {
        // Building without get still runs setup and creates row 1, so updateMode has a row to
        // change.
        controller(false);
        new SettingDao(app()).updateMode("1");
        MainActivity a = controller(false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The request uses code 1 and asks for storage before audio, and this exact order is
        // expected.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // An empty grant array is expected to show nothing; one denied permission shows a single
        // toast made of app_name, a space and strB_D.
        a.onRequestPermissionsResult(1, request.requestedPermissions, new int[0]);
        AppHost.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        a.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AppHost.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(s(R.string.app_name) + " " + s(R.string.strB_D), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkStartShowsTheNotice() throws Exception {
        // A null active network makes the device look offline, and the Notice dialog with
        // NetWorkError is expected.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.Notice), ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(s(R.string.NetWorkError), ((TextView) d.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void openCalendarButtonShowsOnlyWithTheCalendarInstalled() throws Exception {
        assertEquals(View.GONE, launch().findViewById(R.id.btnOpenGC).getVisibility());
        String pkg = s(R.string.strGoogleCalendarID);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity with a MAIN and LAUNCHER filter under the strGoogleCalendarID package is
        // what the next launch must find for the button to appear.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        MainActivity a = launch();
        View button = a.findViewById(R.id.btnOpenGC);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The click must start exactly the registered component.
        assertEquals(launcher, AppHost.started(a).getComponent());
    }
}
