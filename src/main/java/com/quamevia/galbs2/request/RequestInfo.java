/*
 * Gathers the header values each request class holds and returns from getTarget: fixed protocol
 * flags, the module and command, and device and app details read once at construction from
 * SystemConfig, SettingsStore, SmscManager and AppInfoUtil. computeSignature hashes the
 * identifiers with the stored timestamp and appKey. A signature therefore belongs to the moment
 * this object was created, not to the moment of sending.
 */
package com.quamevia.galbs2.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quamevia.commons.AppConstants;
import com.quamevia.commons.util.AppInfoUtil;
import com.quamevia.commons.util.Md5Util;
import com.quamevia.commons.util.SmscManager;
import com.quamevia.commons.util.SystemConfig;
import com.quamevia.galbs2.utils.SettingsStore;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class RequestInfo implements Serializable {
	private Context context;
	private SystemConfig deviceInfo;

	final int sendMode = 0;

	ProtocolConstants.ProductType product = ProtocolConstants.ProductType.Galbs;

	ProtocolConstants.ModuleType module;

	ProtocolConstants.Command command;

	final int encoding = 1;

	final int needResponse = 1;

	int networkType;

	final int compressed = 0;

	String key = "YOUR_API_KEY";
	
	final int version = 1;

	/* one-byte header fields: the maker of the app, the kind of client (2: the parents' app),
	 * the protocol version, the message kind (0: a request) and the text encoding (1: UTF-8) */
	final int VENDOR = 1;
	final int DEVICE_TYPE = 2;
	final int PROTO_VERSION = version;
	final int MSG_TYPE = 0;
	final int CODE_TYPE = encoding;
	
	/**
	 * The constructor assigns token again afterwards, so this initial value only lasts until then.
	 */
	String token = SettingsStore.getInstance().getAccount();

	String timestamp;
	
	String appKey;

	/*for data sign*/
	String hardwareId;
	String softwareId;
	
	String extra;
	
	int status = 0;

	String deviceId;
	
	int appVersion, buildType, reserved;
	
	public RequestInfo(Context context, ProtocolConstants.ModuleType module, ProtocolConstants.Command command) {
		this.deviceInfo = SystemConfig.getInstance(context);
		this.module = module;
		this.command = command;
		this.context = context;
		
		appKey = SettingsStore.getInstance().getImsi();
		
		extra = "";

		deviceId = SmscManager.getInstance(context).getSmsc();

		networkType = AppInfoUtil.getInstance(context).getVersionCode();
		
		timestamp = AppConstants.fileTimestampFormat.format(new Date());//Galbs 通过时间戳来计算sign
		
		hardwareId = deviceInfo.getProductId();
		softwareId = deviceInfo.getProjectId();
		
		appVersion = SettingsStore.getInstance().getImsiStateIndex();

		// buildType is 1 when the Android FLAG_SYSTEM bit is set, meaning a system app, and 2
		// otherwise.
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
			buildType = 1;
		} else {
			buildType = 2;
		}

		reserved = 0;
		
		status = 0;

		// Commands are compared by code. A LOGIN request is sent without a token; every other
		// command carries the stored account.
		if (ProtocolConstants.Command.LOGIN.getCode() == command.getCode()) {
			token = null;
		} else {
			token = SettingsStore.getInstance().getAccount();
		}
	}

	public String getTimestamp() {
		return timestamp;
	}

	public byte[] computeSignature() {
		byte[] signature;

		try {
			// This is an MD5 digest of hardwareId + softwareId + timestamp + appKey + a fixed
			// suffix, encoded as UTF-8. Java string concatenation turns a null part into the text
			// "null".
			signature = Md5Util.md5Digest((hardwareId + softwareId + timestamp + appKey + "YOUR_SIGN_SALT").getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// The fallback is 16 zero bytes, the length of an MD5 digest, so callers get an array
			// of the usual size.
			signature = new byte[16];
		}

		return signature;
	}

	public ProtocolConstants.Command getCommand() {
		return command;
	}
}
