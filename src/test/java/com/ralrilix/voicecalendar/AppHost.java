/*
 * Shared helpers for the Robolectric tests: preparing the package and permissions, launching
 * MainActivity, clicking a voice button and delivering a recognition result, reading the started
 * intent, and looking up string resources and the newest action_record row. Calls follow the app's
 * order: launch, then click so that a recogniser exists, then speak, then read started or
 * lastAction.
 */
package com.ralrilix.voicecalendar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The Android host's part under Robolectric: a device gives the app's package its signing
 * certificate, here taken from test data, before MainActivity is launched.
 */
public final class AppHost {
    private AppHost() {}

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static void giveCertificate() throws Exception {
        try (InputStream in = AppHost.class.getResourceAsStream("/cert.der")) {
            // The package info Robolectric keeps for the app gets exactly one Signature, built
            // from the resource bytes, replacing any earlier signatures.
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                    new Signature[]{new Signature(in.readAllBytes())};
        }
    }

    static ActivityController<MainActivity> controller(boolean grant) throws Exception {
        giveCertificate();
        // With grant false neither permission is given, which the launch and permission tests use
        // to reach the request path.
        if (grant) shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, resume and visible, so everything the
        // app does at launch has run before get() returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Launches MainActivity with both permissions granted. */
    static MainActivity launch() throws Exception { return controller(true).get(); }

    static String s(int id) { return app().getString(id); }

    /** A string resource looked up by its name, for numbered ones such as zhD5. */
    static String named(String name) { return s(app().getResources().getIdentifier(name, "string", app().getPackageName())); }

    /**
     * String.split treats the separator as a regular expression and drops trailing empty entries.
     */
    static String[] list(int id, int separatorId) { return s(id).split(s(separatorId)); }

    /** Gives the latest recogniser one result and runs what it posts. */
    static void speak(String text) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
        // Running the main looper lets work the app posted from onResults finish before intents,
        // dialogs or the database are checked.
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Each call removes and returns the oldest started intent not yet read, or null when none is
     * left.
     */
    static Intent started(MainActivity a) { return shadowOf(a).getNextStartedActivity(); }

    /** Sets the device language to the placeholder value of a language string. */
    static void language(int id) { Locale.setDefault(new Locale(s(id))); }

    /** Clicks a button that opens the voice dialog, then speaks into it. */
    static void say(MainActivity a, int buttonId, String text) {
        a.findViewById(buttonId).performClick();
        speak(text);
    }

    /** Activities must resolve, and only the store page does: no calendar or clock app. */
    static void onlyTheStore(String url) {
        // With checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException.
        shadowOf(app()).checkActivities(true);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Page";
        // Only an ACTION_VIEW intent for exactly this URI resolves.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /** The newest stored command: record time, schedule time, text and android id. */
    static String[] lastAction() {
        // Opens the file by the same name VoiceCalendarDb uses and reads action_record directly,
        // so renaming either one there breaks this query.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("voicecalendar.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT record_time, schedule_time, recognized_text, android_id FROM action_record ORDER BY id DESC LIMIT 1", null)) {
            // Null when nothing has been stored yet.
            if (!c.moveToFirst()) return null;
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }
}
