/*
 * Holds a recording's start and end as separate calendar fields and turns them into arrays, a
 * duration and display strings. getDuarationSeconds converts both ends through toMillis, and the
 * duration and progress strings both go through toHms, so every time prints as zero-padded hours,
 * minutes and seconds.
 */
package com.dravatec.jni;

import java.util.Calendar;

/**
 * Start and end of a recording or range; months are 1-based.
 */
public class JTime {
    public int startyear;
    public int startmon;
    public int startday;
    public int starthour;
    public int startmin;
    public int startsec;
    public int endyear;
    public int endmon;
    public int endday;
    public int endhour;
    public int endmin;
    public int endsec;
    public int rec_type;

    public int[] getStartArray() {
        return new int[]{startyear, startmon, startday, starthour, startmin, startsec};
    }

    public int[] getEndArray() {
        return new int[]{endyear, endmon, endday, endhour, endmin, endsec};
    }

    /**
     * Both ends are read in the same default time zone; e.g. 08:30:00 to 08:35:00 on one day
     * differ by 300000 ms, which divides by 1000 to 300.
     */
    public int getDuarationSeconds() {
        long start = toMillis(startyear, startmon, startday, starthour, startmin, startsec);
        long end = toMillis(endyear, endmon, endday, endhour, endmin, endsec);
        return (int) ((end - start) / 1000);
    }

    /**
     * The duration as "00:01:23".
     */
    public String getDuarationString() {
        return toHms(getDuarationSeconds());
    }

    /**
     * Current and total seconds as "00:00:10/00:05:00".
     */
    public String getProgessString_k(int curSec, int maxSec) {
        return toHms(curSec) + "/" + toHms(maxSec);
    }

    /**
     * e.g. "2026-12-17 08:30:00 - 08:35:00".
     */
    public String toInfoString() {
        // Only the start date is printed; the end shows just its time of day.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d", startyear, startmon, startday,
                starthour, startmin, startsec, endhour, endmin, endsec);
    }

    /**
     * The start time as "20261217083000".
     */
    public String getFileName() {
        return String.format("%04d%02d%02d%02d%02d%02d", startyear, startmon, startday, starthour, startmin, startsec);
    }

    private static long toMillis(int y, int M, int d, int h, int m, int s) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time's milliseconds and any other fields that set() does not
        // overwrite, so equal field values give equal millis.
        cal.clear();
        // Calendar months are 0-based, hence M - 1 for the 1-based field.
        cal.set(y, M - 1, d, h, m, s);
        return cal.getTimeInMillis();
    }

    private static String toHms(int sec) {
        // Hours are not wrapped at 24; e.g. 3725 seconds gives 3725 / 3600 = 1, 3725 / 60 = 62 and
        // 62 % 60 = 2, 3725 % 60 = 5, so "01:02:05".
        return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }
}
