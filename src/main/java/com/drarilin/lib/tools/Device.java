/*
 * Collects the names of the system features the device reports into one comma-separated string.
 */
package com.drarilin.lib.tools;

import android.content.Context;
import android.content.pm.FeatureInfo;

/**
 * Device description sent to the server.
 */
public class Device {

    /** Names of the system features the device reports, comma separated. */
    public static String getDeviceFeatures(Context context) {
        StringBuilder sb = new StringBuilder();
        // Entries with a null name are skipped; the platform reports the OpenGL ES version that
        // way. The comma goes before every name but the first, so there is no trailing comma, and
        // no features gives an empty string.
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(feature.name);
                }
            }
        }
        return sb.toString();
    }
}
