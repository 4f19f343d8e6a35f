/*
 * Read-only holder for one film tile's id, title and image locations. Only getters are declared,
 * so the values come from whatever creates the instances.
 */
package com.galronor.entity;

/**
 * A film tile: actionId is "<imageId>-<key>", icon a local image path or null, url the image
 * path on the server.
 */
public class ActionItemString {
    private String actionId;
    private String title;
    private String icon;
    private String url;

    public String getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
