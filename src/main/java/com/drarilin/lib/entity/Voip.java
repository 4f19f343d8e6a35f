/*
 * Write-only VOIP allowance holding start time, end time and balance, all as strings; this balance
 * is text, unlike the float balance in MemberInfo.
 */
package com.drarilin.lib.entity;

public class Voip {
    private String startTime;
    private String endTime;
    private String balance;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
