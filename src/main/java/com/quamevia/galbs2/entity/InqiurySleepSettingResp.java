/*
 * Sleep setting reply holding one int flag with a getter and setter.
 */
package com.quamevia.galbs2.entity;

public class InqiurySleepSettingResp extends CommonResponse{
	int isSleep;

	public int getIsSleep() {
		return isSleep;
	}

	public void setIsSleep(int isSleep) {
		this.isSleep = isSleep;
	}
	
}
