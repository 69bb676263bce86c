package com.daltezo.hurtlocker.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.daltezo.hurtlocker.calendar.Event;

/** Carries a day's events in the "CALENDAR" extra. */
public class ArrayEventSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Event> array;

	public ArrayEventSerializable(List<Event> array) {
		this.array = new ArrayList<Event>(array);
	}

	public ArrayList<Event> getArray() {
		return array;
	}
}
