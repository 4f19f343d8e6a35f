/*
 * Plain serializable holder for one link record: eight string fields, each set and read through
 * its own getter and setter, with no validation or derived state, so any field stays null until
 * set.
 */
package com.drarilin.lib.entity;

import java.io.Serializable;

public class Link implements Serializable {

	/**
	 * Explicit version id, so Java serialization uses this value instead of deriving one from the
	 * class shape.
	 */
	private static final long serialVersionUID = 2505575746284614000L;

	private String billsUrl;
	private String httpurl;
	private String linkId;
	private String filmId;
	private String serverType;
	private String filmName;
	private String filmFormat;
	private String linkType;

	public String getHttpurl() {
		return httpurl;
	}

	public void setHttpurl(String httpurl) {
		this.httpurl = httpurl;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getFilmId() {
		return filmId;
	}

	public void setFilmId(String filmId) {
		this.filmId = filmId;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getFilmName() {
		return filmName;
	}

	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}

	public String getFilmFormat() {
		return filmFormat;
	}

	public void setFilmFormat(String filmFormat) {
		this.filmFormat = filmFormat;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getBillsUrl() {
		return billsUrl;
	}

	public void setBillsUrl(String billsUrl) {
		this.billsUrl = billsUrl;
	}

	@Override
	public String toString() {
		// Only six of the eight fields appear in this text; billsUrl and httpurl are left out.
		return "Link [linkId=" + linkId + ", filmId=" + filmId
				+ ", serverType=" + serverType + ", filmName=" + filmName
				+ ", filmFormat=" + filmFormat + ", linkType=" + linkType + "]";
	}

}
