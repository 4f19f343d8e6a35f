/*
 * Collects captions from the format readers and writes them out again as numbered SubRip text.
 */
package com.galronor.subs;

import java.util.TreeMap;

/** Parsed subtitles: the captions keyed by start time in ms, so in start order. */
public class TimedTextObject {
    public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();

    void add(Caption caption) {
        int key = caption.start.getMilliseconds();
        // Equal starts are moved up by 1 ms in the key only: two captions at 5000 get keys 5000
        // and 5001, and their own times stay unchanged.
        while (captions.containsKey(key))
            key++;
        captions.put(key, caption);
    }

    public String toSRT() {
        StringBuilder srt = new StringBuilder();
        int n = 1;
        for (Caption c : captions.values()) {
            srt.append(n++).append('\n')
                    .append(c.start).append(" --> ").append(c.end).append('\n')
                    .append(c.content.replace("<br />", "\n")).append("\n\n");
        }
        return srt.toString();
    }
}
