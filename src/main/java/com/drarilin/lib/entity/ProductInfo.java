/*
 * Pairs a price option's id with its price, which is kept as a string rather than a number.
 */
package com.drarilin.lib.entity;

public class ProductInfo {
    private String id;
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
