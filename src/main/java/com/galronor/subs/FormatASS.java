/*
 * Walks the lines once, tracking whether it is inside [Events] and which column order applies.
 * Each readable Dialogue line becomes a Caption in a TimedTextObject.
 */
package com.galronor.subs;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * ASS/SSA reader: the Dialogue lines of the [Events] section, laid out by its Format line.
 * Override blocks {...} are dropped and \N, \n become line breaks.
 */
public class FormatASS {

    public TimedTextObject parseFile(String fileName, String[] lines) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        boolean events = false;
        // The default column order, used until a Format line in [Events] replaces it.
        List<String> format = Arrays.asList("layer", "start", "end", "style", "name", "marginl", "marginr", "marginv", "effect", "text");
        for (String raw : lines) {
            // Drops a byte order mark so the first line still matches.
            String line = raw.replace("\uFEFF", "").trim();
            if (line.startsWith("[")) {
                events = line.equalsIgnoreCase("[Events]");
            } else if (events && line.startsWith("Format:")) {
                format = Arrays.asList(line.substring(7).replace(" ", "").toLowerCase().split(","));
            } else if (events && line.startsWith("Dialogue:")) {
                // The split limit is the column count, so commas in the last column, the text,
                // stay in place: with ten columns, text "a, b" stays whole.
                String[] fields = line.substring(9).split(",", format.size());
                try {
                    String text = fields[format.indexOf("text")]
                            .replaceAll("\\{[^}]*\\}", "")
                            .replace("\\N", "<br />").replace("\\n", "<br />").replace("\\h", " ");
                    // A missing start, end or text column gives index -1 and an exception, so that
                    // line is skipped like a short one.
                    tto.add(new Caption(new Time(fields[format.indexOf("start")]), new Time(fields[format.indexOf("end")]), text));
                } catch (RuntimeException e) {
                    // a short dialogue line or one with bad times is skipped
                }
            }
        }
        if (tto.captions.isEmpty())
            throw new FatalParsingException("No dialogue found in " + fileName);
        return tto;
    }
}
