/*
 * Holds one product with its id, name, and start, end and current time strings, plus its price
 * options as ProductInfo entries.
 */
package com.drarilin.lib.entity;

import java.util.List;

public class Product {
    private String id;
    private String name;
    private String starttime;
    private String endtime;
    /**
     * All three times stay raw strings, so any comparison between them, such as checking
     * currenttime against endtime, is left to callers.
     */
    private String currenttime;
    /**
     * infos is null until setInfos is called, and after that it shares the caller's list.
     */
    private List<ProductInfo> infos;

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

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(String currenttime) {
        this.currenttime = currenttime;
    }

    public List<ProductInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<ProductInfo> infos) {
        this.infos = infos;
    }
}
