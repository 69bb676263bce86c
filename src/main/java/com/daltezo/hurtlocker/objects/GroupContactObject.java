package com.daltezo.hurtlocker.objects;

import java.io.Serializable;

/** A number (or name) chosen to hide, with the vault contact group it goes to (-1 for a new one). */
public class GroupContactObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private long groupID;

	public GroupContactObject(String address, long groupID) {
		this.address = address;
		this.groupID = groupID;
	}

	public String getAddress() {
		return address;
	}

	public long getGroupID() {
		return groupID;
	}
}
