/*
 * Parses a clock string into whole milliseconds once and prints it back in SRT form.
 */
package com.galronor.subs;

/**
 * A subtitle time, read from "h:mm:ss,mmm" (SRT) or "h:mm:ss.cc" (ASS/SSA).
 */
public class Time {
    private int mseconds;

    public Time(String value) {
        String[] p = value.trim().split("[:,.]");
        // The fraction is padded to three digits, so 45 centiseconds becomes 450 ms; with no
        // fraction it is 0.
        String fraction = p.length > 3 ? (p[3] + "00").substring(0, 3) : "0";
        // 1:02:03,450 gives (1*60+2)*60+3 = 3723 s, so 3723450 ms.
        mseconds = ((Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 1000
                + Integer.parseInt(fraction);
    }

    public int getMilliseconds() {
        return mseconds;
    }

    /** SRT form, e.g. 01:02:03,450. */
    @Override
    public String toString() {
        return String.format("%02d:%02d:%02d,%03d", mseconds / 3600000, mseconds / 60000 % 60, mseconds / 1000 % 60, mseconds % 1000);
    }
}
