/*
 * Adds one integer status, with a getter only, to GeneralResponse.
 */
package com.quamevia.galbs2.entity;

public class OderStateResp extends GeneralResponse {
private int	status;

public int getStatus() {
	return status;
}
}
