/*
 * Adds to the CommonResponse fields a list of AppConfigration.JsonWhiteList entries; the setter
 * and getter share the same list reference.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryAntiHarassmentListResponse extends CommonResponse implements Serializable {

	private ArrayList<AppConfigration.JsonWhiteList> items;

	public ArrayList<AppConfigration.JsonWhiteList> getItems() {
		return items;
	}

	public void setItems(ArrayList<AppConfigration.JsonWhiteList> items) {
		this.items = items;
	}

	
}
