/*
 * Holds a reservation reply's type and result codes as plain strings, each null until set.
 */
package com.drarilin.lib.entity;

public class Reservation {
    private String type;
    private String result;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
