/*
 * Groups a media item's tracks into three TrackInfo lists, one each for video, audio and
 * subtitles, each set and read as a whole through its setter and getter.
 */
package com.galronor.entity;

import java.util.List;

public class MediaInfo {

	private List<TrackInfo> video;
	private List<TrackInfo> audio;
	private List<TrackInfo> subt;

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

	@Override
	public String toString() {
		String answer = "MediaInfo[";
		// A list is printed only when non-null, so an unset list leaves no entry, while an empty
		// list prints as [].
		if (video != null)
			answer += " video = " + video.toString();
		if (audio != null)
			answer += " ,audio=" + audio.toString();
		if (subt != null)
			answer += ", subtitle=" + subt.toString();
		answer += " ]";
		return answer;
	}

}
