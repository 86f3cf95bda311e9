/*
 * Stand-in (not the real server): what ServerStandIn knows and keeps about one watch. Its number,
 * password, SIM, position and health readings come from the settings (standin.properties,
 * watch.<number>.<key>); what the app's set-commands send (guardians, contacts, groups, fences,
 * schedules, quiet periods, settings, nickname) is kept here and returned to the queries.
 */
package com.quamevia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Watch {

	final String number;
	private final Properties settings;

	String password;
	String imsi;
	String nickName;
	String email;
	String countryCode;
	String softVersion;
	String hdUrl;
	int localization;
	int battery;
	boolean online;
	boolean activated;
	boolean appActivated;
	boolean passwordChanged;
	/** the paid service: nothing in the stand-ins sets it; only the tests' own code does */
	boolean paid;
	String paidUntil;

	/** AppConfigration's single settings (batPat, isSleep, bloodp_Interval, disableTime, ...) */
	JsonObject config;
	final List<Guardian> guardians = new ArrayList<Guardian>();
	final List<Contact> contacts = new ArrayList<Contact>();
	final List<Fence> fences = new ArrayList<Fence>();
	final List<Schedule> schedules = new ArrayList<Schedule>();
	final List<Group> groups = new ArrayList<Group>();
	final List<Track> tracks = new ArrayList<Track>();
	final List<Reading> readings = new ArrayList<Reading>();
	/** what the app sent to the watch by VOICE_TALK */
	final List<String> messages = new ArrayList<String>();
	/** positions the watch reports in turn: lat, lon, address */
	final List<String[]> positions = new ArrayList<String[]>();
	private int nextPosition;
	long lastTrackReport;
	int nextFenceId = 1;

	Watch(String number, Properties settings) {
		this.number = number;
		this.settings = settings;
		password = get("password", "123456");
		imsi = get("imsi", "");
		nickName = get("nickName", "");
		email = get("email", "");
		countryCode = get("countryCode", "86");
		softVersion = get("softVersion", "1.0");
		hdUrl = "";
		localization = Integer.parseInt(get("localization", "0"));
		battery = Integer.parseInt(get("battery", "100"));
		online = "1".equals(get("online", "1"));
		activated = "1".equals(get("activated", "1"));
		appActivated = "1".equals(get("appActivated", "1"));
		passwordChanged = "1".equals(get("passwordChanged", "1"));
		for (String p : get("positions", "0,0,").split(";")) {
			String[] f = p.split(",", 3);
			positions.add(new String[] {f[0].trim(), f.length > 1 ? f[1].trim() : "0", f.length > 2 ? f[2].trim() : ""});
		}
		factoryReset();
	}

	String get(String key, String def) {
		return settings.getProperty("watch." + number + "." + key, def).trim();
	}

	/** back to the settings' factory state: no stored lists, config.* defaults, the main guardian */
	void factoryReset() {
		config = new JsonObject();
		for (Map.Entry<Object, Object> e : settings.entrySet()) {
			String key = (String) e.getKey();
			if (key.startsWith("config.")) {
				config.add(key.substring(7), primitive(((String) e.getValue()).trim()));
			}
		}
		guardians.clear();
		contacts.clear();
		fences.clear();
		schedules.clear();
		groups.clear();
		tracks.clear();
		readings.clear();
		messages.clear();
		String main = get("guardian", "");
		if (main.length() > 0) {
			guardians.add(new Guardian(main, get("guardianName", ""), 1, ""));
		}
	}

	private static JsonPrimitive primitive(String value) {
		try {
			return new JsonPrimitive(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			try {
				return new JsonPrimitive(Double.parseDouble(value));
			} catch (NumberFormatException e2) {
				return new JsonPrimitive(value);
			}
		}
	}

	int getInt(String key) {
		JsonElement e = config.get(key);
		return e == null ? 0 : e.getAsInt();
	}

	double getDouble(String key) {
		JsonElement e = config.get(key);
		return e == null ? 0 : e.getAsDouble();
	}

	String getString(String key) {
		JsonElement e = config.get(key);
		return e == null ? "" : e.getAsString();
	}

	/** the next position of the watch's round (watch.<n>.positions) as a track point at time */
	Track report(long time) {
		String[] p = positions.get(nextPosition);
		nextPosition = (nextPosition + 1) % positions.size();
		Track t = new Track(Double.parseDouble(p[0]), Double.parseDouble(p[1]), p[2], new Date(time));
		tracks.add(t);
		lastTrackReport = time;
		return t;
	}

	Guardian guardian(String phone) {
		for (Guardian g : guardians) {
			if (g.phone.equals(phone)) {
				return g;
			}
		}
		return null;
	}

	Contact contact(String phone) {
		for (Contact c : contacts) {
			if (c.phone.equals(phone)) {
				return c;
			}
		}
		return null;
	}

	Fence fence(String title) {
		for (Fence f : fences) {
			if (f.title.equals(title)) {
				return f;
			}
		}
		return null;
	}

	Schedule schedule(String title) {
		for (Schedule s : schedules) {
			if (s.title.equals(title)) {
				return s;
			}
		}
		return null;
	}

	Group group(String title) {
		for (Group g : groups) {
			if (g.title.equals(title)) {
				return g;
			}
		}
		return null;
	}

	static final class Guardian {
		String phone;
		String nickName;
		int isMain;
		String cornet;
		String headUrl = "";
		final Date time = new Date();

		Guardian(String phone, String nickName, int isMain, String cornet) {
			this.phone = phone;
			this.nickName = nickName;
			this.isMain = isMain;
			this.cornet = cornet;
		}
	}

	static final class Contact {
		String phone;
		String nickName;
		String cornet;
		String imsi = "";
		int type;
		final Date time = new Date();

		Contact(String phone, String nickName, String cornet, int type) {
			this.phone = phone;
			this.nickName = nickName;
			this.cornet = cornet;
			this.type = type;
		}
	}

	/** field names as the app's dao.EleFence has them, for Gson */
	static final class Fence {
		Long id;
		String title;
		double lat;
		double lon;
		int radius;
		int alertTime;
		int alertType;
		int fenceType;
		boolean isPush = true;
	}

	static final class Schedule {
		String title;
		/** yyyy-MM-dd HH:mm:ss (once), HH:mm:ss (weekly) */
		String time;
		/** week days (once: 0) */
		int period;
		/** 1 every week, 2 once */
		int type;
	}

	static final class Group {
		String title;
		int beginTime;
		int endTime;
		int day;
		int switches;
		final List<Phone> phoneItems = new ArrayList<Phone>();
	}

	static final class Phone {
		String name;
		String phone;

		Phone(String name, String phone) {
			this.name = name;
			this.phone = phone;
		}
	}

	/** field names as the app's dao.Track has them, for Gson */
	static final class Track {
		Long id;
		double lat;
		double lon;
		String location;
		Date createTime;

		Track(double lat, double lon, String location, Date createTime) {
			this.lat = lat;
			this.lon = lon;
			this.location = location;
			this.createTime = createTime;
		}
	}

	/** one health reading the watch reported: 1 steps, 2 blood pressure, 3 temperature */
	static final class Reading {
		final int type;
		final Date time;
		final double[] values;

		Reading(int type, Date time, double... values) {
			this.type = type;
			this.time = time;
			this.values = values;
		}
	}
}
