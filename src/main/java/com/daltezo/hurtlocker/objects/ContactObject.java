package com.daltezo.hurtlocker.objects;

import java.io.Serializable;

/** A contact of the SMS and call-log vault. type: 1 private, 2 hidden SMS and call log; typeTmpBlack 3 marks the block list. changed tells a cached avatar to refresh. */
public class ContactObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String address;
	private int type;
	private int typeTmpBlack;
	private byte[] avatarByte;
	private boolean changed;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTypeTmpBlack() {
		return typeTmpBlack;
	}

	public void setTypeTmpBlack(int typeTmpBlack) {
		this.typeTmpBlack = typeTmpBlack;
	}

	public byte[] getAvatarByte() {
		return avatarByte;
	}

	public void setAvatarByte(byte[] avatarByte) {
		this.avatarByte = avatarByte;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
