/*
 * Reply holding a list of EleFence items; with no setter, items stays null unless filled from
 * outside.
 */
package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.dao.EleFence;

import java.util.List;

public class FecthFencesResp extends CommonResponse{
	private static final long serialVersionUID = 6028026856831409391L;

	private List<EleFence> items;

	public List<EleFence> getItems() {
		return items;
	}
	
}
