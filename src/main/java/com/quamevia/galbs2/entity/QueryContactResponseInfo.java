/*
 * Extends CommonResponse with a list of ContactEntity items; the setter and getter hand over the
 * same list reference without copying it.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

public class QueryContactResponseInfo  extends CommonResponse implements Serializable{

	private static final long serialVersionUID = -4649535025774670239L;
	
	private List<ContactEntity> items;


	public List<ContactEntity> getItems() {
		return items;
	}

	public void setItems(List<ContactEntity> items) {
		this.items = items;
	}
}
