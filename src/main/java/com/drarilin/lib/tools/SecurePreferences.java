/*
 * Stores preference values in a private SharedPreferences file as MCrypt cipher text in hex, using
 * the plain key as the entry name. Reads go through decrypt, which fetches the hex and turns it
 * back into text, and the typed getters parse that text. Writes go through Editor, which turns
 * every value into a string and then encrypts it, so numbers and booleans share one stored form.
 */
package com.drarilin.lib.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences kept in their own file, every value stored as a string encrypted with MCrypt
 * (hex); keys stay plain. A value of another type is parsed back from its string.
 */
public class SecurePreferences {
    private static final String FILE_NAME = "secure_prefs";
    private final SharedPreferences prefs;
    private final MCrypt mcrypt = new MCrypt();

    public SecurePreferences(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private String encrypt(String value) {
        try {
            return MCrypt.bytesToHex(mcrypt.encrypt(value));
        } catch (Exception e) {
            Log.e("SecurePreferences encrypt", e);
            return null;
        }
    }

    /**
     * Returns null both when the key is absent and when the stored text cannot be decrypted, so a
     * damaged entry reads like a missing one.
     */
    private String decrypt(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            return new String(mcrypt.decrypt(stored), "UTF-8");
        } catch (Exception e) {
            Log.e("SecurePreferences decrypt " + key, e);
            return null;
        }
    }

    public String getString(String key, String defValue) {
        String value = decrypt(key);
        return value != null ? value : defValue;
    }

    public int getInt(String key, int defValue) {
        try {
            // A missing key means parseInt(null), which throws NumberFormatException. Absent,
            // undecryptable and non-numeric values therefore all give defValue.
            return Integer.parseInt(decrypt(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        try {
            // Long.parseLong(null) also throws NumberFormatException, so the fallback works the
            // same way as in getInt.
            return Long.parseLong(decrypt(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = decrypt(key);
        // Any text other than "true", ignoring case, reads as false. Only a missing or
        // undecryptable value gives defValue.
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private final SharedPreferences.Editor editor = prefs.edit();

        public Editor putString(String key, String value) {
            // A null value is stored as null, which SharedPreferences treats as removing the key.
            // encrypt also returns null when it fails, so a failed encryption removes the key
            // instead of writing it.
            editor.putString(key, value != null ? encrypt(value) : null);
            return this;
        }

        public Editor putInt(String key, int value) {
            return putString(key, String.valueOf(value));
        }

        public Editor putLong(String key, long value) {
            return putString(key, String.valueOf(value));
        }

        public Editor putBoolean(String key, boolean value) {
            return putString(key, String.valueOf(value));
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }

        public void apply() {
            editor.apply();
        }
    }
}
