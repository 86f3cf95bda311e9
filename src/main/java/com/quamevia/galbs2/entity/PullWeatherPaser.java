/*
 * Reads a weather XML stream event by event with Android's pull parser and builds a WeatherData
 * tree from it: top-level error, status and date, then a WeatherSum holding the city, pm25 and two
 * lists of Weather and WeatherIndex entries. A list tag creates its list. Each later date or title
 * tag appends a new entry, and the detail tags after it write into the entry appended last. The
 * tags must come in the order results, weather_data, date, details, index, title, details, because
 * each detail tag writes into an object that an earlier tag created.
 */
package com.quamevia.galbs2.entity;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Has no fields, so one instance can parse any number of streams; each call makes its own parser.
 */
public class PullWeatherPaser implements WeatherPaser {

	/**
	 * The result object is created on the START_DOCUMENT event, which the parser reports after
	 * setInput and before any tag, so it exists when the first START_TAG branch runs.
	 */
	@Override
	public WeatherData parse(InputStream is) throws IOException,
			XmlPullParserException {
		WeatherData weatherdata = null;
		XmlPullParser parser = Xml.newPullParser();
		// The stream is read as UTF-8.
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		// only the first "date" tag is the response date, later ones belong to forecast entries
		boolean bdate = true;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {

			case XmlPullParser.START_TAG:
				parser.getName();
				if (parser.getName().equals("CityWeatherResponse")) {
										
				} else if (parser.getName().equals("error")) {
					// Steps from the start tag onto its text and parses it as an int; text that is
					// not a number makes Integer.valueOf throw NumberFormatException out of parse.
					parser.getText();
					parser.next();
					weatherdata.SetError(Integer.valueOf(parser.getText()));
				} else if (parser.getName().equals("status")) {
					// Each value tag follows one pattern: next() moves onto the text inside the
					// element and getText() reads it, then the loop's own next() lands on the
					// closing tag.
					parser.next();
					weatherdata.SetStatus(parser.getText());
				} else if (parser.getName().equals("date") && bdate) {
					bdate=false;
					parser.next();
					weatherdata.SetDate(parser.getText());
				} else if (parser.getName().equals("results")) {
					// Creates the WeatherSum that all later branches reach through getWeatherSum,
					// so results must open before currentCity, pm25 and the list tags.
					weatherdata.SetWeatherSum(new WeatherData.WeatherSum());
				} else if (parser.getName().equals("currentCity")) {
					parser.next();
					weatherdata.getWeatherSum().SetCurrentCity(parser.getText());
				} else if (parser.getName().equals("pm25")) {
					parser.next();
					weatherdata.getWeatherSum().Setpm25(parser.getText());
				} else if (parser.getName().equals("weather_data")) {					
					// Installs an empty list that the following date tags append to.
					List<WeatherData.Weather> weatherlist=new ArrayList<WeatherData.Weather>();
					
					weatherdata.getWeatherSum().SetWeatherData(weatherlist);
				} else if (parser.getName().equals("date")) {
					parser.next();
					WeatherData.Weather weather = new WeatherData.Weather();
					weather.SetDate(parser.getText());
					weatherdata.getWeatherSum().getWeatherData().add(weather);
				} else if (parser.getName().equals("dayPictureUrl")) {
					parser.next();
					weatherdata.getWeatherSum().getCurWeatherData().SetDayPictureUrl(parser.getText());
				}else if (parser.getName().equals("nightPictureUrl")) {
					parser.next();
					weatherdata.getWeatherSum().getCurWeatherData().setNightPictureUrl(parser.getText());
				}else if (parser.getName().equals("weather")) {
					parser.next();
					weatherdata.getWeatherSum().getCurWeatherData().setWeather(parser.getText());
				}else if (parser.getName().equals("wind")) {
					parser.next();
					weatherdata.getWeatherSum().getCurWeatherData().setWind(parser.getText());
				}else if (parser.getName().equals("temperature")) {
					parser.next();
					weatherdata.getWeatherSum().getCurWeatherData().setTemperature(parser.getText());
				}else if (parser.getName().equals("index")) {
					// Index entries use the same scheme: title appends a WeatherIndex, and zs,
					// tipt and des write into the last one appended.
					List<WeatherData.WeatherIndex> weatherindexlist=new ArrayList<WeatherData.WeatherIndex>();
					weatherdata.getWeatherSum().SetWeatherIndex(weatherindexlist);
				} else if (parser.getName().equals("title")) {
					parser.next();
					WeatherData.WeatherIndex weatherindex = new WeatherData.WeatherIndex();
					weatherindex.setTitle(parser.getText());
					weatherdata.getWeatherSum().getWeatherIndex().add(weatherindex);
				} else if (parser.getName().equals("zs")) {
					parser.next();
					weatherdata.getWeatherSum().getCurWeatherIndex().setZs(parser.getText());
				}else if (parser.getName().equals("tipt")) {
					parser.next();
					weatherdata.getWeatherSum().getCurWeatherIndex().setTipt(parser.getText());
				}else if (parser.getName().equals("des")) {
					parser.next();
					weatherdata.getWeatherSum().getCurWeatherIndex().setDes(parser.getText());				
				} else {
					// Unknown tags advance to the next event, which is handled without the
					// next() at the bottom of the loop, so a tag right after one is not skipped.
					eventType = parser.next();
					continue;
				}
				break;
			case XmlPullParser.START_DOCUMENT:
				weatherdata = new WeatherData();
				break;
			// End tags need no work because every value is read at its start tag.
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return weatherdata;
	}

	@Override
	public String serialize(WeatherData weatherdata) throws IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		return writer.toString();
	}

}
