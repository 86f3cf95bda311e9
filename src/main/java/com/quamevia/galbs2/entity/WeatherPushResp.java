package com.quamevia.galbs2.entity;

/**
 * Push payload answering a weather request: the weather at the watch's place.
 */
public class WeatherPushResp extends CommonPushResp {
	private WeatherDataJson weatherData;

	public WeatherDataJson getWeatherData() {
		return weatherData;
	}
}
