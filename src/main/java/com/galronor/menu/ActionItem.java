/*
 * Menu entry read by ActionPopup, with no setters. Each constructor sets either the drawable or
 * the URL, and the other one stays null.
 */
package com.galronor.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of a popup menu: an id, a title and an icon given as a drawable or as an image URL.
 */
public class ActionItem {
    private int actionId;
    private String title;
    private Drawable icon;
    /**
     * Read only when icon is null; ActionPopup then fetches the image through Volley.
     */
    private String iconUrl;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    /** The icon is loaded from iconUrl when the item is shown; callers pass "1" as remote. */
    public ActionItem(int actionId, String title, String iconUrl, String remote) {
        this.actionId = actionId;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Package access, so only the popup reads the icon fields.
     */
    Drawable getIcon() {
        return icon;
    }

    String getIconUrl() {
        return iconUrl;
    }
}
