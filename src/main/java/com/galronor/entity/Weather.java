/*
 * Carries one weather reading: city, unit, weather type, an HTML text and an integer temperature,
 * all filled through setters.
 */
package com.galronor.entity;

public class Weather {
	private String city;
	private String unit;
	private String html_txt;
	private String weather_type;
	/**
	 * Holds whole degrees only, and reads 0 until setTemp is called.
	 */
	private int temp;

	public String getHtml_txt() {
		return html_txt;
	}

	public void setHtml_txt(String html_txt) {
		this.html_txt = html_txt;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWeather_type() {
		return weather_type;
	}

	public void setWeather_type(String weather_type) {
		this.weather_type = weather_type;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public String toString() {
		String answer = "Weather[";
		if (city != null)
			answer += "city=" + city;
		if (unit != null)
			answer += " ,unit=" + unit;
		if (weather_type != null)
			answer += " ,weatherType=" + weather_type;
		if (html_txt != null)
			answer += " ,html=" + html_txt;
		// Unlike the string fields, temp is always printed, so an unset value appears as temp=0.
		answer += " ,temp=" + temp;
		answer += " ]";
		return answer;
	}
}
