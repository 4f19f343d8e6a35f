/*
 * Looks for lines that hold an arrow and reads the two times from each. The lines that follow, up
 * to a blank line or the next arrow, become that caption's text, joined with <br />.
 */
package com.galronor.subs;

import java.io.IOException;

/**
 * SubRip reader: blocks of a counter, "start --> end" and text lines, separated by blank lines.
 */
public class FormatSRT {

    public TimedTextObject parseFile(String fileName, String[] lines) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        int i = 0;
        while (i < lines.length) {
            String line = lines[i++].replace("\uFEFF", "").trim();
            // Counters and stray lines are passed over here.
            if (!line.contains("-->"))
                continue;
            String[] times = line.split("-->");
            Time start, end;
            try {
                start = new Time(times[0]);
                // Anything after the end time, such as position data, is cut off at the first
                // space.
                end = new Time(times[1].trim().split("\\s+")[0]);
            } catch (RuntimeException e) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (i < lines.length && lines[i].trim().length() > 0 && !lines[i].contains("-->")) {
                if (text.length() > 0)
                    text.append("<br />");
                text.append(lines[i++].trim());
            }
            // A cue with no text lines is kept with empty content.
            tto.add(new Caption(start, end, text.toString()));
        }
        if (tto.captions.isEmpty())
            throw new FatalParsingException("No subtitle found in " + fileName);
        return tto;
    }
}
