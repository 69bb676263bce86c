package com.daltezo.hurtlocker.objects;

import java.io.Serializable;

/** One SMS or call of a vault contact: its contact group, type, name and number, time, SMS body, read flag, state, its index in the phone's store and the call's duration. */
public class SmsCalLogObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int groupId;
	private int type;
	private String name;
	private String address;
	private long time;
	private String bodySms;
	private int read;
	private int state;
	private int numberIndex;
	private long durationCallLog;
	private byte[] avatarByte;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getBodySms() {
		return bodySms;
	}

	public void setBodySms(String bodySms) {
		this.bodySms = bodySms;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getNumberIndex() {
		return numberIndex;
	}

	public void setNumberIndex(int numberIndex) {
		this.numberIndex = numberIndex;
	}

	public long getDurationCallLog() {
		return durationCallLog;
	}

	public void setDurationCallLog(long durationCallLog) {
		this.durationCallLog = durationCallLog;
	}

	public byte[] getAvatarByte() {
		return avatarByte;
	}

	public void setAvatarByte(byte[] avatarByte) {
		this.avatarByte = avatarByte;
	}
}
