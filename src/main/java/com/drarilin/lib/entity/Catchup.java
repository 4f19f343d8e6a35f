/*
 * Describes one catch-up programme: its airing window as Dates, the programme texts, and the
 * channel and peer-to-peer source values used to replay it. Of the two times only start can be
 * read back. Stop, sub_title, description, category, episode, actor and director are set but have
 * no getter here.
 */
package com.drarilin.lib.entity;

import java.util.Date;

public class Catchup {
    /**
     * Start and stop are held as java.util.Date, unlike ChannelBill and MYReservation, which keep
     * their times as raw strings.
     */
    private Date start;
    private Date stop;
    private String channel_name;
    private String title;
    private String sub_title;
    private String description;
    private String category;
    private String episode;
    private String actor;
    private String director;
    /**
     * channelId, p2pId and p2pServer are stored as given, with no checks or defaults, so a value
     * that was never set stays null.
     */
    private String channelId;
    private String p2pId;
    private String p2pServer;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setStop(Date stop) {
        this.stop = stop;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getP2pId() {
        return p2pId;
    }

    public void setP2pId(String p2pId) {
        this.p2pId = p2pId;
    }

    public String getP2pServer() {
        return p2pServer;
    }

    public void setP2pServer(String p2pServer) {
        this.p2pServer = p2pServer;
    }
}
