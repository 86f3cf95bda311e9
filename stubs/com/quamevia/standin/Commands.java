/*
 * Stand-in (not the real server): ServerStandIn's table of command handlers. Each reads the body
 * as the app's request/ packet for that command writes it and answers with the JSON that its
 * caller parses into the app's entity/ classes. State 1 is success; errors follow the app's
 * ErrorCodeHandler codes, -(command * 100 + n): n 1 the account is no known watch, 2 the item is
 * unknown or already there, 3 a wrong password (LOGIN: 2 unknown number, 3 wrong password,
 * 6 watch not activated; fences: 5 unknown or already there, 6 a title taken); -23 the watch's
 * service is not paid (the commands of service.commands); -1 a packet that can't be read.
 * The watch's own answers (position, photo, recording, health readings, weather) go out as pushes.
 */
package com.quamevia.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.quamevia.cloud.entity.PushEntity;
import com.quamevia.commons.util.Rc4Cipher;
import com.quamevia.galbs2.request.ProtocolConstants.Command;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Commands {

	interface Handler {
		JsonObject handle(Call c) throws IOException;
	}

	/** one request being answered */
	static final class Call {
		final Packet packet;
		/** the watch of the packet's account (null for LOGIN) */
		final Watch watch;
		/** http://host:port/ as the app addressed this server */
		final String base;

		Call(Packet packet, Watch watch, String base) {
			this.packet = packet;
			this.watch = watch;
			this.base = base;
		}
	}

	/** a command refused with this state */
	static final class Refused extends RuntimeException {
		final int state;

		Refused(int state) {
			super(null, null, false, false);
			this.state = state;
		}
	}

	private static final int SERVICE_NOT_PAID = -23;
	private static final int BAD_PACKET = -1;
	private static final int GA_LBS = PushEntity.CloudMsgType.GA_LBS.getIndex();

	private final ServerStandIn server;
	private final Map<Integer, Handler> table = new HashMap<Integer, Handler>();
	/** orderId: the watch, its package and whether it is paid (nothing here pays an order) */
	final Map<String, Object[]> orders = new LinkedHashMap<String, Object[]>();
	private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
			(JsonSerializer<Date>) (d, type, context) -> new JsonPrimitive(ServerStandIn.dateField(d))).create();
	private int nextId = 1;

	Commands(ServerStandIn server) {
		this.server = server;
		// user manager
		on(Command.LOGIN, this::login);
		on(Command.INIT_MONITORED_INFO, this::initMonitoredInfo);
		on(Command.ACTIVATE, this::activate);
		on(Command.MODIFY_PASSWORD, this::modifyPassword);
		on(Command.SET_NICKNAME, this::setNickname);
		on(Command.AVATORICO, this::avatar);
		on(Command.PUPIL_INFO_QUERY, this::pupilInfo);
		on(Command.ONLINE_STATE_QUERY, this::onlineState);
		on(Command.GUARDIAN_ADD, this::guardianAdd);
		on(Command.GUARDIAN_DELETE, this::guardianDelete);
		on(Command.GUARDIAN_LIST_QUERY, this::guardianList);
		on(Command.GUARDIAN_MODIFY, this::guardianModify);
		on(Command.GUARDIAN_HEAD_IMAGE_REQUEST, this::guardianHeadImage);
		on(Command.DEVICE_ATTR_QUERY, this::deviceAttr);
		on(Command.PRODUCT_LIST_QUERY, this::products);
		on(Command.FIRMPRODUCT_LIST_QUERY, this::products);
		on(Command.CONTACT_ADD, this::contactAdd);
		on(Command.CONTACT_MODIFY, this::contactModify);
		on(Command.CONTACT_DELETE, this::contactDelete);
		on(Command.CONTACT_LIST_QUERY, this::contactList);
		on(Command.FRIEND_ADD, this::friendAdd);
		on(Command.FRIEND_DELETE, this::friendDelete);
		// location
		on(Command.LOCATION, this::locate);
		on(Command.TRACK_REALTIME_SETTING_QUERY, this::trackSetting);
		on(Command.TRACK_SWITCH, this::trackSwitch);
		on(Command.TRACK_QUERY, this::trackQuery);
		on(Command.ELETRONIC_FENCE_ADD, this::fenceAdd);
		on(Command.ELETRONIC_FENCE_MODIFY, this::fenceModify);
		on(Command.ELETRONIC_FENCE_DELETE, this::fenceDelete);
		on(Command.ELETRONIC_FENCE_LIST_QUERY, this::fenceList);
		on(Command.VOICE_MONITOR, this::voiceMonitor);
		on(Command.VOICE_TALK, this::voiceTalk);
		on(Command.RECORD_MONITOR, this::recordMonitor);
		on(Command.RECORD_MONITOR_SMS, this::recordMonitor);
		on(Command.LOCATION_WEATHER, this::weather);
		on(Command.LOCATION_PHOTO_MINTOR, this::photo);
		// system manager
		on(Command.DEVICES_SOFTWARE_ALL_SETTING, this::allSettings);
		on(Command.DEVICES_SOFTWARE_ENABLE_MODULE, this::features);
		on(Command.DEVICES_RESET_FACTRORY_DEFALTS, this::factoryReset);
		on(Command.GET_NOOPERATION_LIST, this::serviceCommands);
		// care
		on(Command.CARE_AGAINST_FALL_ALARM_SWITCH, c -> modeSwitch(c, "falloff"));
		on(Command.CARE_LOWER_BATTERY_SWITCH, c -> modeSwitch(c, "batAlarm"));
		on(Command.CARE_ANTIHARASSMENT_SWITCH, this::groupSwitch);
		on(Command.CARE_ANTIHARASSMENT_GROUP_SET, this::groupSet);
		on(Command.CARE_ANTIHARASSMENT_CONTACTER, this::groupPhone);
		on(Command.CARE_ANTIHARASSMENT_LIST_INQUIRE, this::groupList);
		on(Command.CARE_CALENdAR_OPEN, this::scheduleSet);
		on(Command.CARE_CALENdAR_CLOSE, this::scheduleDelete);
		on(Command.CARE_CALENdAR_INQUIRE, this::scheduleList);
		// health
		on(Command.HEALTH_PEDOMETER_SWITCH, this::pedometerSwitch);
		on(Command.HEALTH_PEDOMETER_SETTING_INQUIRE, this::pedometerSetting);
		on(Command.HEALTH_PEDOMETER_RESULT_INQUIRE, this::pedometerData);
		on(Command.HEALTH_BLOOD_MOINITOR_SWITCH, this::bloodSwitch);
		on(Command.HEALTH_BLOOD_SETTING_INQUIRE, this::bloodSetting);
		on(Command.HEALTH_BLOOD_INQUIRE, this::bloodData);
		on(Command.HEALTH_BLOOD_DATA_UPLOAD, this::bloodUpload);
		on(Command.HEALTH_THERMOMETER_SWITCH, this::temperatureSwitch);
		on(Command.HEALTH_THERMOMETER_SETTINT_INQUIRE, this::temperatureSetting);
		on(Command.HEALTH_THERMOMETER_INQUIRE, this::temperatureData);
		on(Command.HEALTH_THERMOMETER_DATA_UPLOAD, this::temperatureUpload);
		on(Command.HEALTH_DATA_LIST_INQUIRE, this::healthData);
		on(Command.HEALTH_SLEEP_SWITCH, c -> valueSet(c, "isSleep"));
		on(Command.HEALTH_SLEEP_SETTINT_INQUIRE, c -> ok("isSleep", c.watch.getInt("isSleep")));
		on(Command.HEALTH_SEDENTARY_SWITCH, this::sedentarySwitch);
		on(Command.HEALTH_SEDENTARY_SETTINT_INQUIRE, c -> ok("isSedentary", c.watch.getInt("isSedentary"),
				"sedentaryInterval", c.watch.getInt("sedentaryInterval"),
				"sedentaryAlarmType", c.watch.getInt("sedentaryAlarmType")));
		// settings
		on(Command.SETTING_POWER_MODE_INQUIRE, c -> ok("batPat", c.watch.getInt("batPat")));
		on(Command.SETTING_POWER_MODE_CFG_INQUIRE, this::powerModeConfig);
		on(Command.SETTING_POWER_MODE_SWITCH, c -> modeSet(c, "batPat"));
		on(Command.SETTING_REMOTE_SHUTDWON, this::shutdown);
		on(Command.SETTING_DEVICES_FIND, this::watchCommand);
		on(Command.SETTING_TIME_SYNC_SWITCH, c -> modeSwitch(c, "syncTime"));
		on(Command.SETTING_NOTIFICATION_TYPE_SET, c -> modeSet(c, "msgRecType"));
		on(Command.SETTING_NOTIFICATION_TYPE_INQUIRE, c -> ok("alarmType", c.watch.getInt("msgRecType")));
		on(Command.SETTING_TIMEQUANTUM_TYPE_SET, this::quietPeriods);
		on(Command.SETTING_TIMEQUANTUM_TYPE_INQUIRE, c -> ok("disableTime", c.watch.getString("disableTime")));
		on(Command.SETTING_TIME_ON_OFF_SET, this::timeOnOff);
		on(Command.SETTING_BLE_GUARD_ON_OR_OFF, c -> valueSet(c, "isBluetlostSwitch"));
		on(Command.SETTING_FRIEND_ON_OFF_SET, c -> valueSet(c, "isFriend"));
		on(Command.SETTING_FRIEND_ON_OFF_INQUIRE, c -> ok("isFriendSwitch", c.watch.getInt("isFriend")));
		// pay
		on(Command.PAY_PACKAGE_INFO_GET, this::payPackages);
		on(Command.PAY_ORDER, this::payOrder);
		on(Command.PAY_OERDER_STATE_GET, this::payOrderState);
	}

	private void on(Command command, Handler handler) {
		table.put(command.getCode(), handler);
	}

	/** the answer to one packet */
	JsonObject answer(Packet p, String base) {
		JsonObject answer;
		try {
			if (p == null) {
				throw new Refused(BAD_PACKET);
			}
			Handler h = table.get(p.command);
			if (h == null || p.command / 10000 != p.module) {
				throw new Refused(BAD_PACKET);
			}
			Watch w = null;
			if (p.command != Command.LOGIN.getCode()) {
				w = server.watches.get(p.token);
				if (w == null) {
					throw refuse(p.command, 1);
				}
				if (!w.paid && Arrays.asList(serviceCommands().split(",")).contains(String.valueOf(p.command))) {
					throw new Refused(SERVICE_NOT_PAID);
				}
			}
			answer = h.handle(new Call(p, w, base));
		} catch (Refused r) {
			answer = new JsonObject();
			answer.addProperty("state", r.state);
		} catch (RuntimeException | IOException e) {
			if (!(e instanceof IllegalArgumentException)) {
				e.printStackTrace();
			}
			answer = new JsonObject();
			answer.addProperty("state", BAD_PACKET);
		}
		if (!answer.has("serverTime")) {
			answer.addProperty("serverTime", now());
		}
		return answer;
	}

	private static Refused refuse(int command, int n) {
		return new Refused(-(command * 100 + n));
	}

	private static Refused refuse(Call c, int n) {
		return refuse(c.packet.command, n);
	}

	// ---- answers ----

	private static JsonObject ok(Object... keyValues) {
		JsonObject o = obj(keyValues);
		o.addProperty("state", 1);
		return o;
	}

	private static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			put(o, (String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static void put(JsonObject o, String key, Object value) {
		if (value instanceof JsonElement) {
			o.add(key, (JsonElement) value);
		} else if (value instanceof Number) {
			o.addProperty(key, (Number) value);
		} else if (value instanceof Boolean) {
			o.addProperty(key, (Boolean) value);
		} else {
			o.addProperty(key, value == null ? null : value.toString());
		}
	}

	private JsonObject okWithId(Call c) {
		return withOnline(c, ok("msgId", nextId++));
	}

	/** CommonResponse.onlineItems: whether the watch can be reached */
	private static JsonObject withOnline(Call c, JsonObject o) {
		JsonArray items = new JsonArray();
		JsonObject item = new JsonObject();
		item.addProperty("phone", c.watch.number);
		item.addProperty("online", c.watch.online ? 1 : 0);
		items.add(item);
		o.add("onlineItems", items);
		return o;
	}

	private static String now() {
		return format(new Date());
	}

	/** a push from the watch as CommonPushResp and its subclasses carry it */
	private JsonObject pushFrom(Watch w, int respType) {
		JsonObject o = new JsonObject();
		o.addProperty("msgId", nextId++);
		o.addProperty("respType", respType);
		o.addProperty("serverTime", ServerStandIn.dateField(new Date()));
		o.addProperty("battery", w.battery);
		o.addProperty("isResp", 1);
		o.addProperty("sender", w.number);
		o.addProperty("opStatus", 1);
		return o;
	}

	private void push(JsonObject detail) {
		server.queuePush(GA_LBS, detail);
	}

	// ---- user manager ----

	/** EncryptedRequest: number (16), length (2), RC4 of the password */
	private JsonObject login(Call c) {
		String number = c.packet.readString(16);
		String password = new String(Rc4Cipher.rc4Crypt(c.packet.readBytes(c.packet.readInt(2))), StandardCharsets.UTF_8);
		Watch w = server.watches.get(number);
		if (w == null) {
			throw refuse(c, 2);
		}
		if (!w.password.equals(password)) {
			throw refuse(c, 3);
		}
		if (!w.activated) {
			throw refuse(c, 6);
		}
		Watch.Guardian main = null;
		for (Watch.Guardian g : w.guardians) {
			if (g.isMain == 1) {
				main = g;
			}
		}
		return ok("phone", w.number, "nickName", w.nickName, "imsi", w.imsi, "countryCode", w.countryCode,
				"endValidTime", endValidTime(w), "groupId", w.imsi, "email", w.email,
				"gPhone", main == null ? "" : main.phone, "hdUrl", w.hdUrl, "bSoftVersion", w.softVersion,
				"localization", w.localization, "online", w.online ? 1 : 0, "isEdit", w.passwordChanged ? 1 : 0,
				"exist", w.appActivated || server.activatedPhones.contains(c.packet.appKey) ? 1 : 0,
				"bIsValidity", w.paid ? 1 : 0);
	}

	/** the service's end: the paid date, or yesterday while it isn't paid */
	private static String endValidTime(Watch w) {
		if (w.paid) {
			return w.paidUntil == null ? "" : w.paidUntil;
		}
		return ServerStandIn.serverClock(ServerStandIn.DATE).format(new Date(System.currentTimeMillis() - 86400000L));
	}

	/** EmptyPacket: the watch starts afresh (its lists and settings back to the factory state) */
	private JsonObject initMonitoredInfo(Call c) {
		c.watch.factoryReset();
		return ok();
	}

	/** ContentPacket: the e-mail (50) the activation is registered with */
	private JsonObject activate(Call c) {
		c.watch.email = c.packet.readString(50);
		c.watch.activated = true;
		c.watch.appActivated = true;
		return ok();
	}

	/** BytePairPacket: length (2) and RC4 of the current password, length (2) and RC4 of the new */
	private JsonObject modifyPassword(Call c) {
		String current = new String(Rc4Cipher.rc4Crypt(c.packet.readBytes(c.packet.readInt(2))), StandardCharsets.UTF_8);
		String fresh = new String(Rc4Cipher.rc4Crypt(c.packet.readBytes(c.packet.readInt(2))), StandardCharsets.UTF_8);
		if (!c.watch.password.equals(current)) {
			throw refuse(c, 3);
		}
		c.watch.password = fresh;
		c.watch.passwordChanged = true;
		return ok();
	}

	/** TextPacket2: the nickname (50) */
	private JsonObject setNickname(Call c) {
		c.watch.nickName = c.packet.readString(50);
		return ok();
	}

	/** EmptyRequest: hands out the sn and MsgId that the avatar upload (url_photo_upload) names */
	private JsonObject avatar(Call c) {
		String sn = announceUpload("avatar", c.watch, null);
		return ok("sn", sn, "MsgId", String.valueOf(nextId++));
	}

	private String announceUpload(String kind, Watch w, String detail) {
		String sn = String.valueOf(System.currentTimeMillis()) + (nextId++);
		server.uploads.put(sn, new Object[] {kind, w, detail});
		return sn;
	}

	/** ContentPacket: the watch's number (16), or empty for the account's own watch */
	private JsonObject pupilInfo(Call c) {
		String phone = c.packet.readString(16);
		Watch w = phone.length() == 0 ? c.watch : server.watches.get(phone);
		if (w == null) {
			throw refuse(c, 1);
		}
		JsonObject product = product(w.get("product", ""));
		JsonObject pupil = new JsonObject();
		pupil.addProperty("phone", w.number);
		pupil.addProperty("imsi", w.imsi);
		pupil.addProperty("nickName", w.nickName);
		pupil.addProperty("hdUrl", w.hdUrl);
		pupil.addProperty("email", w.email);
		pupil.addProperty("countryCode", w.countryCode);
		pupil.addProperty("logoUrl", product.get("logoUrl").getAsString());
		pupil.addProperty("productName", product.get("productName").getAsString());
		pupil.addProperty("bIsValidity", w.paid ? 1 : 0);
		pupil.addProperty("authorization", w.paid ? (w.paidUntil == null ? 1 : 2) : 0);
		pupil.addProperty("endValidTime", endValidTime(w));
		JsonArray items = new JsonArray();
		items.add(pupil);
		return ok("items", items);
	}

	/** ContentPacket: the watch's number (16), or empty for the account's own watch */
	private JsonObject onlineState(Call c) {
		String phone = c.packet.remaining() > 0 ? c.packet.readString(Math.min(16, c.packet.remaining())) : "";
		Watch w = phone.length() == 0 ? c.watch : server.watches.get(phone);
		if (w == null && server.push != null && isGuardian(phone)) {
			// the app's own user (AppUtils, DaemonService): online while the app's push link is up
			return ok("online", server.push.clientCount() > 0 ? 1 : 0);
		}
		if (w == null) {
			throw refuse(c, 1);
		}
		return ok("online", w.online ? 1 : 0);
	}

	private boolean isGuardian(String phone) {
		for (Watch w : server.watches.values()) {
			for (Watch.Guardian g : w.guardians) {
				if (g.phone.equals(phone)) {
					return true;
				}
			}
		}
		return false;
	}

	/** PasswordRequest: state (1), phone (16), nickname (30), main guardian 1/0 (1), short number (16) */
	private JsonObject guardianAdd(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		String phone = p.readString(16);
		String nickName = p.readString(30);
		int isMain = p.readInt(1);
		String cornet = p.readString(16);
		if (phone.length() == 0 || c.watch.guardian(phone) != null) {
			throw refuse(c, 2);
		}
		if (isMain == 1) {
			for (Watch.Guardian g : c.watch.guardians) {
				g.isMain = 0;
			}
		}
		c.watch.guardians.add(new Watch.Guardian(phone, nickName, isMain, cornet));
		JsonObject detail = pushFrom(c.watch, Command.GUARDIAN_ADD.getCode());
		detail.addProperty("isMain", isMain);
		push(detail);
		return okWithId(c);
	}

	/** LogoutPacket: state (1), type (1), the guardian's phone (16) */
	private JsonObject guardianDelete(Call c) {
		c.packet.readInt(2);
		Watch.Guardian g = c.watch.guardian(c.packet.readString(16));
		if (g == null) {
			throw refuse(c, 2);
		}
		c.watch.guardians.remove(g);
		return withOnline(c, ok());
	}

	/** QueryGuardianResponseInfo's items (GuardianEntity) */
	private JsonObject guardianList(Call c) {
		JsonArray items = new JsonArray();
		for (Watch.Guardian g : c.watch.guardians) {
			items.add(obj("phone", g.phone, "nickName", g.nickName, "isMain", g.isMain, "cornet", g.cornet,
					"headUrl", g.headUrl));
		}
		return ok("items", items);
	}

	/** ContactPacket: state (1), the guardian's phone (16), nickname (30), short number (16) */
	private JsonObject guardianModify(Call c) {
		c.packet.readInt(1);
		Watch.Guardian g = c.watch.guardian(c.packet.readString(16));
		if (g == null) {
			throw refuse(c, 2);
		}
		g.nickName = c.packet.readString(30);
		g.cornet = c.packet.readString(16);
		return withOnline(c, ok());
	}

	/** NameRequest: the guardian's phone (16); answers the address its photo goes up to */
	private JsonObject guardianHeadImage(Call c) {
		String phone = c.packet.readString(16);
		if (c.watch.guardian(phone) == null) {
			throw refuse(c, 2);
		}
		String sn = announceUpload("guardian", c.watch, phone);
		return ok("sn", sn, "upLoadUrl", c.base + "upload?RequestType=" + c.packet.command + "&sn=" + sn);
	}

	/** EmptyPacket: the watch's product and service (InquiryDevicesAttrResp) */
	private JsonObject deviceAttr(Call c) {
		Watch w = c.watch;
		JsonObject product = product(w.get("product", ""));
		return ok("productName", product.get("productName").getAsString(),
				"productUrl", product.get("productUrl").getAsString(),
				"logoUrl", product.get("logoUrl").getAsString(),
				"firmIntroduce", setting("firm.introduce", ""), "firmUrl", setting("firm.url", ""),
				"startTime", w.get("startTime", ""), "endTime", endValidTime(w),
				"bIsValidity", w.paid ? 1 : 0, "authorization", w.paid ? (w.paidUntil == null ? 1 : 2) : 0);
	}

	private String setting(String key, String def) {
		return server.settings.getProperty(key, def).trim();
	}

	/** ProductInfo of product.<id>.* */
	private JsonObject product(String id) {
		JsonObject o = new JsonObject();
		o.addProperty("productName", setting("product." + id + ".name", ""));
		o.addProperty("productUrl", setting("product." + id + ".url", ""));
		o.addProperty("logoUrl", setting("product." + id + ".logoUrl", ""));
		return o;
	}

	/** DualCodePacket: page (1, from 1), page size (1); products or firmProducts of the settings */
	private JsonObject products(Call c) {
		int page = Math.max(1, c.packet.readInt(1));
		int size = Math.max(1, c.packet.readInt(1));
		String list = c.packet.command == Command.PRODUCT_LIST_QUERY.getCode() ? "products" : "firmProducts";
		List<String> ids = new ArrayList<String>();
		for (String id : setting(list, "").split(",")) {
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
			items.add(product(ids.get(i)));
		}
		return ok("productItems", items);
	}

	/** ProfilePacket: state (1), phone (16), nickname (30), short number (16), type (1) */
	private JsonObject contactAdd(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		String phone = p.readString(16);
		String nickName = p.readString(30);
		String cornet = p.readString(16);
		int type = p.readInt(1);
		if (phone.length() == 0 || c.watch.contact(phone) != null) {
			throw refuse(c, 2);
		}
		c.watch.contacts.add(new Watch.Contact(phone, nickName, cornet, type));
		return okWithId(c);
	}

	private JsonObject contactModify(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		Watch.Contact contact = c.watch.contact(p.readString(16));
		if (contact == null) {
			throw refuse(c, 2);
		}
		contact.nickName = p.readString(30);
		contact.cornet = p.readString(16);
		contact.type = p.readInt(1);
		return okWithId(c);
	}

	/** TokenPacket2: state (1), type (1), phone (16) */
	private JsonObject contactDelete(Call c) {
		c.packet.readInt(2);
		Watch.Contact contact = c.watch.contact(c.packet.readString(16));
		if (contact == null) {
			throw refuse(c, 2);
		}
		c.watch.contacts.remove(contact);
		return withOnline(c, ok());
	}

	/** QueryContactResponseInfo's items (ContactEntity) */
	private JsonObject contactList(Call c) {
		JsonArray items = new JsonArray();
		for (Watch.Contact contact : c.watch.contacts) {
			JsonObject o = new JsonObject();
			o.addProperty("phone", contact.phone);
			o.addProperty("nickName", contact.nickName);
			o.addProperty("cornet", contact.cornet);
			o.addProperty("imsi", contact.imsi);
			o.addProperty("type", contact.type);
			o.addProperty("serverTime", format(contact.time));
			items.add(o);
		}
		return ok("items", items);
	}

	/** PasswordPacket: state (1), type (1), name (16), the friend's number (16) */
	private JsonObject friendAdd(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		int type = p.readInt(1);
		String name = p.readString(16);
		String phone = p.readString(16);
		if (phone.length() == 0 || c.watch.contact(phone) != null) {
			throw refuse(c, 2);
		}
		Watch friend = server.watches.get(phone);
		Watch.Contact contact = new Watch.Contact(phone, name, "", type);
		contact.imsi = friend == null ? "" : friend.imsi;
		c.watch.contacts.add(contact);
		JsonObject detail = pushFrom(c.watch, Command.FRIEND_ADD.getCode());
		detail.addProperty("phone", phone);
		detail.addProperty("imsi", contact.imsi);
		detail.addProperty("type", type);
		push(detail);
		return okWithId(c);
	}

	/** SessionPacket: state (1), type (1), the friend's number (16) */
	private JsonObject friendDelete(Call c) {
		c.packet.readInt(1);
		int type = c.packet.readInt(1);
		Watch.Contact contact = c.watch.contact(c.packet.readString(16));
		if (contact == null) {
			throw refuse(c, 2);
		}
		c.watch.contacts.remove(contact);
		JsonObject detail = pushFrom(c.watch, Command.FRIEND_DELETE.getCode());
		detail.addProperty("phone", contact.phone);
		detail.addProperty("type", type);
		push(detail);
		return withOnline(c, ok());
	}

	// ---- location ----

	/**
	 * EmptyPacket: locate now; the watch, when online, reports its next position by push, with
	 * how it found it and how the app is to wait for it in the app's codes (AppEnums.LocationProvider,
	 * LocationResp.LocationMode)
	 */
	private JsonObject locate(Call c) {
		Watch w = c.watch;
		if (w.online) {
			Watch.Track t = w.report(System.currentTimeMillis());
			JsonObject detail = pushFrom(w, Command.LOCATION_PUSH.getCode());
			detail.addProperty("locationType", w.get("locationType", "1"));
			JsonArray datas = new JsonArray();
			datas.add(gson.toJsonTree(t));
			detail.add("datas", datas);
			push(detail);
		}
		return withOnline(c, ok("dataReceMode", Integer.parseInt(w.get("dataReceMode", "1"))));
	}

	/** FetchTrackConfigResp: switch, hours begin and end, interval as TRACK_SWITCH sent them */
	private JsonObject trackSetting(Call c) {
		Watch w = c.watch;
		return ok("switches", w.getInt("track"), "begTime", w.getInt("track_Start"), "endTime", w.getInt("track_End"),
				"apart", w.getInt("track_Interval"));
	}

	/**
	 * PayloadPacket: state (1), on 1/0 (1), length (2) and RC4 of the account's password,
	 * interval in minutes (4), begin hour (4), end hour (4)
	 */
	private JsonObject trackSwitch(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		int on = p.readInt(1);
		String password = new String(Rc4Cipher.rc4Crypt(p.readBytes(p.readInt(2))), StandardCharsets.UTF_8);
		int interval = p.readInt(4);
		int begin = p.readInt(4);
		int end = p.readInt(4);
		if (!c.watch.password.equals(password)) {
			throw refuse(c, 3);
		}
		if (on == 1 && c.watch.getInt("track") == 0) {
			c.watch.lastTrackReport = System.currentTimeMillis();
		}
		c.watch.config.addProperty("track", on);
		c.watch.config.addProperty("track_Interval", interval);
		c.watch.config.addProperty("track_Start", begin);
		c.watch.config.addProperty("track_End", end);
		c.watch.config.addProperty("track_Time", now());
		return okWithId(c);
	}

	/** NameValuePacket: from and to (19 each, yyyy-MM-dd HH:mm:ss); tracks between them */
	private JsonObject trackQuery(Call c) throws IOException {
		Date from = parse(c.packet.readString(19), ServerStandIn.DATE_TIME);
		Date to = parse(c.packet.readString(19), ServerStandIn.DATE_TIME);
		Watch w = c.watch;
		catchUpTracking(w);
		JsonArray datas = new JsonArray();
		for (Watch.Track t : w.tracks) {
			if (!t.createTime.before(from) && !t.createTime.after(to)) {
				datas.add(gson.toJsonTree(t));
			}
		}
		return ok("datas", datas, "battery", w.battery);
	}

	/** while tracking is on, the watch has reported a position every interval within its hours */
	private static void catchUpTracking(Watch w) {
		long step = Math.max(1, w.getInt("track_Interval")) * 60000L;
		long now = System.currentTimeMillis();
		if (w.getInt("track") != 1 || !w.online) {
			return;
		}
		if (w.lastTrackReport == 0) {
			w.lastTrackReport = now;
		}
		for (long t = Math.max(w.lastTrackReport, now - 31 * 86400000L) + step; t <= now; t += step) {
			Calendar cal = Calendar.getInstance(ServerStandIn.CHINA);
			cal.setTimeInMillis(t);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			if (hour >= w.getInt("track_Start") && hour < w.getInt("track_End")) {
				w.report(t);
			}
			w.lastTrackReport = t;
		}
	}

	private static Date parse(String text, String pattern) {
		try {
			return ServerStandIn.serverClock(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(text);
		}
	}

	private static String format(Date d) {
		return ServerStandIn.serverClock(ServerStandIn.DATE_TIME).format(d);
	}

	/**
	 * FencePacket2: state (1), fence type (1), alert type (1), alert time (4), title (50),
	 * longitude and latitude (8 each), radius (4)
	 */
	private JsonObject fenceAdd(Call c) {
		Watch.Fence f = readFence(c.packet);
		if (f.title.length() == 0 || c.watch.fence(f.title) != null) {
			throw refuse(c, 5);
		}
		f.id = (long) c.watch.nextFenceId++;
		c.watch.fences.add(f);
		return okWithId(c);
	}

	private static Watch.Fence readFence(Packet p) {
		Watch.Fence f = new Watch.Fence();
		p.readInt(1);
		f.fenceType = p.readInt(1);
		f.alertType = p.readInt(1);
		f.alertTime = p.readInt(4);
		f.title = p.readString(50);
		f.lon = p.readDouble();
		f.lat = p.readDouble();
		f.radius = p.readInt(4);
		return f;
	}

	/** FencePacket: as FencePacket2 with the fence's title, then its new title (50; empty: unchanged) */
	private JsonObject fenceModify(Call c) {
		Watch.Fence f = readFence(c.packet);
		Watch.Fence old = c.watch.fence(f.title);
		String rename = c.packet.readString(50);
		f.title = rename.length() > 0 ? rename : f.title;
		Watch.Fence clash = c.watch.fence(f.title);
		if (old == null || f.title.length() == 0 || (clash != null && clash != old)) {
			throw refuse(c, old == null ? 5 : 6);
		}
		f.id = old.id;
		c.watch.fences.set(c.watch.fences.indexOf(old), f);
		return okWithId(c);
	}

	/** CommentPacket: state (1), the fence's title (50) */
	private JsonObject fenceDelete(Call c) {
		c.packet.readInt(1);
		Watch.Fence f = c.watch.fence(c.packet.readString(50));
		if (f == null) {
			throw refuse(c, 5);
		}
		c.watch.fences.remove(f);
		return okWithId(c);
	}

	/** FetchFencesResp's items (dao.EleFence) */
	private JsonObject fenceList(Call c) {
		return ok("items", gson.toJsonTree(c.watch.fences));
	}

	/** EmptyPacket: the watch calls the guardian back (a phone call, nothing to push) */
	private JsonObject voiceMonitor(Call c) {
		return withOnline(c, ok());
	}

	/**
	 * TextPacket: talk type (1), mode 1 voice / 2 text (1), voice seconds (1), length (4) and the
	 * receiver, then for text length (4) and the message. A voice message is then uploaded to
	 * uploadFile.
	 */
	private JsonObject voiceTalk(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		int mode = p.readInt(1);
		int seconds = p.readInt(1);
		p.readString(p.readInt(4));
		String sn = String.valueOf(nextId++);
		JsonObject answer = ok("sn", sn, "offlines", new JsonArray());
		if (mode == 2) {
			int length = p.readInt(4);
			c.watch.messages.add(length == 0 ? "" : p.readString(length));
		} else {
			sn = announceUpload("voice", c.watch, String.valueOf(seconds));
			answer.addProperty("sn", sn);
			answer.addProperty("uploadFile", c.base + "upload?RequestType=" + c.packet.command + "&sn=" + sn);
		}
		if (!c.watch.online) {
			answer.getAsJsonArray("offlines").add(c.watch.number);
		}
		return answer;
	}

	/** the watch records its surroundings (watch.<n>.recordSeconds) and sends the recording */
	private JsonObject recordMonitor(Call c) throws IOException {
		Watch w = c.watch;
		if (w.online) {
			String name = "rec" + (nextId++) + ".amr";
			Files.write(new File(server.storage, name).toPath(), silentAmr(Integer.parseInt(w.get("recordSeconds", "10"))));
			JsonObject detail = pushFrom(w, c.packet.command);
			detail.addProperty("downFile", c.base + "files/" + name);
			push(detail);
		}
		return withOnline(c, ok());
	}

	/** an AMR file of no-data frames, 50 a second */
	private static byte[] silentAmr(int seconds) {
		byte[] b = new byte[6 + seconds * 50];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, 6);
		Arrays.fill(b, 6, b.length, (byte) 0x7c);
		return b;
	}

	/** EmptyPacket: the weather where the watch is, from the settings' weather.* table, by push */
	private JsonObject weather(Call c) {
		JsonArray days = new JsonArray();
		for (String day : setting("weather.days", "").split(";")) {
			String[] f = day.split("\\|", -1);
			if (f.length >= 4) {
				JsonObject d = new JsonObject();
				d.addProperty("date", f[0]);
				d.addProperty("weather", f[1]);
				d.addProperty("wind", f[2]);
				d.addProperty("temperature", f[3]);
				d.addProperty("dayPictureUrl", "");
				d.addProperty("nightPictureUrl", "");
				days.add(d);
			}
		}
		JsonObject sum = new JsonObject();
		sum.addProperty("currentCity", setting("weather.city", ""));
		sum.addProperty("pm25", setting("weather.pm25", ""));
		JsonObject weatherData = new JsonObject();
		weatherData.add("items", days);
		sum.add("weather_data", weatherData);
		JsonObject index = new JsonObject();
		index.add("items", new JsonArray());
		sum.add("index", index);
		JsonObject data = new JsonObject();
		data.addProperty("error", 0);
		data.addProperty("status", "success");
		data.addProperty("date", ServerStandIn.serverClock(ServerStandIn.DATE).format(new Date()));
		data.addProperty("currentCity", setting("weather.city", ""));
		data.add("results", sum);
		JsonObject detail = pushFrom(c.watch, c.packet.command);
		detail.add("weatherData", data);
		push(detail);
		return okWithId(c);
	}

	/** EmptyPacket: the watch, when online, takes a photo and sends it (RecordingMonitorResp) */
	private JsonObject photo(Call c) throws IOException {
		Watch w = c.watch;
		if (w.online) {
			String name = "photo" + (nextId++) + ".jpg";
			String source = w.get("photo", "");
			File target = new File(server.storage, name);
			if (source.length() > 0) {
				Files.copy(new File(source).toPath(), target.toPath());
			} else {
				Files.write(target.toPath(), photo(w.get("photoColor", "336699")));
			}
			JsonObject detail = pushFrom(w, c.packet.command);
			detail.addProperty("downFile", c.base + "files/" + name);
			push(detail);
		}
		return withOnline(c, ok());
	}

	/** a camera picture: a plain image in the colour of watch.<n>.photoColor */
	private static byte[] photo(String rgb) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(rgb, 16)));
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	// ---- system manager ----

	/** StatusPacket: every setting of the watch (AppConfigration) */
	private JsonObject allSettings(Call c) {
		Watch w = c.watch;
		JsonObject o = w.config.deepCopy();
		o.addProperty("state", 1);
		JsonArray guardians = new JsonArray();
		for (Watch.Guardian g : w.guardians) {
			JsonObject j = new JsonObject();
			j.addProperty("guardian", g.phone);
			j.addProperty("nickName", g.nickName);
			j.addProperty("headUrl", g.headUrl);
			j.addProperty("isMain", g.isMain);
			j.addProperty("cornet", g.cornet);
			j.addProperty("guardian_Time", format(g.time));
			guardians.add(j);
		}
		o.add("guardianItems", guardians);
		JsonArray mailList = new JsonArray();
		for (Watch.Contact contact : w.contacts) {
			JsonObject j = new JsonObject();
			j.addProperty("phone", contact.phone);
			j.addProperty("nickName", contact.nickName);
			j.addProperty("cornet", contact.cornet);
			j.addProperty("imsi", contact.imsi);
			j.addProperty("type", contact.type);
			j.addProperty("mailList_Time", format(contact.time));
			mailList.add(j);
		}
		o.add("mailList", mailList);
		JsonArray schedules = new JsonArray();
		for (Watch.Schedule s : w.schedules) {
			JsonObject j = new JsonObject();
			j.addProperty("scheduleName", s.title);
			j.addProperty("scheduleAlarmTime", s.time);
			j.addProperty("scheduleDays", s.period);
			j.addProperty("scheduleType", s.type);
			j.addProperty("scheduleON", 1);
			schedules.add(j);
		}
		o.add("scheduleItems", schedules);
		JsonArray rails = new JsonArray();
		for (Watch.Fence f : w.fences) {
			JsonObject j = new JsonObject();
			j.addProperty("railName", f.title);
			j.addProperty("railLat", f.lat);
			j.addProperty("railLon", f.lon);
			j.addProperty("railRange", f.radius);
			j.addProperty("railType", f.fenceType);
			j.addProperty("railAlarmType", f.alertType);
			j.addProperty("railAlramTime", f.alertTime);
			rails.add(j);
		}
		o.add("railItems", rails);
		o.add("whiteListItems", gson.toJsonTree(w.groups));
		return o;
	}

	/** EmptyPacket: the watch model's features (HardwardConfig), 1 for those in features= */
	private JsonObject features(Call c) {
		JsonObject o = ok();
		List<String> on = Arrays.asList(setting("features", "").replace(" ", "").split(","));
		for (String f : new String[] {"dskgj", "fsy", "jztx", "ssdw", "yydj", "ydjb", "sjdjy", "wztq", "lyjk",
				"lyfd", "xyjk", "pzjk", "twjk", "yyjk", "qlsz", "rctx", "smtx", "czmm", "ssgj", "jhy", "txl", "ftbj"}) {
			o.addProperty(f, on.contains(f) ? 1 : 0);
		}
		return o;
	}

	/** EmptyPacket: the watch back to its factory state and password */
	private JsonObject factoryReset(Call c) {
		c.watch.factoryReset();
		c.watch.password = c.watch.get("password", "123456");
		return okWithId(c);
	}

	/** NoOperationCfg: the commands that need the paid service */
	private JsonObject serviceCommands(Call c) {
		return ok("noOperation", serviceCommands());
	}

	private String serviceCommands() {
		return setting("service.commands", "").replace(" ", "");
	}

	// ---- switches and settings kept in AppConfigration's names ----

	/** ModePacket: state (1), 1 on / 2 off (1) */
	private JsonObject modeSwitch(Call c, String key) {
		c.packet.readInt(1);
		c.watch.config.addProperty(key, c.packet.readInt(1) == 1 ? 1 : 0);
		return okWithId(c);
	}

	/** ModePacket: state (1), the value (1) */
	private JsonObject modeSet(Call c, String key) {
		c.packet.readInt(1);
		c.watch.config.addProperty(key, c.packet.readInt(1));
		return okWithId(c);
	}

	/** SwitchPacket, IndexPacket, ValuePacket: state (1), the value 1/0 (1) */
	private JsonObject valueSet(Call c, String key) {
		c.packet.readInt(1);
		int value = c.packet.readInt(1);
		c.watch.config.addProperty(key, value);
		return withOnline(c, ok("batPat", c.watch.getInt("batPat")));
	}

	/** SettingPacket: state (1), on 1/0 (1), interval in minutes (2), alarm type (1) */
	private JsonObject sedentarySwitch(Call c) {
		c.packet.readInt(1);
		c.watch.config.addProperty("isSedentary", c.packet.readInt(1));
		c.watch.config.addProperty("sedentaryInterval", c.packet.readInt(2));
		c.watch.config.addProperty("sedentaryAlarmType", c.packet.readInt(1));
		return withOnline(c, ok());
	}

	/** CodePacketAlt: the power mode (1); the settings that mode works with (PowerModeCfg) */
	private JsonObject powerModeConfig(Call c) {
		int mode = c.packet.readInt(1);
		JsonObject o = ok("mode", mode);
		for (String key : new String[] {"batAlarm", "bloodp", "bloodp_RateMax", "bloodp_RateMin", "bloodp_sbpMax",
				"bloodp_sbpMin", "bloodp_dbpMax", "bloodp_dbpMin", "bloodp_Interval", "bodyTemp", "bodyTemp_Max",
				"bodyTemp_Min", "bodyTemp_Interval", "falloff", "odograph", "odograph_Interval", "syncTime"}) {
			if (c.watch.config.has(key)) {
				o.add(key, c.watch.config.get(key));
			}
		}
		return o;
	}

	/** EmptyPacket: the watch switches itself off, so it is no longer reachable */
	private JsonObject shutdown(Call c) {
		JsonObject answer = okWithId(c);
		c.watch.online = false;
		return answer;
	}

	/** EmptyPacket: a command the watch carries out itself (ring to be found) */
	private JsonObject watchCommand(Call c) {
		return okWithId(c);
	}

	/** TextRequest: state (1), length (4), the quiet periods as the app writes them */
	private JsonObject quietPeriods(Call c) {
		c.packet.readInt(1);
		int length = c.packet.readInt(4);
		c.watch.config.addProperty("disableTime", c.packet.readString(Math.min(length, c.packet.remaining())));
		return withOnline(c, ok());
	}

	/** ShortCodeRequest: state (1), 1 on / 2 off / 3 on with times (1), on time (5), off time (5) */
	private JsonObject timeOnOff(Call c) {
		c.packet.readInt(1);
		int type = c.packet.readInt(1);
		String on = c.packet.readString(5);
		String off = c.packet.readString(5);
		c.watch.config.addProperty("isTimeSwitch", type == 2 ? 0 : 1);
		if (type == 3) {
			c.watch.config.addProperty("powerOnTime", on);
			c.watch.config.addProperty("powerOffTime", off);
		}
		return withOnline(c, ok());
	}

	// ---- anti-harassment groups (AppConfigration.JsonWhiteList) ----

	/** DeviceRequest: state (1), 1 open / 2 close (1), the group's title (50) */
	private JsonObject groupSwitch(Call c) {
		c.packet.readInt(1);
		int operation = c.packet.readInt(1);
		Watch.Group g = c.watch.group(c.packet.readString(50));
		if (g == null) {
			throw refuse(c, 2);
		}
		g.switches = operation == 1 ? 1 : 0;
		return ok("msgId", nextId++);
	}

	/**
	 * SaveGroupRequest: state (1), 1 add / 2 edit / 3 delete (1), old title (50), title (50),
	 * begin hour (1), end hour (1), week days (4)
	 */
	private JsonObject groupSet(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		int operation = p.readInt(1);
		String oldTitle = p.readString(50);
		String title = p.readString(50);
		int begin = p.readInt(1);
		int end = p.readInt(1);
		int days = p.readInt(4);
		Watch.Group g = c.watch.group(operation == 2 ? oldTitle : title);
		if (operation == 1) {
			if (title.length() == 0 || g != null) {
				throw refuse(c, 2);
			}
			g = new Watch.Group();
			c.watch.groups.add(g);
		} else if (g == null) {
			throw refuse(c, 3);
		} else if (operation == 3) {
			c.watch.groups.remove(g);
			return ok("msgId", nextId++);
		}
		if (title.length() > 0) {
			// an edit that keeps the name sends it empty
			g.title = title;
		}
		g.beginTime = begin;
		g.endTime = end;
		g.day = days;
		return ok("msgId", nextId++);
	}

	/**
	 * AccountRequest: state (1), 1 add / 2 edit / 3 delete (1), the group's title (50), the
	 * number being edited (16), the number (16), the name (20)
	 */
	private JsonObject groupPhone(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		int operation = p.readInt(1);
		Watch.Group g = c.watch.group(p.readString(50));
		String oldPhone = p.readString(16);
		String phone = p.readString(16);
		String name = p.readString(20);
		if (g == null) {
			throw refuse(c, 2);
		}
		Watch.Phone entry = null;
		for (Watch.Phone ph : g.phoneItems) {
			if (ph.phone.equals(operation == 2 ? oldPhone : phone)) {
				entry = ph;
			}
		}
		if (operation == 1) {
			if (entry != null || phone.length() == 0) {
				throw refuse(c, 3);
			}
			g.phoneItems.add(new Watch.Phone(name, phone));
		} else if (entry == null) {
			throw refuse(c, 4);
		} else if (operation == 3) {
			g.phoneItems.remove(entry);
		} else {
			entry.phone = phone;
			entry.name = name;
		}
		return ok("msgId", nextId++);
	}

	/** MessagePacket: (50); the groups with their numbers */
	private JsonObject groupList(Call c) {
		return ok("items", gson.toJsonTree(c.watch.groups));
	}

	// ---- schedules (InquirySDDataResp.SDInfo) ----

	/**
	 * AccountPacket: state (1), 1 add / 2 edit (1), old title (50), title (50), 1 weekly /
	 * 2 once (1), the date and time of a once schedule (19), hour (1), minute (1), week days (4)
	 */
	private JsonObject scheduleSet(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		int kind = p.readInt(1);
		String oldTitle = p.readString(50);
		String title = p.readString(50);
		int type = p.readInt(1);
		String time = p.readString(19);
		int hour = p.readInt(1);
		int minute = p.readInt(1);
		int days = p.readInt(4);
		Watch.Schedule s = c.watch.schedule(kind == 2 ? oldTitle : title);
		if (kind == 2 && s == null) {
			throw refuse(c.packet.command, 3);
		}
		if (kind == 2 && title.length() == 0) {
			// a change that keeps the name sends an empty title, as with the groups
			title = oldTitle;
		}
		if (title.length() == 0 || (kind != 2 && s != null) || (kind == 2 && !title.equals(oldTitle)
				&& c.watch.schedule(title) != null)) {
			throw refuse(c.packet.command, 2);
		}
		if (s == null) {
			s = new Watch.Schedule();
			c.watch.schedules.add(s);
		}
		s.title = title;
		s.type = type;
		if (type == 2) {
			s.time = normalizeTime(time);
			s.period = 0;
		} else {
			s.time = String.format("%02d:%02d:00", hour, minute);
			s.period = days;
		}
		return okWithId(c);
	}

	/** "2024-1-5 9:5:0" as yyyy-MM-dd HH:mm:ss */
	private static String normalizeTime(String time) {
		String[] f = time.trim().split("[- :]+");
		int[] v = new int[6];
		for (int i = 0; i < Math.min(6, f.length); i++) {
			v[i] = Integer.parseInt(f[i]);
		}
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	/** NotePacket: state (1), the schedule's title (50) */
	private JsonObject scheduleDelete(Call c) {
		c.packet.readInt(1);
		Watch.Schedule s = c.watch.schedule(c.packet.readString(50));
		if (s == null) {
			throw refuse(c, 2);
		}
		c.watch.schedules.remove(s);
		return okWithId(c);
	}

	private JsonObject scheduleList(Call c) {
		JsonArray items = new JsonArray();
		for (Watch.Schedule s : c.watch.schedules) {
			JsonObject o = new JsonObject();
			o.addProperty("title", s.title);
			o.addProperty("time", s.time);
			o.addProperty("period", s.period);
			o.addProperty("type", s.type);
			items.add(o);
		}
		return ok("items", items);
	}

	// ---- health: the watch measures while a monitor is on; values from watch.<n>.blood etc. ----

	/** StatusCodePacket: state (1), 1 on / 2 off (1), interval in minutes (1) */
	private JsonObject pedometerSwitch(Call c) {
		c.packet.readInt(1);
		int kind = c.packet.readInt(1);
		int interval = c.packet.readInt(1);
		monitor(c.watch, "odograph", kind, interval);
		return withOnline(c, ok("msgId", nextId++, "batPat", c.watch.getInt("batPat")));
	}

	/** kind 1 on, 2 off, 3 a new interval while on; a monitor switched on measures at once */
	private void monitor(Watch w, String key, int kind, int interval) {
		boolean wasOn = w.getInt(key) == 1;
		if (kind == 1 || kind == 2) {
			w.config.addProperty(key, kind == 1 ? 1 : 0);
		}
		if (interval > 0) {
			w.config.addProperty(key + "_Interval", interval);
		}
		w.config.addProperty(key + "_Time", now());
		if (w.getInt(key) == 1 && !wasOn) {
			measure(w, key, System.currentTimeMillis());
		}
	}

	/** one reading of the watch's sensor named by its monitor's key, with its alarm if out of bounds */
	private void measure(Watch w, String key, long time) {
		Date at = new Date(time);
		if ("odograph".equals(key)) {
			double steps = Double.parseDouble(w.get("steps", "0"));
			w.readings.add(new Watch.Reading(1, at, steps, steps * Double.parseDouble(w.get("stepLength", "0.6")) / 1000));
		} else if ("bloodp".equals(key)) {
			String[] v = w.get("blood", "120/80/70").split("/");
			double sbp = Double.parseDouble(v[0]);
			double dbp = Double.parseDouble(v[1]);
			double rate = Double.parseDouble(v[2]);
			w.readings.add(new Watch.Reading(2, at, sbp, dbp, rate));
			if (sbp > w.getInt("bloodp_sbpMax") || sbp < w.getInt("bloodp_sbpMin") || dbp > w.getInt("bloodp_dbpMax")
					|| dbp < w.getInt("bloodp_dbpMin") || rate > w.getInt("bloodp_RateMax")
					|| rate < w.getInt("bloodp_RateMin")) {
				alarm(w, Command.HEALTH_BLOOD_ALARM.getCode(), (int) sbp + "/" + (int) dbp + "/" + (int) rate);
			}
		} else {
			double t = Double.parseDouble(w.get("temperature", "36.6"));
			w.readings.add(new Watch.Reading(3, at, t));
			if (t > w.getDouble("bodyTemp_Max") || t < w.getDouble("bodyTemp_Min")) {
				alarm(w, Command.HEALTH_THERMOMETER_ALARM.getCode(), String.valueOf(t));
			}
		}
	}

	private void alarm(Watch w, int command, String text) {
		JsonObject detail = pushFrom(w, command);
		detail.addProperty("respMsg", text);
		detail.addProperty("content", text);
		push(detail);
	}

	/** while a monitor is on, the watch has measured every interval since its last reading */
	private void catchUpReadings(Watch w, String key, int type) {
		if (w.getInt(key) != 1 || !w.online) {
			return;
		}
		long step = Math.max(1, w.getInt(key + "_Interval")) * 60000L;
		long last = 0;
		for (Watch.Reading r : w.readings) {
			if (r.type == type) {
				last = Math.max(last, r.time.getTime());
			}
		}
		long now = System.currentTimeMillis();
		for (long t = last + step; last > 0 && t <= now && t > now - 31 * 86400000L; t += step) {
			measure(w, key, t);
		}
	}

	private JsonObject pedometerSetting(Call c) {
		return ok("switches", c.watch.getInt("odograph"), "interval", c.watch.getInt("odograph_Interval"));
	}

	/**
	 * RouteNamePacket, AccountNamePacket, DualNamePacket: query type (1), from (19), to (19). The
	 * screens ask by type: 4 the hours of the day of "to", 1 the seven days up to it, 2 the seven
	 * weeks, 3 the seven months (0 that day). The readings come back grouped by hour, day, week or
	 * month, each group's time being that of its last reading.
	 */
	private Collection<List<Watch.Reading>> readings(Call c, String key, int type) {
		int query = c.packet.readInt(1);
		c.packet.readString(19);
		String to = c.packet.readString(19);
		catchUpReadings(c.watch, key, type);
		Calendar end = Calendar.getInstance(ServerStandIn.CHINA);
		try {
			end.setTime(ServerStandIn.serverClock(ServerStandIn.DATE).parse(to));
		} catch (ParseException e) {
			// no day given: today
		}
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		end.add(Calendar.DAY_OF_MONTH, 1);
		Calendar start = (Calendar) end.clone();
		String group = ServerStandIn.DATE;
		if (query == 4) {
			start.add(Calendar.DAY_OF_MONTH, -1);
			group = "yyyy-MM-dd HH";
		} else if (query == 1) {
			start.add(Calendar.DAY_OF_MONTH, -7);
		} else if (query == 2) {
			start.add(Calendar.DAY_OF_MONTH, -49);
			group = "YYYY-ww";
		} else if (query == 3) {
			start.add(Calendar.DAY_OF_MONTH, -1);
			start.set(Calendar.DAY_OF_MONTH, 1);
			start.add(Calendar.MONTH, -6);
			group = "yyyy-MM";
		} else {
			start.add(Calendar.DAY_OF_MONTH, -1);
		}
		SimpleDateFormat period = ServerStandIn.serverClock(group);
		Map<String, List<Watch.Reading>> groups = new LinkedHashMap<String, List<Watch.Reading>>();
		for (Watch.Reading r : c.watch.readings) {
			if (r.type == type && !r.time.before(start.getTime()) && r.time.before(end.getTime())) {
				String p = period.format(r.time);
				if (!groups.containsKey(p)) {
					groups.put(p, new ArrayList<Watch.Reading>());
				}
				groups.get(p).add(r);
			}
		}
		return groups.values();
	}

	private static List<Watch.Reading> all(Collection<List<Watch.Reading>> groups) {
		List<Watch.Reading> out = new ArrayList<Watch.Reading>();
		for (List<Watch.Reading> g : groups) {
			out.addAll(g);
		}
		return out;
	}

	private static double max(List<Watch.Reading> rs, int i) {
		double m = -Double.MAX_VALUE;
		for (Watch.Reading r : rs) {
			m = Math.max(m, r.values[i]);
		}
		return m;
	}

	private static double min(List<Watch.Reading> rs, int i) {
		double m = Double.MAX_VALUE;
		for (Watch.Reading r : rs) {
			m = Math.min(m, r.values[i]);
		}
		return m;
	}

	private static String minuteOf(Watch.Reading r) {
		return ServerStandIn.serverClock("yyyy-MM-dd HH:mm").format(r.time);
	}

	/** InquiryPMDataResp: steps and distance by period, with total, peak and average */
	private JsonObject pedometerData(Call c) {
		JsonArray items = new JsonArray();
		int total = 0;
		int peak = 0;
		for (List<Watch.Reading> day : readings(c, "odograph", 1)) {
			int steps = 0;
			double distance = 0;
			for (Watch.Reading r : day) {
				steps += (int) r.values[0];
				distance += r.values[1];
			}
			JsonObject o = new JsonObject();
			o.addProperty("time", minuteOf(day.get(day.size() - 1)));
			o.addProperty("steps", steps);
			o.addProperty("distance", distance);
			items.add(o);
			total += steps;
			peak = Math.max(peak, steps);
		}
		return ok("items", items, "total", total, "peak", peak, "average", items.size() == 0 ? 0 : total / items.size());
	}

	/**
	 * ThresholdPacket: state (1), 1 on / 2 off / 3 interval (1), interval (2), systolic low and
	 * high, diastolic low and high, pulse low and high (2 each)
	 */
	private JsonObject bloodSwitch(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		int kind = p.readInt(1);
		int interval = p.readInt(2);
		Watch w = c.watch;
		for (String key : new String[] {"bloodp_sbpMin", "bloodp_sbpMax", "bloodp_dbpMin", "bloodp_dbpMax",
				"bloodp_RateMin", "bloodp_RateMax"}) {
			w.config.addProperty(key, p.readInt(2));
		}
		monitor(w, "bloodp", kind, interval);
		return withOnline(c, ok("batPat", w.getInt("batPat")));
	}

	private JsonObject bloodSetting(Call c) {
		Watch w = c.watch;
		return ok("switches", w.getInt("bloodp"), "interval", w.getInt("bloodp_Interval"),
				"sbpMaxValue", w.getInt("bloodp_sbpMax"), "sbpMinValue", w.getInt("bloodp_sbpMin"),
				"dbpMaxValue", w.getInt("bloodp_dbpMax"), "dbpMinValue", w.getInt("bloodp_dbpMin"),
				"maxValue", w.getInt("bloodp_RateMax"), "minValue", w.getInt("bloodp_RateMin"));
	}

	/** InquiryBloodDataResp: by period the highs and lows, overall highs and lows, the latest reading */
	private JsonObject bloodData(Call c) {
		Collection<List<Watch.Reading>> groups = readings(c, "bloodp", 2);
		List<Watch.Reading> rs = all(groups);
		JsonArray items = new JsonArray();
		for (List<Watch.Reading> day : groups) {
			items.add(obj("time", minuteOf(day.get(day.size() - 1)), "sbpMax", (int) max(day, 0), "sbpMin", (int) min(day, 0),
					"dbpMax", (int) max(day, 1), "dbpMin", (int) min(day, 1), "hRateMax", (int) max(day, 2),
					"hRateMin", (int) min(day, 2)));
		}
		JsonObject o = ok("items", items);
		if (!rs.isEmpty()) {
			Watch.Reading last = rs.get(rs.size() - 1);
			put(o, "sbpMax", (int) max(rs, 0));
			put(o, "sbpMin", (int) min(rs, 0));
			put(o, "dbpMax", (int) max(rs, 1));
			put(o, "dbpMin", (int) min(rs, 1));
			put(o, "hRateMax", (int) max(rs, 2));
			put(o, "hRateMin", (int) min(rs, 2));
			put(o, "nowsbp", (int) last.values[0]);
			put(o, "nowdbp", (int) last.values[1]);
			put(o, "nowhRate", (int) last.values[2]);
		}
		return o;
	}

	/** HealthDataPacket: a reading typed in by the user, time (19), systolic, diastolic and pulse (2 each) */
	private JsonObject bloodUpload(Call c) {
		Date at = parse(c.packet.readString(19), ServerStandIn.DATE_TIME);
		addReading(c.watch, new Watch.Reading(2, at, c.packet.readInt(2), c.packet.readInt(2), c.packet.readInt(2)));
		return ok();
	}

	/** HealthDataPacket: a reading typed in by the user, time (19), degrees (8) */
	private JsonObject temperatureUpload(Call c) {
		Date at = parse(c.packet.readString(19), ServerStandIn.DATE_TIME);
		addReading(c.watch, new Watch.Reading(3, at, c.packet.readDouble()));
		return ok();
	}

	/** kept among the watch's own readings in the order of their times */
	private static void addReading(Watch w, Watch.Reading reading) {
		int i = w.readings.size();
		while (i > 0 && w.readings.get(i - 1).time.after(reading.time)) {
			i--;
		}
		w.readings.add(i, reading);
	}

	/** BodyTemperaturePacket: state (1), 1 on / 2 off / 3 interval (1), interval (2), low and high (8 each) */
	private JsonObject temperatureSwitch(Call c) {
		Packet p = c.packet;
		p.readInt(1);
		int kind = p.readInt(1);
		int interval = p.readInt(2);
		c.watch.config.addProperty("bodyTemp_Min", p.readDouble());
		c.watch.config.addProperty("bodyTemp_Max", p.readDouble());
		monitor(c.watch, "bodyTemp", kind, interval);
		return withOnline(c, ok("batPat", c.watch.getInt("batPat")));
	}

	private JsonObject temperatureSetting(Call c) {
		Watch w = c.watch;
		return ok("switches", w.getInt("bodyTemp"), "interval", w.getInt("bodyTemp_Interval"),
				"maxValue", w.getDouble("bodyTemp_Max"), "minValue", w.getDouble("bodyTemp_Min"));
	}

	/** InquiryTPTDataResp: by period the highest and lowest, overall, the latest reading */
	private JsonObject temperatureData(Call c) {
		Collection<List<Watch.Reading>> groups = readings(c, "bodyTemp", 3);
		List<Watch.Reading> rs = all(groups);
		JsonArray items = new JsonArray();
		for (List<Watch.Reading> day : groups) {
			JsonObject o = new JsonObject();
			o.addProperty("time", minuteOf(day.get(day.size() - 1)));
			o.addProperty("maxValue", max(day, 0));
			o.addProperty("minValue", min(day, 0));
			items.add(o);
		}
		JsonObject o = ok("items", items);
		if (!rs.isEmpty()) {
			put(o, "maxValue", max(rs, 0));
			put(o, "minValue", min(rs, 0));
			put(o, "now", rs.get(rs.size() - 1).values[0]);
		}
		return o;
	}

	/** 1 normal, 2 high, 3 low against the monitor's limits (steps are always normal) */
	private static int status(Watch w, Watch.Reading r) {
		if (r.type == 2) {
			double sbp = r.values[0];
			double dbp = r.values[1];
			if (sbp > w.getInt("bloodp_sbpMax") || dbp > w.getInt("bloodp_dbpMax")) {
				return 2;
			}
			return sbp < w.getInt("bloodp_sbpMin") || dbp < w.getInt("bloodp_dbpMin") ? 3 : 1;
		} else if (r.type == 3) {
			double t = r.values[0];
			return t > w.getDouble("bodyTemp_Max") ? 2 : t < w.getDouble("bodyTemp_Min") ? 3 : 1;
		}
		return 1;
	}

	/** InquiryHealthDataResp: the latest reading of each kind (1 steps, 2 blood pressure, 3 temperature) */
	private JsonObject healthData(Call c) {
		Watch w = c.watch;
		catchUpReadings(w, "odograph", 1);
		catchUpReadings(w, "bloodp", 2);
		catchUpReadings(w, "bodyTemp", 3);
		JsonArray items = new JsonArray();
		for (int type = 1; type <= 3; type++) {
			Watch.Reading last = null;
			for (Watch.Reading r : w.readings) {
				if (r.type == type) {
					last = r;
				}
			}
			if (last != null) {
				JsonObject o = new JsonObject();
				o.addProperty("dataType", type);
				o.addProperty("time", minuteOf(last));
				o.addProperty("value", last.values[0]);
				o.addProperty("status", status(w, last));
				items.add(o);
			}
		}
		return ok("items", items);
	}

	// ---- pay: packages from the settings; orders stay unpaid ----

	private JsonObject payPackage(String code) {
		String k = "package." + code + ".";
		JsonObject o = new JsonObject();
		o.addProperty("PackageCode", Integer.parseInt(code));
		o.addProperty("PackageName", setting(k + "name", ""));
		o.addProperty("OriPrice", Float.parseFloat(setting(k + "oriPrice", "0")));
		o.addProperty("ActPrice", Float.parseFloat(setting(k + "actPrice", "0")));
		o.addProperty("StartTime", setting(k + "startTime", ""));
		o.addProperty("EndTime", setting(k + "endTime", ""));
		o.addProperty("PackageIcon", setting(k + "icon", ""));
		// the count is in months: PayPackageAdapter's type 2 (1 is years)
		o.addProperty("CusType", 2);
		o.addProperty("CusCount", Integer.parseInt(setting(k + "months", "12")));
		o.addProperty("Descript", setting(k + "description", ""));
		o.addProperty("Feature", setting(k + "feature", ""));
		return o;
	}

	/** CodePacket: a package code (1), 0 for all packages */
	private JsonObject payPackages(Call c) {
		int code = c.packet.readInt(1);
		JsonArray items = new JsonArray();
		for (String id : setting("packages", "").split(",")) {
			if (id.trim().length() > 0 && (code == 0 || Integer.parseInt(id.trim()) == code)) {
				items.add(payPackage(id.trim()));
			}
		}
		return ok("items", items);
	}

	/** CodePacket: the package code (1); a new unpaid order for the account's watch (PayOrderResp) */
	private JsonObject payOrder(Call c) {
		String code = String.valueOf(c.packet.readInt(1));
		if (!Arrays.asList(setting("packages", "").replace(" ", "").split(",")).contains(code)) {
			throw refuse(c, 2);
		}
		JsonObject pack = payPackage(code);
		String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++);
		orders.put(orderId, new Object[] {c.watch, pack, Boolean.FALSE});
		return ok("orderId", orderId, "subject", pack.get("PackageName").getAsString(),
				"msg", pack.get("Descript").getAsString(), "chargeMoney", pack.get("ActPrice").getAsFloat(),
				"orderTime", now(), "timeOut", "30m", "paymentType", "1", "url", c.base + "payment",
				"showUrl", "");
	}

	/** the order's id (the rest of the body); OderStateResp status 1 paid, 0 not */
	private JsonObject payOrderState(Call c) {
		Object[] order = orders.get(c.packet.readRest());
		if (order == null || order[0] != c.watch) {
			throw refuse(c, 2);
		}
		return ok("status", Boolean.TRUE.equals(order[2]) ? 1 : 0);
	}

	// ---- the Google geocoder that GoogleGeocodeUtils asks (url_google_maps) ----

	/**
	 * The places of geocode.places (name and address|latitude|longitude;...) whose address holds
	 * every word of the asked address, in Google's geocode JSON (status, results with
	 * formatted_address and geometry.location)
	 */
	JsonObject geocode(String address) {
		String[] words = address == null ? new String[0] : address.toLowerCase().split("[\\s,]+");
		JsonArray results = new JsonArray();
		for (String place : setting("geocode.places", "").split(";")) {
			String[] f = place.split("\\|");
			boolean found = f.length == 3 && address != null && address.trim().length() > 0;
			for (int i = 0; found && i < words.length; i++) {
				found = f[0].toLowerCase().contains(words[i]);
			}
			if (found) {
				results.add(obj("formatted_address", f[0].trim(), "geometry", obj("location",
						obj("lat", Double.parseDouble(f[1].trim()), "lng", Double.parseDouble(f[2].trim())))));
			}
		}
		return obj("status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
	}

	// ---- uploads ----

	/** a multipart upload to an address a command handed out (by its sn) */
	JsonObject upload(Map<String, String> query, byte[] file, String base) throws IOException {
		Object[] target = server.uploads.remove(query.get("sn"));
		JsonObject answer = new JsonObject();
		if (target == null || file == null) {
			answer.addProperty("state", BAD_PACKET);
			return answer;
		}
		String kind = (String) target[0];
		Watch w = (Watch) target[1];
		String name = kind + (nextId++) + ("voice".equals(kind) ? ".amr" : ".jpg");
		Files.write(new File(server.storage, name).toPath(), file);
		String url = base + "files/" + name;
		if ("avatar".equals(kind)) {
			w.hdUrl = url;
			push(pushFrom(w, Command.AVATORICO.getCode()));
		} else if ("guardian".equals(kind)) {
			Watch.Guardian g = w.guardian((String) target[2]);
			if (g != null) {
				g.headUrl = url;
			}
		}
		answer.addProperty("state", 1);
		answer.addProperty("avatorUrl", url);
		answer.addProperty("serverTime", now());
		return answer;
	}

	// ---- what the watch does on its own (for tests) ----

	void watchEvent(Watch w, int command, String text) {
		alarm(w, command, text);
	}

	/**
	 * TalkResp from the watch (msgType 0, the watch's own chat): text (speakType 2) or a voice
	 * message (speakType 1) of that length
	 */
	void watchTalk(Watch w, String text, int voiceSeconds) {
		JsonObject detail = pushFrom(w, Command.VOICE_TALK.getCode());
		detail.addProperty("msgType", 0);
		detail.addProperty("bIMSI", w.imsi);
		detail.addProperty("nickName", w.nickName);
		detail.addProperty("revice", "");
		if (text != null) {
			detail.addProperty("speakType", 2);
			detail.addProperty("content", text);
		} else {
			String name = "talk" + (nextId++) + ".amr";
			try {
				Files.write(new File(server.storage, name).toPath(), silentAmr(voiceSeconds));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			detail.addProperty("speakType", 1);
			detail.addProperty("recodeLen", voiceSeconds);
			detail.addProperty("downFile", server.base() + "files/" + name);
		}
		push(detail);
	}
}
