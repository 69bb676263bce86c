package com.daltezo.hurtlocker.objects;

import java.io.Serializable;

/**
 * A photo or video kept in the vault: its row id, its file name (with extension), where it came
 * from, where the scrambled file lies now, its extension (no dot), when it was hidden, its type
 * (1 photo, 2 video) and, for videos, the duration. Travels in the "MediaStore" extra.
 */
public class MediaStorageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String orgPath;
	private String newPath;
	private String extention;
	private long date;
	private int type;
	private long videoTime;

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

	public String getOrgPath() {
		return orgPath;
	}

	public void setOrgPath(String orgPath) {
		this.orgPath = orgPath;
	}

	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}

	public String getExtention() {
		return extention;
	}

	public void setExtention(String extention) {
		this.extention = extention;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(long videoTime) {
		this.videoTime = videoTime;
	}
}
