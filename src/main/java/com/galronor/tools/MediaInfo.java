/*
 * Holds the audio, subtitle and video track lists of one media item as plain properties; the
 * setters store the given list itself.
 */
package com.galronor.tools;

import java.util.List;

public class MediaInfo {
	private List<TrackInfo> audio;
	private List<TrackInfo> subt;
	private List<TrackInfo> video;
	public List<TrackInfo> getSubt() {
		return subt;
	}
	public void setSubt(List<TrackInfo> subt) {
		this.subt = subt;
	}
	public List<TrackInfo> getVideo() {
		return video;
	}
	public void setVideo(List<TrackInfo> video) {
		this.video = video;
	}
	public List<TrackInfo> getAudio() {
		return audio;
	}
	public void setAudio(List<TrackInfo> audio) {
		this.audio = audio;
	}
	/**
	 * Only non-null lists are shown; with just video set to an empty list the result is
	 * "MediaInfo[ video = [] ]".
	 */
	public String toString() {
		String answer="MediaInfo[";
		if (video!=null) {
			answer += " video = "+video.toString();
		}
		if (audio!=null)
		answer += " ,audio="+audio.toString();
		if (subt!=null)
			answer += ", subtitle="+subt.toString();
		answer+=" ]";
		return answer;
	}
	
}
