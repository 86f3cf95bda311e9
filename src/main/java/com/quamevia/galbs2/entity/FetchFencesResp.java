/*
 * Reply holding a list of EleFence items, with a setter; it has the same shape as FecthFencesResp,
 * which lacks the setter.
 */
package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.dao.EleFence;

import java.util.List;

public class FetchFencesResp extends CommonResponse {
	private static final long serialVersionUID = -6581832487119366459L;
	
	private List<EleFence> items;
	
	public List<EleFence> getItems() {
		return items;
	}
	public void setItems(List<EleFence> items) {
		this.items = items;
	}

}
