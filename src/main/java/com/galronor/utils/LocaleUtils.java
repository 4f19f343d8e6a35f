/*
 * Parses a language code with an optional country and variant, split on - or _, into a Locale. The
 * country part is upper-cased, so "pt-br" gives pt_BR.
 */
package com.galronor.utils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * "fr", "pt-BR" or "pt_BR" to a Locale. "no-subs", the no-subtitle entry, gives Locale.ROOT.
     */
    public static Locale toLocale(String code) {
        if (code.equals("no-subs"))
            return Locale.ROOT;
        String[] parts = code.split("[-_]");
        if (parts.length == 1)
            return new Locale(parts[0]);
        if (parts.length == 2)
            return new Locale(parts[0], parts[1].toUpperCase(Locale.US));
        return new Locale(parts[0], parts[1].toUpperCase(Locale.US), parts[2]);
    }
}
