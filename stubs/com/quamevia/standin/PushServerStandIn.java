/*
 * Stand-in for the push server that the app's cloud PushClient keeps a WebSocket to (ws_uri); the
 * real one can't be had. A plain WebSocket server on loopback (Java-WebSocket): it answers the
 * binary ConnectMessage with the CONNECT PushEntity whose ConnectResp PushClient checks, and sends
 * the pushes that ServerStandIn hands it (the watch's answers and events) as PushEntity JSON to
 * every connected client, where PushDispatcher turns them into broadcasts for PushReceiver.
 * Start: PushServerStandIn.start(port), or ServerStandIn.main (README, "Stand-ins").
 */
package com.quamevia.standin;

import com.google.gson.Gson;
import com.quamevia.cloud.entity.ConnectResp;
import com.quamevia.cloud.entity.PushEntity;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class PushServerStandIn extends WebSocketServer {

	/** BaseMessage.Command.CONNECT */
	private static final int CONNECT = 1;
	/** ConnectMessage: 80 fixed bytes plus the timestamp */
	private static final int CONNECT_FIXED_LENGTH = 80;

	private final String appName;
	private final Set<WebSocket> clients = ConcurrentHashMap.newKeySet();
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception startError;

	private PushServerStandIn(int port, String appName) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.appName = appName;
		setReuseAddr(true);
	}

	/** starts on 127.0.0.1:port, pushes addressed to the app's package com.quamevia.galbs2 */
	public static PushServerStandIn start(int port) {
		return start(port, "com.quamevia.galbs2");
	}

	/** starts on 127.0.0.1:port and returns once it listens */
	public static PushServerStandIn start(int port, String appName) {
		PushServerStandIn server = new PushServerStandIn(port, appName);
		server.start();
		try {
			if (!server.started.await(10, TimeUnit.SECONDS)) {
				throw new IllegalStateException("push stand-in did not start on port " + port);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		if (server.startError != null) {
			throw new IllegalStateException("push stand-in can't listen on port " + port, server.startError);
		}
		return server;
	}

	public void shutdown() {
		try {
			stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** clients whose ConnectMessage was accepted */
	public int clientCount() {
		return clients.size();
	}

	/** sends a push of the given PushEntity type (CloudMsgType index) with its detail JSON */
	void send(int msgType, String detail) {
		String json = new Gson().toJson(new PushEntity(msgType, appName, detail));
		for (WebSocket client : clients) {
			if (client.isOpen()) {
				client.send(json);
			}
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		clients.remove(conn);
	}

	/** PushClient sends its ConnectMessage as binary data */
	@Override
	public void onMessage(WebSocket conn, ByteBuffer message) {
		byte[] b = new byte[message.remaining()];
		message.get(b);
		boolean accepted = isConnectMessage(b);
		if (accepted) {
			clients.add(conn);
		}
		ConnectResp resp = new ConnectResp(1, CONNECT, accepted ? 1 : 0,
				ServerStandIn.serverClock(ServerStandIn.DATE_TIME).format(new Date()));
		conn.send(new Gson().toJson(new PushEntity(PushEntity.CloudMsgType.CONNECT.getIndex(), appName,
				new Gson().toJson(resp))));
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			startError = ex;
			started.countDown();
		}
	}

	/**
	 * ConnectMessage.writeTo: version(4) clientId(4) command(1) productId(16) projectId(16)
	 * imsi(16) flags(3) timestamp length(4) timestamp signature(16)
	 */
	private static boolean isConnectMessage(byte[] b) {
		if (b.length < CONNECT_FIXED_LENGTH || b[8] != CONNECT) {
			return false;
		}
		int tsLength = ((b[60] & 0xff) << 24) | ((b[61] & 0xff) << 16) | ((b[62] & 0xff) << 8) | (b[63] & 0xff);
		return b.length == CONNECT_FIXED_LENGTH + tsLength;
	}
}
