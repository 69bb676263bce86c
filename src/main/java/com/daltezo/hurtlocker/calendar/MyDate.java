package com.daltezo.hurtlocker.calendar;

import java.io.Serializable;

/** A day of the month grid: day of month, month (0-based), year and its background drawable (or 0). */
public class MyDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private int date;
	private int month;
	private int year;
	private int idBackground;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getIdBackground() {
		return idBackground;
	}

	public void setIdBackground(int idBackground) {
		this.idBackground = idBackground;
	}
}
