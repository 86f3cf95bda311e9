/*
 * Mirrors WeatherData in Serializable form, with the two lists in WeatherSum wrapped in Weathers
 * and WeatherIndexs objects that each hold a public items list. The list getters and the
 * current-entry getters reach through those wrappers, so a wrapper must be set before its items
 * are read or replaced. Every nested type is static and Serializable, so the whole tree can be
 * serialized together.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class WeatherDataJson implements Serializable {

	int error;
	String status;
	String date;
	WeatherSum results;
	
	/**
	 * Top-level currentCity, independent of WeatherSum.currentCity; each has its own setter.
	 */
	public void SetCurrentCity(String currentcity) {
		this.currentCity = currentcity;
	}
	String currentCity;
	
	
	public static class WeatherSum implements Serializable{
		private String currentCity;
		private Weathers weather_data;
		private WeatherIndexs index;
		private String pm25;


		public void SetCurrentCity(String currentcity) {
			this.currentCity = currentcity;
		}
		/**
		 * Replaces the whole wrapper object. The SetWeatherIndex(List) overload below instead
		 * writes into the wrapper already set.
		 */
		public void SetWeatherData(Weathers weather_data) {
			this.weather_data = weather_data;
		}
		public void SetWeatherIndex(WeatherIndexs index) {
			this.index = index;
		}
		/**
		 * Keeps the current WeatherIndexs wrapper and swaps only its items. If no wrapper has been
		 * set, index is null and this throws NullPointerException.
		 */
		public void SetWeatherIndex(List<WeatherIndex> items) {
			this.index.items = items;
		}
		public void Setpm25(String pm25) {
			this.pm25 = pm25;
		}

		
		/**
		 * Returns the last element of the wrapped list, e.g. items [A, B, C] give i = 2 and return
		 * C. Both the wrapper and a non-empty list must be present.
		 */
		public Weather getCurWeatherData() {
			int i = this.weather_data.items.size() - 1;
			return this.weather_data.items.get(i);
		}
		/**
		 * Same as getCurWeatherData, applied to the index wrapper's items.
		 */
		public WeatherIndex getCurWeatherIndex() {		
			int i = this.index.items.size() - 1;
			return this.index.items.get(i);
		}
		public String getCurrentCity() {
			return currentCity;
		}
		/**
		 * Unwraps to the items list, so a null wrapper throws here; get_WeatherData returns the
		 * wrapper itself instead.
		 */
		public List<Weather> getWeatherData() {
			return weather_data.items;
		}
		public List<WeatherIndex> getWeatherIndex() {
			return index.items;
		}
		public String getpm25() {
			return pm25;
		}
		/**
		 * getWeatherIndexs and get_WeatherData return the wrapper objects rather than their lists.
		 */
		public WeatherIndexs getWeatherIndexs() {
			return index;
		}
		public Weathers get_WeatherData() {
			return weather_data;
		}
	}

	/**
	 * Has the same fields and accessors as WeatherData.Weather but is a distinct type, so
	 * instances of one cannot be assigned to the other.
	 */
	public static class Weather implements Serializable{
		private String date;
		private String dayPictureUrl;
		private String nightPictureUrl;
		private String weather;
		private String wind;
		private String temperature;

		public void SetDate(String date) {
			this.date = date;
		}
		public void SetDayPictureUrl(String dayp) {
			this.dayPictureUrl = dayp;
		}	
		public String getDate() {
			return date;
		}
		public String getDayPictureUrl() {
			return dayPictureUrl;
		}
		public String getNightPictureUrl() {
			return nightPictureUrl;
		}
		public String getTemperature() {
			return temperature;
		}
		public String getWeather() {
			return weather;
		}
		public String getWind() {
			return wind;
		}
		public void setNightPictureUrl(String nightp) {
			this.nightPictureUrl=nightp;
		}
		public void setTemperature(String temperature) {
			this.temperature=temperature;
		}
		public void setWeather(String weather) {
			this.weather=weather;
		}
		public void setWind(String wind) {
			this.wind=wind;
		}
	}

	/**
	 * Has the same fields as WeatherData.WeatherIndex but is a separate Serializable type.
	 */
	public static class WeatherIndex implements Serializable{
		private String title;
		private String zs;
		private String tipt;
		private String des;

		public String getDes() {
			return des;
		}

		public String getTipt() {
			return tipt;
		}

		public String getTitle() {
			return title;
		}

		public String getZs() {
			return zs;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public void setTipt(String tipt) {
			this.tipt = tipt;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setZs(String zs) {
			this.zs = zs;
		}

	}
	/*
	 *for list
	 */
	public static class Weathers implements Serializable{
		/**
		 * Public and mutable, so code can replace or edit the list directly without going through
		 * the WeatherSum setters.
		 */
		public List<Weather> items;
	}
	
	/*
	 *for list
	 */
	public static class WeatherIndexs implements Serializable{
		/**
		 * Public like Weathers.items. The SetWeatherIndex(List) overload assigns to it in place.
		 */
		public List<WeatherIndex> items;
	}
	public void SetError(int error) {
		this.error = error;
	}
	public void SetStatus(String status) {
		this.status = status;
	}
	public void SetDate(String date) {
		this.date = date;
	}
	public void SetWeatherSum(WeatherSum weathersum) {
		this.results = weathersum;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public String getDate() {
		return date;
	}

	public int getError() {
		return error;
	}


	public String getStatus() {
		return status;
	}

	public WeatherSum getWeatherSum() {
		return results;
	}



}
