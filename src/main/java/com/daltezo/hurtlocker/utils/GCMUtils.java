/*
 * Constants for push-message setup: registration server URL, sender id, log tag, display broadcast
 * action and its message extra key.
 */
package com.daltezo.hurtlocker.utils;

public final class GCMUtils {
	public static String SERVER_URL = "https://api.example/webservices/ws_reg_device";
	/** Google project id register at: ProjectNumber  **/
	public static final String SENDER_ID = "";
	static final String TAG = "HurtLocker GCM";
	static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";
}
