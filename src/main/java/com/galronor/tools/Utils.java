/*
 * Two independent Android helpers. One reads the external storage state to tell whether storage
 * can be used. The other changes the process default locale and the app resources' configuration
 * to a language chosen by its English display name, so every later Locale or resource lookup sees
 * the change.
 */
package com.galronor.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;

import java.util.Locale;

public class Utils {

    /** True when external storage is mounted, and writable if requireWriteAccess. */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return !requireWriteAccess || Environment.getExternalStorageDirectory().canWrite();
        return !requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Switches the app's locale to the language named in English, e.g. "French"; unknown names give English. */
    public static void setLanguage(Context context, String language) {
        Locale locale = Locale.ENGLISH;
        for (Locale l : Locale.getAvailableLocales()) {
            // Only locales with no country can match, so "French" picks fr rather than fr_FR or
            // fr_CA; with no match English is kept.
            if (l.getCountry().length() == 0 && l.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(language)) {
                locale = l;
                break;
            }
        }
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
