/*
 * Adds one noOperation string, with a getter only, to GeneralResponse.
 */
package com.quamevia.galbs2.entity;

public class NoOperationCfg  extends GeneralResponse {
	private String noOperation;

	public String getNoOperation() {
		return noOperation;
	}
	
}
