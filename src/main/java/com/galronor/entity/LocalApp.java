/*
 * Mutable holder for one installed app. A caller fills it through the setters, and a list reads
 * the name, package, icon and version back. Every field stays null or 0 until its setter runs.
 */
package com.galronor.entity;

import android.graphics.drawable.Drawable;

/**
 * An installed app as listed on the apps screen.
 */
public class LocalApp {
    private String appname;
    private String className;
    /**
     * The Drawable is held by reference, so it stays in memory as long as this entry does.
     */
    private Drawable icon;
    private String version;
    private long lastUpdateTime;
    private long firstInstallTime;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    /** The package name. */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }
}
