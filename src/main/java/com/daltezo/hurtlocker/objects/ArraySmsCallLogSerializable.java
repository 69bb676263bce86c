package com.daltezo.hurtlocker.objects;

import java.io.Serializable;
import java.util.ArrayList;

/** Carries a list of SmsCalLogObject in an Intent extra. */
public class ArraySmsCallLogSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<SmsCalLogObject> array;

	public ArraySmsCallLogSerializable(ArrayList<SmsCalLogObject> array) {
		this.array = array;
	}

	public ArrayList<SmsCalLogObject> getArray() {
		return array;
	}
}
