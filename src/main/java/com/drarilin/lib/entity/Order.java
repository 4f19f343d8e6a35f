/*
 * Holds one order as MyOrderParser reads it from an order element. The id, name, price, state and
 * time are all attribute strings, so price is text such as "10.00" and state is a code string such
 * as "0".
 */
package com.drarilin.lib.entity;

public class Order {
    private String id;
    private String name;
    private String price;
    private String state;
    private String time;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
