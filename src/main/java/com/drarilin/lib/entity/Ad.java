/*
 * Holds one advertisement's type, its mark, and the image URLs and texts that go with it; restype
 * can be set but is never read back here.
 */
package com.drarilin.lib.entity;

import java.util.ArrayList;
import java.util.List;

public class Ad {
    private int restype;
    private int type;
    private String mark;
    /**
     * Both lists start empty and are filled through their getters, since neither has a setter.
     */
    private List<String> imgUrl = new ArrayList<String>();
    private List<String> text = new ArrayList<String>();

    public void setRestype(int restype) {
        this.restype = restype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public List<String> getText() {
        return text;
    }
}
