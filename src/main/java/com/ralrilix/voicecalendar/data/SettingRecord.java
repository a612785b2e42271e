/*
 * Immutable holder for one setting row, built by SettingDao.getSetting and read field by field by
 * SettingDao.insert; only mode has a public getter.
 */
package com.ralrilix.voicecalendar.data;

/**
 * One row of the setting table. Row 1 holds the app's setting; mode "1" starts a calendar entry at
 * launch, "2" an alarm.
 */
public class SettingRecord {
    final long id;
    final String androidId, mode, reserveA, reserveB, reserveC, reserveD;
    final long time;

    /**
     * Arguments follow the setting table's column order, which is the order getSetting passes them
     * in.
     */
    public SettingRecord(long id, String androidId, String mode, String reserveA, String reserveB, String reserveC, String reserveD, long time) {
        this.id = id;
        this.androidId = androidId;
        this.mode = mode;
        this.reserveA = reserveA;
        this.reserveB = reserveB;
        this.reserveC = reserveC;
        this.reserveD = reserveD;
        this.time = time;
    }

    public String getMode() { return mode; }
}
