/*
 * Extends CommonResponse with a list of GuardianEntity items, held in a field named items but
 * reached through getGuardianList and setGuardianList, which share the same reference.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryGuardianResponseInfo extends CommonResponse implements Serializable{
	private static final long serialVersionUID = -4649535025774670238L;

	private ArrayList<GuardianEntity> items;

	public ArrayList<GuardianEntity> getGuardianList() {
		return items;
	}

	public void setGuardianList(ArrayList<GuardianEntity> guardianList) {
		this.items = guardianList;
	}

}
