package com.quamevia.galbs2.request;

import com.quamevia.commons.util.Writer;

public interface Packet {

	void setState(boolean allow);

	Writer newWriter();

	RequestInfo getTarget();

	int getState();
}
