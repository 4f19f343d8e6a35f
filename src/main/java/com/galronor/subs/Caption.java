/*
 * Plain holder built by the format readers and stored in TimedTextObject, which keys it by its
 * start.
 */
package com.galronor.subs;

/** One subtitle: shown from start to end; content is HTML with lines joined by <br />. */
public class Caption {
    public Time start;
    public Time end;
    public String content;

    public Caption(Time start, Time end, String content) {
        this.start = start;
        this.end = end;
        this.content = content;
    }
}
