/*
 * Plain holder for one license permission, filled by setters and read by getters with no checks
 * between fields. Which fields matter depends on type: a count, a begin and end date, or a
 * duration; the others keep their null or 0 defaults.
 */
package com.talsara.xsync.core;

import java.util.Date;

/**
 * 
 * <pre>
 * one PERMISSION of a license: COUNT (count, -1 unlimited), SUBSCRIPTION (begin and end date)
 * or DURATION.
 * </pre>
 */
public class Permission {

	private String type = null;
	private int count = 0;
	private Date beginDate = null;
	private Date endDate = null;
	private int duration = 0;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
