/*
 * Appends one action_record row per call, copying MainActivity's four static fields as they are at
 * that moment, so the caller sets them first. Each recorder opens the file through its own
 * VoiceCalendarDb helper.
 */
package com.ralrilix.voicecalendar.data;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.voicecalendar.MainActivity;

/**
 * Stores each handled command in the action table.
 */
public class ActionRecorder {
    private final VoiceCalendarDb db;

    public ActionRecorder(Context context) { db = new VoiceCalendarDb(context); }

    /**
     * Stores MainActivity's recordTime, scheduleTime, recognizedText and androidId as they stand.
     */
    public void saveAction() {
        ContentValues v = new ContentValues();
        v.put("record_time", MainActivity.recordTime);
        v.put("schedule_time", MainActivity.scheduleTime);
        v.put("recognized_text", MainActivity.recognizedText);
        v.put("android_id", MainActivity.androidId);
        // A null field is stored as SQL NULL, and the id column is filled in by AUTOINCREMENT.
        db.getWritableDatabase().insert(VoiceCalendarDb.ACTION, null, v);
    }
}
