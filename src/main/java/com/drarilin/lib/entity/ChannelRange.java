/*
 * Write-only pair of int bounds, begin and end, with no check that begin comes before end.
 */
package com.drarilin.lib.entity;

public class ChannelRange {
    private int begin;
    private int end;

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
