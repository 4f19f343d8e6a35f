/*
 * Holds one playback item's film id, server, column id and name as plain strings. cloumnId is
 * spelled that way in both the field and its accessors, so callers must use getCloumnId and
 * setCloumnId.
 */
package com.drarilin.lib.entity;

public class LiveBackDetails {
    private String filmid;
    private String server;
    private String cloumnId;
    private String name;

    public String getFilmid() {
        return filmid;
    }

    public void setFilmid(String filmid) {
        this.filmid = filmid;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getCloumnId() {
        return cloumnId;
    }

    public void setCloumnId(String cloumnId) {
        this.cloumnId = cloumnId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
