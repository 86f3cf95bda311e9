/*
 * Holds a parsed weather response: error code, status, date, and a WeatherSum with the city, pm25,
 * a list of daily Weather entries and a list of WeatherIndex entries. PullWeatherPaser builds it
 * step by step. It creates each list first, appends entries, and fills the newest one through
 * getCurWeatherData and getCurWeatherIndex.
 */
package com.quamevia.galbs2.entity;

import java.util.List;

public class WeatherData {

	/**
	 * Package-visible fields, set through the capitalised Set methods below.
	 */
	int error;
	String status;
	String date;
	WeatherSum results;
	
	/**
	 * This top-level currentCity is separate from WeatherSum's. PullWeatherPaser writes only the
	 * nested one, so getCurrentCity here returns null unless this setter is called.
	 */
	public void SetCurrentCity(String currentcity) {
		this.currentCity = currentcity;
	}
	String currentCity;
	
	
	/**
	 * Static, so it can be created without a WeatherData instance, as the parser does before
	 * handing it to SetWeatherSum.
	 */
	public static class WeatherSum {
		private String currentCity;
		private List<Weather> weather_data;
		private List<WeatherIndex> index;
		private String pm25;


		public void SetCurrentCity(String currentcity) {
			this.currentCity = currentcity;
		}
		public void SetWeatherData(List<Weather> weather_data) {
			this.weather_data = weather_data;
		}
		public void SetWeatherIndex(List<WeatherIndex> index) {
			this.index = index;
		}
		public void Setpm25(String pm25) {
			this.pm25 = pm25;
		}

		
		/**
		 * Returns the last entry, the one appended most recently: for [A, B], size 2 gives i = 1
		 * and returns B. The list must be set and non-empty, because an empty list leads to
		 * get(-1), which throws IndexOutOfBoundsException.
		 */
		public Weather getCurWeatherData() {
			int i = this.weather_data.size() - 1;
			return this.weather_data.get(i);
		}
		/**
		 * Same rule for the index list: it returns the newest WeatherIndex and needs a non-empty
		 * list.
		 */
		public WeatherIndex getCurWeatherIndex() {		
			int i = this.index.size() - 1;
			return this.index.get(i);
		}
		public String getCurrentCity() {
			return currentCity;
		}
		public List<Weather> getWeatherData() {
			return weather_data;
		}
		public List<WeatherIndex> getWeatherIndex() {
			return index;
		}
		public String getpm25() {
			return pm25;
		}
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



	/**
	 * One forecast entry. The parser creates it on a date tag and fills the other fields from the
	 * tags that follow.
	 */
	public static class Weather {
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
	 * One index entry, created on a title tag, with zs, tipt and des filled afterwards.
	 */
	public static class WeatherIndex {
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

}
