/*
 * Describes one media track by display name, language, track number (0 by default) and a selected
 * flag (false by default).
 */
package com.galronor.tools;

public class TrackInfo {
	private String display_name;
	private String track_lang;
	private int track_no=0;
	private boolean selected=false;
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public String getTrack_lang() {
		return track_lang;
	}
	public void setTrack_lang(String track_lang) {
		this.track_lang = track_lang;
	}
	public int getTrack_no() {
		return track_no;
	}
	public void setTrack_no(int track_no) {
		this.track_no = track_no;
	}
	/**
	 * A null name or language is left out; with only track_no set to 2 the result is "TrackInfo[,
	 * track+no=2, is selected=false ]".
	 */
	public String toString() {
		String answer="TrackInfo[";
		if (display_name!=null)
		answer+="display name="+display_name;
		if (track_lang!=null)
		answer+=" ,track_lang="+track_lang;
		answer+=", track+no="+track_no;
		answer+=", is selected="+selected;
		answer+=" ]";
		return answer;

	}
}
