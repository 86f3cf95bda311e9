/*
 * Defines what each request packet provides: status setting, writer creation, target lookup and
 * state lookup.
 */
package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

public interface Packet {

	void setState(boolean allow);

	PacketWriter newWriter();

	RequestInfo getTarget();

	int getState();
}
