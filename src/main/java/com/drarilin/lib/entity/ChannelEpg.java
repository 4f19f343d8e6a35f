/*
 * Holds one programme-guide item with its start and end as Dates, plus title, subtitle,
 * description and category texts. The end time, episode, actor and director can be set but have no
 * getter.
 */
package com.drarilin.lib.entity;

import java.util.Date;

public class ChannelEpg {
    /**
     * setStart stores the Date object itself and getStart returns it without copying, so mutating
     * that Date from either side changes this entry.
     */
    private Date start;
    private Date end;
    private String title;
    private String description;
    private String sub_title;
    private String category;
    private String episode;
    private String actor;
    private String director;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getCategory() {
        return category;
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
}
