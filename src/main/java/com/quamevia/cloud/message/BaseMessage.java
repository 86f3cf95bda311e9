package com.quamevia.cloud.message;

import com.quamevia.commons.util.PacketWriter;

public abstract class BaseMessage {

	public abstract int computeSize();
	
	public int getLength(){
		return computeSize();
	}
	
	public static enum Command{
		
		CONNECT((byte)1),
		// 未知命令
		UNKNOW_COMMAND((byte)-1);

		private byte code;
		
		private Command(byte code){
			this.code = code;
		}
		
		public byte getCode() {
			return code;
		}
		
	}
	
	public abstract void writeTo(PacketWriter device);
	
	public PacketWriter encode(){
		PacketWriter d = new PacketWriter(new byte[getLength()]);
		writeTo(d);
		return d;
	}
}
