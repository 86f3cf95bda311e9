/*
 * Contract for turning an input stream into WeatherData and WeatherData back into a string;
 * PullWeatherPaser implements it with XmlPullParser.
 */
package com.quamevia.galbs2.entity;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public interface WeatherPaser {
	WeatherData parse(InputStream is) throws IOException, XmlPullParserException;
	String serialize(WeatherData weatherdata) throws IOException;
}
