package com.daltezo.hurtlocker.utils;

public class Configs {
	/** Product ID **/
	public final static String SKU_12MONTH = "com.daltezo.hurtlocker.twelve_month";
	public final static String SKU_1MONTH = "com.daltezo.hurtlocker.one_month";
	public final static String SKU_3MONTH = "com.daltezo.hurtlocker.three_month";
	public final static String SKU_6MONTH = "com.daltezo.hurtlocker.six_month";
	public final static String SKU_PERMANENT = "com.daltezo.hurtlocker.permanently";

	public static boolean EXPORT_SMS = false;
	public static int SMS_LIMIT = 100;
	/**
	 * True if had not been permission on the first start app of camera (setting
	 * preference application)
	 **/
	public static boolean OurNotPermissionCamera = false;
	/** Google Play Store - License key for In-app Billing */
	public static final String BASE64_ENCODE_PUBLIC_KEY = "";

	public static final String WS_URL_ADD_PARTNER_CODE = "https://api.example/devices/code";
	public static final String WS_URL_CHECK_PARTNER_CODE = "https://api.example/devices/check";
	public static final String WS_URL_NEW = "https://api.example/";
}
