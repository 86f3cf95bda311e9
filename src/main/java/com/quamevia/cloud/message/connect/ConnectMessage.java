package com.quamevia.cloud.message.connect;

import com.quamevia.cloud.message.BaseMessage;
import com.quamevia.commons.util.Md5Util;
import com.quamevia.commons.util.PacketWriter;

public class ConnectMessage extends BaseMessage {
	
	private int version = 2;
	private int clientId;
	private byte flagOne = 0x01;
	private byte flagTwo = 0x01;
	private String productId;
	private int timestampLength;
	private String timestamp;
	// 手机imsi
	private String imsi;
	private String projectId;
	private byte[] signature ;
	
	public ConnectMessage(int clientId,String pId,String prId,String imsi) {
		this.clientId = clientId;
		this.productId = pId;
		this.projectId = prId;
		this.imsi = imsi;
		timestamp = System.currentTimeMillis()+"";
		timestampLength = timestamp.length();
		StringBuilder builder = new StringBuilder();
		builder.append(pId);
		builder.append(prId);
		builder.append(timestamp);
		builder.append(imsi);
		builder.append("SIGN_KEY_PLACEHOLDER");
		signature = Md5Util.md5Digest(builder.toString().getBytes());
	}
	
	@Override
	public void writeTo(PacketWriter device) {
		device.writeInt(version, 4);
		device.writeInt(clientId, 4);
		device.writeByte(Command.CONNECT.getCode());
		device.writeString(productId, 16);
		device.writeString(projectId, 16);
		device.writeString(imsi, 16);
		device.writeByte(flagOne);
		device.writeByte(flagTwo);
		device.writeByte((byte) 0);
		device.writeInt(timestampLength, 4);
		device.writeString(timestamp, timestampLength);
		device.writeBytes(signature,16);
	}

	@Override
	public int computeSize() {
		// 固定部分80字节加时间戳长度
		return timestampLength + 80;
	}

}
