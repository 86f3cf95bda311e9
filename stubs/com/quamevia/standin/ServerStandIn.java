/*
 * Stand-in for the app's server (the url_* addresses); the real one, which commands the watches,
 * can't be had. A plain HTTP server on loopback (the JDK's com.sun.net.httpserver). Any path takes
 * the binary packets that the app's request/ classes write: it reads the header's module and
 * command and the body, and Commands answers with the JSON that the app's entity/ classes parse.
 * Multipart POSTs are the uploads (avatars, guardian photos, voice), kept in the storage folder and
 * served back under /files/. A GET of /maps/api/geocode/json is the Google geocoder's
 * (url_google_maps), answered from the table geocode.places. Where a command asks the watch for
 * something, the watch's answer goes out through PushServerStandIn. Settings: standin.properties
 * beside this file.
 * Start: ServerStandIn.main (README, "Stand-ins"), or PushServerStandIn.start(port) and then
 * ServerStandIn.start(port, push) in tests.
 */
package com.quamevia.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Properties;
import java.util.TimeZone;

public final class ServerStandIn {

	static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	static final String DATE = "yyyy-MM-dd";
	static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");

	/**
	 * fields that the app's entities hold as Date (CommonPushResp.serverTime, Track.createTime):
	 * China's time in the form Gson writes and reads a Date (its US default, with no zone), so that
	 * the app reads China's clock in the phone's zone, as it reads the server's text times
	 */
	static String dateField(Date d) {
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US);
		format.setTimeZone(CHINA);
		return format.format(d);
	}

	/**
	 * The server's clock for the times it writes and reads as text (DATE_TIME): China's time, which
	 * the app converts the phone's times to (DateTimeUtils.toLocalDateTimeString) when the phone
	 * is elsewhere.
	 */
	static SimpleDateFormat serverClock(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(CHINA);
		return format;
	}

	/** the settings file, relative to the project's folder */
	public static final String SETTINGS_FILE = "stubs/com/quamevia/standin/standin.properties";

	final Properties settings;
	final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
	/** the IMSIs of the phones whose app an activation SMS has activated (receiveSms) */
	final Set<String> activatedPhones = new HashSet<String>();
	final File storage;
	final PushServerStandIn push;
	final Commands commands;
	private final HttpServer http;
	/** pushes that the current command leaves for after its answer */
	private final List<Object[]> pendingPushes = new ArrayList<Object[]>();
	/** uploads announced by a command, by sn: {kind, watch, detail} */
	final Map<String, Object[]> uploads = new HashMap<String, Object[]>();

	private ServerStandIn(int port, Properties settings, PushServerStandIn push) throws IOException {
		this.settings = settings;
		this.push = push;
		for (String number : settings.getProperty("watches", "").split(",")) {
			if (number.trim().length() > 0) {
				watches.put(number.trim(), new Watch(number.trim(), settings));
			}
		}
		String dir = settings.getProperty("storage.dir", "").trim();
		storage = dir.length() == 0 ? Files.createTempDirectory("standin").toFile() : new File(dir);
		storage.mkdirs();
		commands = new Commands(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
	}

	/** starts on 127.0.0.1:port with the settings file's watches; push may be null (no pushes) */
	public static ServerStandIn start(int port, PushServerStandIn push) {
		return start(port, loadSettings(SETTINGS_FILE), push);
	}

	public static ServerStandIn start(int port, Properties settings, PushServerStandIn push) {
		try {
			return new ServerStandIn(port, settings, push);
		} catch (IOException e) {
			throw new IllegalStateException("server stand-in can't listen on port " + port, e);
		}
	}

	public static Properties loadSettings(String path) {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("can't read the stand-in settings " + path, e);
		}
		return p;
	}

	public void stop() {
		http.stop(0);
	}

	/** this server's address on loopback */
	String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/**
	 * Starts both stand-ins with the settings file (argument 1, default SETTINGS_FILE) on its
	 * server.port and push.port, and runs until stopped.
	 */
	public static void main(String[] args) {
		Properties settings = loadSettings(args.length > 0 ? args[0] : SETTINGS_FILE);
		int serverPort = Integer.parseInt(settings.getProperty("server.port", "18080").trim());
		int pushPort = Integer.parseInt(settings.getProperty("push.port", "18081").trim());
		PushServerStandIn push = PushServerStandIn.start(pushPort,
				settings.getProperty("push.appName", "com.quamevia.galbs2").trim());
		ServerStandIn server = start(serverPort, settings, push);
		System.out.println("server stand-in on http://127.0.0.1:" + serverPort + "/, push stand-in on ws://127.0.0.1:"
				+ pushPort + "/, files in " + server.storage);
	}

	// ---- for tests: what the watch and the phone network do on their own ----

	/**
	 * For tests: the watch sends an alarm or event push on its own (SOS 40101, fall 40201, low
	 * battery 40301, fence 20304, call reminder 40601, ...) with its text.
	 */
	public synchronized void watchEvent(String number, int command, String text) {
		commands.watchEvent(known(number), command, text);
		sendPushes();
	}

	/** For tests: the watch sends a chat message (text) or a voice message of that many seconds. */
	public synchronized void watchTalk(String number, String text, int voiceSeconds) {
		commands.watchTalk(known(number), text, voiceSeconds);
		sendPushes();
	}

	/**
	 * For tests: the watch reports its next position (watch.<number>.positions, in turn) as at
	 * that time (ms), as it does while tracking is on; TRACK_QUERY returns it.
	 */
	public synchronized void watchReports(String number, long time) {
		known(number).report(time);
	}

	/**
	 * For tests: an SMS that reaches the server, handed over as the phone network would, with the
	 * number and text of the app's SMS intent. The app's activation text (IMEI, IMSI and model,
	 * DeviceInfo.buildDeviceInfo) sent to the server's number (server.sms) activates the app on the
	 * phone of that IMSI: its next login answers it activated. Other texts or numbers change
	 * nothing; the answer tells whether the SMS activated a phone.
	 */
	public synchronized boolean receiveSms(String to, String text) {
		String[] fields = text == null ? new String[0] : text.split(",", -1);
		if (!settings.getProperty("server.sms", "").trim().equals(to) || fields.length != 3 || fields[1].isEmpty()) {
			return false;
		}
		activatedPhones.add(fields[1]);
		return true;
	}

	private Watch known(String number) {
		Watch w = watches.get(number);
		if (w == null) {
			throw new IllegalArgumentException("no watch " + number + " in the settings");
		}
		return w;
	}

	// ---- plumbing ----

	/** a push (a PushEntity msgType and its detail) to send once the current answer is out */
	void queuePush(int msgType, JsonObject detail) {
		pendingPushes.add(new Object[] {msgType, detail.toString()});
	}

	private void sendPushes() {
		if (push != null) {
			for (Object[] p : pendingPushes) {
				push.send((Integer) p[0], (String) p[1]);
			}
		}
		pendingPushes.clear();
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + first(exchange.getRequestHeaders().get("Host"),
				"127.0.0.1:" + http.getAddress().getPort()) + "/";
		if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
			File f = new File(storage, new File(path.substring(7)).getName());
			if (!f.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			// loopj's BinaryHttpResponseHandler takes only the content types it names (audio/amr)
			String name = f.getName();
			exchange.getResponseHeaders().set("Content-Type", name.endsWith(".amr") ? "audio/amr"
					: name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
			exchange.sendResponseHeaders(200, f.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
			return;
		}
		JsonObject answer;
		String type = first(exchange.getRequestHeaders().get("Content-Type"), "");
		if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/maps/api/geocode/json")) {
			answer = commands.geocode(query(exchange.getRequestURI().getRawQuery()).get("address"));
		} else if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			return;
		} else if (type.startsWith("multipart/form-data")) {
			answer = commands.upload(query(exchange.getRequestURI().getRawQuery()),
					multipartFile(type, readAll(exchange.getRequestBody())), base);
		} else {
			answer = commands.answer(Packet.parse(readAll(exchange.getRequestBody())), base);
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream o = exchange.getResponseBody()) {
			o.write(out);
		}
		sendPushes();
	}

	private static String first(List<String> values, String def) {
		return values == null || values.isEmpty() ? def : values.get(0);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** the first part of a multipart body that carries a file (else the first part), or null */
	private static byte[] multipartFile(String contentType, byte[] body) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] first = null;
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int headersStart = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			int contentEnd = next - 2;
			byte[] content = new byte[Math.max(0, contentEnd - headersEnd - 4)];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			if (headers.contains("filename=")) {
				return content;
			}
			if (first == null) {
				first = content;
			}
			at = next;
		}
		return first;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
