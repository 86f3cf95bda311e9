package com.quamevia.standin;

import com.google.gson.JsonObject;
import com.quamevia.cloud.entity.PushEntity;
import com.quamevia.galbs2.request.ProtocolConstants.Command;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Test code only: what the tests do to the server stand-in that it never does itself (its state is
 * package-private to this package): a watch's service or a pay order paid, another guardian on
 * another phone and what that guardian says, the folder of the files it serves.
 */
public final class StandInControl {

	private static int guardianMessages = 1000000;

	private StandInControl() {
	}

	/** the watch's service paid until the date (yyyy-MM-dd), or for ever when until is null */
	public static void markPaid(ServerStandIn server, String number, String until) {
		synchronized (server) {
			Watch w = server.watches.get(number);
			w.paid = true;
			w.paidUntil = until;
		}
	}

	/** a pay order (PAY_ORDER's orderId) paid: its watch's service is extended by the package's months */
	public static void markOrderPaid(ServerStandIn server, String orderId) {
		synchronized (server) {
			Object[] order = server.commands.orders.get(orderId);
			order[2] = Boolean.TRUE;
			Calendar until = Calendar.getInstance(ServerStandIn.CHINA);
			until.add(Calendar.MONTH, ((JsonObject) order[1]).get("CusCount").getAsInt());
			markPaid(server, ((Watch) order[0]).number, ServerStandIn.serverClock(ServerStandIn.DATE).format(until.getTime()));
		}
	}

	/** another guardian of the watch, not its main one */
	public static void addGuardian(ServerStandIn server, String number, String phone, String nickName) {
		synchronized (server) {
			server.watches.get(number).guardians.add(new Watch.Guardian(phone, nickName, 0, ""));
		}
	}

	/** that guardian's text to the app's user in their private chat, pushed as a server relays it (TalkResp) */
	public static void guardianSays(ServerStandIn server, String number, String phone, String nickName, String text) {
		JsonObject detail = new JsonObject();
		detail.addProperty("msgId", ++guardianMessages);
		detail.addProperty("respType", Command.VOICE_TALK.getCode());
		detail.addProperty("serverTime", ServerStandIn.dateField(new Date()));
		detail.addProperty("isResp", 1);
		detail.addProperty("sender", phone);
		detail.addProperty("opStatus", 1);
		detail.addProperty("msgType", 1);
		detail.addProperty("bIMSI", server.watches.get(number).imsi);
		detail.addProperty("nickName", nickName);
		detail.addProperty("speakType", 2);
		detail.addProperty("content", text);
		server.push.send(PushEntity.CloudMsgType.GA_LBS.getIndex(), detail.toString());
	}

	/** the watch's account gone from the server, which then refuses its requests */
	public static void forgetWatch(ServerStandIn server, String number) {
		synchronized (server) {
			server.watches.remove(number);
		}
	}

	/** the folder of the files that the server stand-in serves under /files/ */
	public static File storage(ServerStandIn server) {
		return server.storage;
	}
}
