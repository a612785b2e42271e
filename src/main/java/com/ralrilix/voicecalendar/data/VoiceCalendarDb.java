/*
 * Opens voicecalendar.db at schema version 1 and, on first access, creates two tables. The setting
 * table is keyed by an id the caller supplies, and action_record uses an autoincrement id.
 * SettingDao and ActionRecorder each build their own helper over this same file.
 */
package com.ralrilix.voicecalendar.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the setting table and the table of handled commands.
 */
class VoiceCalendarDb extends SQLiteOpenHelper {
    static final String SETTING = "setting", ACTION = "action_record";

    VoiceCalendarDb(Context context) { super(context, "voicecalendar.db", null, 1); }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + SETTING + " (id INTEGER PRIMARY KEY, android_id TEXT, mode TEXT, reserve_a TEXT, reserve_b TEXT, reserve_c TEXT, reserve_d TEXT, time INTEGER)");
        // AUTOINCREMENT keeps ids rising, so the row with the highest id is the newest one stored.
        db.execSQL("CREATE TABLE " + ACTION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, record_time TEXT, schedule_time TEXT, recognized_text TEXT, android_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
