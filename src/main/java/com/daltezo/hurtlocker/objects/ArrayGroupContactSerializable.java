package com.daltezo.hurtlocker.objects;

import java.io.Serializable;
import java.util.ArrayList;

/** Carries a list of GroupContactObject in an Intent extra. */
public class ArrayGroupContactSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<GroupContactObject> array;

	public ArrayGroupContactSerializable(ArrayList<GroupContactObject> array) {
		this.array = array;
	}

	public ArrayList<GroupContactObject> getArray() {
		return array;
	}
}
