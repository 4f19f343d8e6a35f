/*
 * Holds one programme-guide entry as ChannelBillParser reads it: its pid, its name, and its start
 * and end times as raw attribute strings rather than parsed dates. Any attribute missing from the
 * reply stays null.
 */
package com.drarilin.lib.entity;

public class ChannelBill {
    private String pid;
    private String name;
    private String startTime;
    private String endTime;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
