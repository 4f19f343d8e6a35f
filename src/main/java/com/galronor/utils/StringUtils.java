/*
 * Capitalises the first character of a string using the default locale's upper-casing rules.
 */
package com.galronor.utils;

public class StringUtils {

    /** "français" becomes "Français"; an empty string stays empty. */
    public static String uppercaseFirst(String text) {
        if (text.length() == 0)
            return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
