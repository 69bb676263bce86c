package com.daltezo.hurtlocker.calendar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A calendar event of the private calendar. startDate/endDate are this occurrence's times in epoch
 * ms; the parents are the series' own. repeatType: 0 none, 1 daily, 2 weekly, 3 monthly, 4 yearly;
 * endDateRepeat 0 repeats without end. arrayExcept holds the (midnight) start days of occurrences
 * left out. The tmp day, month (0-based) and year name the occurrence a displayed copy stands for.
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String notes;
	private long startDate;
	private long endDate;
	private long startDateParent;
	private long endDateParent;
	private int repeatType;
	private long endDateRepeat;
	private int dayTmp;
	private int monthTmp;
	private int yearTmp;
	private ArrayList<Long> arrayExcept = new ArrayList<Long>();
	private boolean firstFlag;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public long getStartDateParent() {
		return startDateParent;
	}

	public void setStartDateParent(long startDateParent) {
		this.startDateParent = startDateParent;
	}

	public long getEndDateParent() {
		return endDateParent;
	}

	public void setEndDateParent(long endDateParent) {
		this.endDateParent = endDateParent;
	}

	public int getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public long getEndDateRepeat() {
		return endDateRepeat;
	}

	public void setEndDateRepeat(long endDateRepeat) {
		this.endDateRepeat = endDateRepeat;
	}

	public int getDayTmp() {
		return dayTmp;
	}

	public void setDayTmp(int dayTmp) {
		this.dayTmp = dayTmp;
	}

	public int getMonthTmp() {
		return monthTmp;
	}

	public void setMonthTmp(int monthTmp) {
		this.monthTmp = monthTmp;
	}

	public int getYearTmp() {
		return yearTmp;
	}

	public void setYearTmp(int yearTmp) {
		this.yearTmp = yearTmp;
	}

	public ArrayList<Long> getArrayExcept() {
		return arrayExcept;
	}

	public void setArrayExcept(ArrayList<Long> arrayExcept) {
		this.arrayExcept = arrayExcept == null ? new ArrayList<Long>() : arrayExcept;
	}

	public boolean isFirstFlag() {
		return firstFlag;
	}

	public void setFirstFlag(boolean firstFlag) {
		this.firstFlag = firstFlag;
	}

	/** Copies every field of this event into target. */
	public void copyObject(Event target) {
		target.id = id;
		target.title = title;
		target.notes = notes;
		target.startDate = startDate;
		target.endDate = endDate;
		target.startDateParent = startDateParent;
		target.endDateParent = endDateParent;
		target.repeatType = repeatType;
		target.endDateRepeat = endDateRepeat;
		target.dayTmp = dayTmp;
		target.monthTmp = monthTmp;
		target.yearTmp = yearTmp;
		target.arrayExcept = new ArrayList<Long>(arrayExcept);
		target.firstFlag = firstFlag;
	}

	/** Parses the comma-joined except list the table stores; null or empty gives an empty list. */
	public static ArrayList<Long> getExceptFromString(String value) {
		ArrayList<Long> list = new ArrayList<Long>();
		if (value == null) {
			return list;
		}
		for (String part : value.split(",")) {
			if (part.trim().length() > 0) {
				list.add(Long.parseLong(part.trim()));
			}
		}
		return list;
	}
}
