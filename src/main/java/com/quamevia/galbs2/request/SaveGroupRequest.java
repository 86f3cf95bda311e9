package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

/**
 * Adds, edits or deletes an anti-harassment group: its name (and former name when renamed), the
 * daily hours (0-24) and the week days (day code such as 135) in which it blocks calls.
 */
public class SaveGroupRequest extends AbstractPacket {
	private RequestInfo header;

	private int status;

	/** 1: add, 2: edit, 3: delete */
	private int operation;
	private String oldGroupName;
	private String groupName;
	private int startTime;
	private int endTime;
	private int week;

	public SaveGroupRequest(RequestInfo header, int status, int operation, String oldGroupName,
			String groupName, int startTime, int endTime, int week) {
		this.header = header;
		this.status = status;
		this.operation = operation;
		this.oldGroupName = oldGroupName;
		this.groupName = groupName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.week = week;
	}

	@Override
	public void setState(boolean success) {
		status = success ? 1 : 2;
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.writeInt(status, 1);
		writer.writeInt(operation, 1);
		writer.writeString(oldGroupName, 50);
		writer.writeString(groupName, 50);
		writer.writeInt(startTime, 1);
		writer.writeInt(endTime, 1);
		writer.writeInt(week, 4);
	}

	@Override
	public int getBodyLength() {
		return 108;
	}

	@Override
	public RequestInfo getTarget() {
		return header;
	}

	@Override
	public int getState() {
		return status;
	}
}
