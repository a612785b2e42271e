package com.ralrilix.voicecalendar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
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

/**
 * The Android host's part under Robolectric: a device gives the app's package its signing
 * certificate, here taken from test data, before MainActivity is launched.
 */
public final class AppHost {
    private AppHost() {}

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static void giveCertificate() throws Exception {
        try (InputStream in = AppHost.class.getResourceAsStream("/cert.der")) {
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                    new Signature[]{new Signature(in.readAllBytes())};
        }
    }

    static ActivityController<MainActivity> controller(boolean grant) throws Exception {
        giveCertificate();
        if (grant) shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Launches MainActivity with both permissions granted. */
    static MainActivity launch() throws Exception { return controller(true).get(); }

    static String s(int id) { return app().getString(id); }

    static String[] list(int id, int separatorId) { return s(id).split(s(separatorId)); }

    /** Gives the latest recogniser one result and runs what it posts. */
    static void speak(String text) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static Intent started(MainActivity a) { return shadowOf(a).getNextStartedActivity(); }
}
