/*
 * Holds one reservation as MYReservationParser fills it: the programme pid and name, the id of the
 * channel it belongs to, and start and end times as raw strings. Each field is null where the
 * reply lacked that attribute.
 */
package com.drarilin.lib.entity;

public class MYReservation {
    private String pid;
    private String name;
    /**
     * channelId is the only value tying the reservation to a channel, and it is stored exactly as
     * received.
     */
    private String channelId;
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

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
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
