/*
 * Thrown by FormatASS and FormatSRT when a file yields no caption at all.
 */
package com.galronor.subs;

import java.io.IOException;

/** A subtitle file that cannot be read as its format at all. */
public class FatalParsingException extends IOException {
    public FatalParsingException(String message) {
        super(message);
    }
}
