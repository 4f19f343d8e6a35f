/*
 * Two int constants: a create mode (0) and open mode (1).
 */
package com.galronor.activities;

public class SelectionMode {

    public static final int MODE_CREATE = 0;
    public static final int MODE_OPEN = 1;
}
