package com.daltezo.hurtlocker.objects;

/**
 * One recorded login at the app's lock screens: the typed passcode, when, in which app, and the
 * front-camera photo (an empty array when there is none). Type 1 = LOGIN_SUCCESS, 2 = LOGIN_FAIL.
 */
public class IntrusionObject {

	private long id;
	private String password;
	private byte[] avatar = new byte[0];
	private long date;
	private String appName;
	private int type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar == null ? new byte[0] : avatar;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
