/*
 * Mutable holder for channel playback data: three ints, a text field and a list of ChannelRange
 * entries, each with a plain getter and setter. Unlike Link it is not Serializable, and the setter
 * keeps the list reference it is given.
 */
package com.drarilin.lib.entity;

import java.util.List;

public class P2PChanelInfo {
	private int play;
	private String cmsinfo;
	private List<ChannelRange> datarange;
	private int packageSize;
	private int bitRate;

	public List<ChannelRange> getDatarange() {
		return datarange;
	}

	public void setDatarange(List<ChannelRange> datarange) {
		this.datarange = datarange;
	}

	public String getCmsinfo() {
		return cmsinfo;
	}

	public void setCmsinfo(String cmsinfo) {
		this.cmsinfo = cmsinfo;
	}

	public int getPlay() {
		return play;
	}

	public void setPlay(int play) {
		this.play = play;
	}

	public int getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}
}
