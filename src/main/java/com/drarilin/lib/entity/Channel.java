/*
 * One entry of a channel or film catalogue, holding its identity, state and server, artwork, film
 * metadata such as director, cast, ratings and runtime, and its list of Links. Java serialization
 * writes every field, including the links list, so it works only while Link and the list
 * implementation are serializable. Several fields are set but never read back here: channelPrice,
 * area, languages, imdbRating, rated, sub_url, subtitles, poster, writer, released and imdbVotes.
 */
package com.drarilin.lib.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A channel or film from a /channel list (see ChannelParser). Serializable like its Links.
 */
public class Channel implements Serializable {
    /**
     * Changing serialVersionUID, or changing fields in an incompatible way, makes Channels
     * serialized earlier fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id_xml is the only int field and defaults to 0 until set, so 0 cannot tell an unset id from
     * a real one; every other value, including prices, years and ratings, stays a string that
     * callers must parse and check for null.
     */
    private int id_xml;
    private String channelId;
    private String channelName;
    private String description;
    /**
     * channelPrice and price are separate fields with separate setters, so setting one leaves the
     * other untouched.
     */
    private String channelPrice;
    private String channelState;
    private String channelServer;
    private String channelImg;
    private String columnId;
    private String director;
    private String actor;
    private String country;
    private String year;
    private String area;
    private String genre;
    private String languages;
    private String imdbRating;
    private String rated;
    private String epg_url;
    private String sub_url;
    private String imdbID;
    private String runtime;
    private String subtitles;
    private String price;
    private String preview;
    private String poster;
    private String writer;
    private String released;
    private String imdbVotes;
    /**
     * links is null until setLinks is called.
     */
    private List<Link> links;

    public int getId_xml() {
        return id_xml;
    }

    public void setId_xml(int id_xml) {
        this.id_xml = id_xml;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChannelPrice(String channelPrice) {
        this.channelPrice = channelPrice;
    }

    public String getChannelState() {
        return channelState;
    }

    public void setChannelState(String channelState) {
        this.channelState = channelState;
    }

    public String getChannelServer() {
        return channelServer;
    }

    public void setChannelServer(String channelServer) {
        this.channelServer = channelServer;
    }

    public String getChannelImg() {
        return channelImg;
    }

    public void setChannelImg(String channelImg) {
        this.channelImg = channelImg;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public void setRated(String rated) {
        this.rated = rated;
    }

    public String getEpg_url() {
        return epg_url;
    }

    public void setEpg_url(String epg_url) {
        this.epg_url = epg_url;
    }

    public void setSub_url(String sub_url) {
        this.sub_url = sub_url;
    }

    public String getImdbID() {
        return imdbID;
    }

    public void setImdbID(String imdbID) {
        this.imdbID = imdbID;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public void setReleased(String released) {
        this.released = released;
    }

    public void setImdbVotes(String imdbVotes) {
        this.imdbVotes = imdbVotes;
    }

    public List<Link> getLinks() {
        return links;
    }

    /**
     * The list reference itself is stored, not a copy, and getLinks hands back the same object, so
     * the caller and this Channel share one list and changes through either side show in both.
     */
    public void setLinks(List<Link> links) {
        this.links = links;
    }
}
