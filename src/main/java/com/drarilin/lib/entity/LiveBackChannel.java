/*
 * Builds the playback folder tree, where each node holds an id, a display name, its URL fragment
 * and, optionally, child folders of the same type.
 */
package com.drarilin.lib.entity;

import java.util.List;

/**
 * A playback (catch-up) folder; url is what PlayBackDetailsRequest appends to /playbackdoc.
 */
public class LiveBackChannel {
    private String id;
    private String name;
    private String url;
    /**
     * lowerColumn is null unless set, which marks a leaf; the list passed in is kept, not copied.
     */
    private List<LiveBackChannel> lowerColumn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<LiveBackChannel> getLowerColumn() {
        return lowerColumn;
    }

    public void setLowerColumn(List<LiveBackChannel> lowerColumn) {
        this.lowerColumn = lowerColumn;
    }
}
