/*
 * Normalises track language codes to two-letter form. Bibliographic three-letter codes come from a
 * fixed table, other three-letter codes come from a scan of Locale's ISO languages for a matching
 * ISO3 code, and anything else is only lower-cased.
 */
package com.galronor.utils;

import java.util.Locale;
import java.util.MissingResourceException;

public class LanguageCodeHelper {
    /** ISO 639-2 bibliographic codes that differ from the terminology codes Locale knows. */
    private static final String[][] BIBLIOGRAPHIC = {
            {"alb", "sq"}, {"arm", "hy"}, {"baq", "eu"}, {"bur", "my"}, {"chi", "zh"}, {"cze", "cs"},
            {"dut", "nl"}, {"fre", "fr"}, {"geo", "ka"}, {"ger", "de"}, {"gre", "el"}, {"ice", "is"},
            {"mac", "mk"}, {"mao", "mi"}, {"may", "ms"}, {"per", "fa"}, {"rum", "ro"}, {"slo", "sk"},
            {"tib", "bo"}, {"wel", "cy"}};

    /**
     * A track's language code ("eng", "fre", "en") to the two-letter code ("en", "fr"). A code
     * with no two-letter form is returned lower-cased.
     */
    public static String mapLanguageCode(String code) {
        String lower = code.toLowerCase(Locale.US);
        // Two-letter codes and other lengths, such as "pt-br", come back unchanged apart from
        // case.
        if (lower.length() != 3)
            return lower;
        for (String[] pair : BIBLIOGRAPHIC)
            if (pair[0].equals(lower))
                return pair[1];
        // Example: "deu" is not in the table, but new Locale("de").getISO3Language() is "deu", so
        // "de" is returned.
        for (String language : Locale.getISOLanguages()) {
            try {
                if (new Locale(language).getISO3Language().equals(lower))
                    return language;
            } catch (MissingResourceException e) {
                // no three-letter code for this language
            }
        }
        return lower;
    }
}
