/*
 * Describes one media track by number, display name, language and a selected flag, all filled
 * through setters; toString skips a null name or language but always prints the number and the
 * flag.
 */
package com.galronor.entity;

public class TrackInfo {
	/**
	 * track_no starts at 0 and selected at false unless a setter changes them.
	 */
	private int track_no = 0; 
	private String display_name;
	private String track_lang;
	private boolean selected = false;
	
	public boolean isSelected(){
		return selected;
	}

	public void setSelected(boolean selected){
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

	public int getTrack_no(){
		return this.track_no;
	}
	
	public void setTrack_no(int track_no){
		this.track_no = track_no;
	}
	
	@Override
	public String toString() {
		String answer = "TrackInfo[";
		if (display_name != null)
			answer += "display name=" + display_name;
		if (track_lang != null)
			answer += " ,track_lang=" + track_lang;
		answer += ", track+no=" + track_no;
		answer += ", is selected=" + selected;
		answer += " ]";
		return answer;
	}
	
	
}
