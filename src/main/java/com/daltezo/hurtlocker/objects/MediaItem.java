package com.daltezo.hurtlocker.objects;

import java.io.Serializable;

/** A photo or video on the phone, as a picker lists it: its MediaStore id, date, resolution, type and path, and whether it is picked. */
public class MediaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type {
		IMAGE, VIDEO
	}

	public int id;
	public long date;
	public String solution;
	public Type type;
	public String sdcardPath;
	public boolean isSeleted;
}
