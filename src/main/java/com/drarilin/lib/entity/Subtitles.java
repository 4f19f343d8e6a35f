/*
 * Holds one subtitle option: its language, its kind, an embedded track index and a file URL.
 */
package com.drarilin.lib.entity;

/**
 * A subtitle choice: type 0 is a track inside the media (track_id), type 1 a file to fetch (url).
 */
public class Subtitles {
    private String language;
    private int type;
    private int track_id;
    /**
     * url has a setter but no getter, and track_id stays 0 until set, so a type 1 entry still
     * reports track 0.
     */
    private String url;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTrack_id() {
        return track_id;
    }

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
