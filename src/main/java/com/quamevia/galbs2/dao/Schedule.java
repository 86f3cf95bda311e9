package com.quamevia.galbs2.dao;

import java.util.Date;

/**
 * 日程: a schedule entry as ScheduleDao stores it.
 */
public class Schedule {

	private Long id;
	private Integer operationType;
	private String titleOld;
	private String titleNew;
	private Integer type;
	private Date time;
	private Integer cycle;
	private boolean isPush;

	public Schedule(Long id, Integer operationType, String titleOld, String titleNew, Integer type,
			Date time, Integer cycle, boolean isPush) {
		this.id = id;
		this.operationType = operationType;
		this.titleOld = titleOld;
		this.titleNew = titleNew;
		this.type = type;
		this.time = time;
		this.cycle = cycle;
		this.isPush = isPush;
	}

	public Integer getCycle() {
		return cycle;
	}

	public Long getId() {
		return id;
	}

	public boolean getIsPush() {
		return isPush;
	}

	public Integer getOperationType() {
		return operationType;
	}

	public Date getTime() {
		return time;
	}

	public String getTitleNew() {
		return titleNew;
	}

	public String getTitleOld() {
		return titleOld;
	}

	public Integer getType() {
		return type;
	}

	public void setCycle(Integer cycle) {
		this.cycle = cycle;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsPush(boolean isPush) {
		this.isPush = isPush;
	}

	public void setOperationType(Integer operationType) {
		this.operationType = operationType;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setTitleNew(String titleNew) {
		this.titleNew = titleNew;
	}

	public void setTitleOld(String titleOld) {
		this.titleOld = titleOld;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}
