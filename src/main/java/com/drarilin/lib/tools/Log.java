/*
 * Wraps android.util.Log so each message goes out under one fixed tag, and only while
 * ForceConstant.DEBUG is true. The varargs methods build the text with String.format first. If the
 * format needs more arguments than were passed, the exception is logged and the unformatted
 * message is written instead.
 */
package com.drarilin.lib.tools;

import com.drarilin.lib.ForceConstant;

public class Log {

    public final static String TAG = "LIB debug";

    public static void i(String msg, Object... args) {
        try {
            if (ForceConstant.DEBUG) {
                android.util.Log.i(TAG, String.format(msg, args));
            }
        } catch (java.util.MissingFormatArgumentException e) {
            // Only MissingFormatArgumentException is caught. Other format errors, such as a wrong
            // conversion type, propagate to the caller.
            android.util.Log.e(TAG, TAG, e);
            android.util.Log.i(TAG, msg);
        }
    }

    public static void d(String msg, Object... args) {
        try {
            if (ForceConstant.DEBUG) {
                android.util.Log.d(TAG, String.format(msg, args));
            }
        } catch (java.util.MissingFormatArgumentException e) {
            android.util.Log.e(TAG, TAG, e);
            android.util.Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Object... args) {
        try {
            if (ForceConstant.DEBUG) {
                android.util.Log.e(TAG, String.format(msg, args));
            }
        } catch (java.util.MissingFormatArgumentException e) {
            android.util.Log.e(TAG, TAG, e);
            android.util.Log.e(TAG, msg);
        }
    }

    public static void w(String msg, Object... args) {
        try {
            if (ForceConstant.DEBUG) {
                android.util.Log.w(TAG, String.format(msg, args));
            }
        } catch (java.util.MissingFormatArgumentException e) {
            android.util.Log.e(TAG, TAG, e);
            android.util.Log.e(TAG, msg);
        }
    }

    /**
     * A call like e("failed", ex) binds here rather than to the varargs e, because Java tries
     * fixed-arity overloads first. The message is not formatted.
     */
    public static void e(String msg, Throwable t) {
        if (ForceConstant.DEBUG) {
            android.util.Log.e(TAG, msg, t);
        }
    }
}
