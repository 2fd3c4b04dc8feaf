/*
 * Replacement for the calendar library com.ab.view.calendar, written for this app from its
 * callers: string helpers.
 */
package com.ab.view.calendar;

public class AbStrUtil {

    /** Pads a one-character number to two digits: "3" gives "03". */
    public static String strFormat2(String str) {
        return str.length() == 1 ? "0" + str : str;
    }
}
