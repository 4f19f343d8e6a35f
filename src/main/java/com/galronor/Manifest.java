/*
 * Holds the app's custom permission name as a string constant.
 */
package com.galronor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.galronor.permission.JPUSH_MESSAGE";
    }
}
