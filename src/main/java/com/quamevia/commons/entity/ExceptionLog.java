package com.quamevia.commons.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One persisted log entry: level (1 debug, 2 info, 3 warn, 4 and 5 error), message, the thread
 * that logged it, the cause of a throwable if any, tag and time.
 */
public class ExceptionLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int level;
	private String message;
	private String threadName;
	private String cause;
	private String tag;
	private Date time;

	public ExceptionLog(int id, int level, String message, String threadName, String cause,
			String tag, Date time) {
		this.id = id;
		this.level = level;
		this.message = message;
		this.threadName = threadName;
		this.cause = cause;
		this.tag = tag;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public String getThreadName() {
		return threadName;
	}

	public String getCause() {
		return cause;
	}

	public String getTag() {
		return tag;
	}

	public Date getTime() {
		return time;
	}
}
