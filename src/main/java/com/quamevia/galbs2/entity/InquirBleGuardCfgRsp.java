/*
 * Reply whose getSwitch returns the private isBluetlostSwitch flag, with no setter.
 */
package com.quamevia.galbs2.entity;

public class InquirBleGuardCfgRsp extends CommonResponse{

	private int isBluetlostSwitch;

	public int getSwitch() {
		return isBluetlostSwitch;
	}
	
}
