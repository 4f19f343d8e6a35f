/*
 * Holds a server's free_slots count as a string, so callers must parse it themselves.
 */
package com.drarilin.lib.entity;

public class ServerLinkInfo {
    private String free_slots;

    public String getFree_slots() {
        return free_slots;
    }

    public void setFree_slots(String free_slots) {
        this.free_slots = free_slots;
    }
}
