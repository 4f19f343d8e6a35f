/*
 * Wraps a reply's single result code, kept as a string.
 */
package com.drarilin.lib.entity;

public class Root {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
