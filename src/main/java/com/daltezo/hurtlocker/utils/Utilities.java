package com.daltezo.hurtlocker.utils;

import java.security.MessageDigest;
import java.util.Calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.daltezo.hurtlocker.calendar.Event;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class Utilities {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static Bitmap bitmapFromByteArray(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/**
	 * The four forms a number may be stored under on the phone: as given, national
	 * (e.g. 0912345678), international (+84912345678) and the country code without the plus
	 * (84912345678). Throws when the number can't be parsed.
	 */
	public static String[] getPhoneNumber4(Context context, String number) throws Exception {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String region = telMgr.getNetworkCountryIso().toUpperCase();
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		PhoneNumber parsed = util.parse(number, region);
		String national = util.format(parsed, PhoneNumberFormat.NATIONAL).replaceAll("[^0-9]", "");
		String significant = util.getNationalSignificantNumber(parsed);
		return new String[] { number, national, "+" + parsed.getCountryCode() + significant,
				parsed.getCountryCode() + significant };
	}

	/**
	 * The start (date and clock time) of the event's first occurrence dated today or later; its
	 * start when it doesn't repeat or starts later. Excepted days count: the alarm code steps on
	 * from this time by one period.
	 */
	public static long getTimeForSetAlarm(Event event) {
		return getTimeForSetAlarmNoEndRepeat(event);
	}

	/** As getTimeForSetAlarm, for a series without an end; callers check the end themselves. */
	public static long getTimeForSetAlarmNoEndRepeat(Event event) {
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(event.getStartDate());
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		int field;
		switch (event.getRepeatType()) {
		case 1:
			field = Calendar.DATE;
			break;
		case 2:
			field = Calendar.WEEK_OF_YEAR;
			break;
		case 3:
			field = Calendar.MONTH;
			break;
		case 4:
			field = Calendar.YEAR;
			break;
		default:
			return event.getStartDate();
		}
		Calendar start = (Calendar) when.clone();
		// A month or year without the start's day (the 31st, 29 February) has no occurrence, as
		// the calendar shows it.
		boolean sameDay = field == Calendar.MONTH || field == Calendar.YEAR;
		for (int step = 1; when.before(today)
				|| (sameDay && when.get(Calendar.DATE) != start.get(Calendar.DATE)); step++) {
			when = (Calendar) start.clone();
			when.add(field, step);
		}
		return when.getTimeInMillis();
	}
}
