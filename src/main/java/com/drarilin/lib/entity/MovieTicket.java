/*
 * Write-only record of a movie-ticket allowance: start and end times as strings, and an int
 * quantity that stays 0 until set.
 */
package com.drarilin.lib.entity;

public class MovieTicket {
    private String startTime;
    private String endTime;
    private int quantity;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
