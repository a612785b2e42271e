/*
 * Wraps the setting table. It counts rows, reads one row by id into a SettingRecord, inserts a
 * whole row, and changes only the mode of row 1, all through this DAO's own VoiceCalendarDb
 * helper.
 */
package com.ralrilix.voicecalendar.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * Reads and writes the setting table.
 */
public class SettingDao {
    private final VoiceCalendarDb db;

    public SettingDao(Context context) { db = new VoiceCalendarDb(context); }

    public long getCount() { return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), VoiceCalendarDb.SETTING); }

    /**
     * Returns null when no row has this id.
     */
    public SettingRecord getSetting(long id) {
        // A null column list returns columns in CREATE TABLE order, so the indexes 0 to 7 below
        // must follow the column order in VoiceCalendarDb.
        try (Cursor c = db.getReadableDatabase().query(VoiceCalendarDb.SETTING, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            return new SettingRecord(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getLong(7));
        }
    }

    public void insert(SettingRecord r) {
        ContentValues v = new ContentValues();
        v.put("id", r.id);
        v.put("android_id", r.androidId);
        v.put("mode", r.mode);
        v.put("reserve_a", r.reserveA);
        v.put("reserve_b", r.reserveB);
        v.put("reserve_c", r.reserveC);
        v.put("reserve_d", r.reserveD);
        v.put("time", r.time);
        // For an id that already exists, SQLiteDatabase.insert returns -1 instead of throwing, and
        // the old row is kept.
        db.getWritableDatabase().insert(VoiceCalendarDb.SETTING, null, v);
    }

    /**
     * Sets the mode of setting row 1.
     */
    public void updateMode(String mode) {
        ContentValues v = new ContentValues();
        v.put("mode", mode);
        // When row 1 does not exist this changes nothing, so an insert of row 1 has to come first.
        db.getWritableDatabase().update(VoiceCalendarDb.SETTING, v, "id = ?", new String[]{"1"});
    }
}
