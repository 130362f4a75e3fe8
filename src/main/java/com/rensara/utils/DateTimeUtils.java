/*
 * Gives the current wall-clock time in whole Unix seconds.
 */
package com.rensara.utils;

public class DateTimeUtils {

    // Seconds, the unit EGSDK compares stored upload times in.
    public static long getCurrentUnixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
