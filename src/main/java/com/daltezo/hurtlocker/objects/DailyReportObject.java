package com.daltezo.hurtlocker.objects;

/** A pending daily-report row: its id, the time it was taken and its type. */
public class DailyReportObject {

	private int id;
	private long time;
	private String type;

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}
}
