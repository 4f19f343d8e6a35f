/*
 * Fixed once built: the constructor sets the directory, file name and relative URL of one image to
 * fetch and store, and only getters follow.
 */
package com.drarilin.lib.entity;

/**
 * An image to keep at SDPATH + dir + "/" + name + ".png", fetched from SERVER_PATH + url.
 */
public class Image {
    private String dir;
    private String name;
    private String url;

    public Image(String dir, String name, String url) {
        this.dir = dir;
        this.name = name;
        this.url = url;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
