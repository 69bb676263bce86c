/*
 * Keeps app-wide settings in one private SharedPreferences file behind a single lazily created
 * instance, and pairs stored timestamps with interval checks that decide when recurring prompts
 * may fire. Each setter writes one key and commits it synchronously, and each getter falls back to
 * a fixed default when its key is absent. The rating prompt, the notification reminder and the
 * daily SMS notice each keep a millisecond timestamp. A check method compares that timestamp with
 * the current time and stamps it again once the interval has passed. The notification check also
 * reads the notification switch from StoreSwitchEmail and the remaining purchase count from
 * PurchaseTableAdapter.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;

import java.util.Calendar;

public class StoreHL3Dot1 {
	private String SP_SESSION = "com.daltezo.hurtlocker.hurtlocker3.1";
	private String KEY_VERSION = "key_version";
	private String KEY_CUSTOMER_PROGRAM_ID = "customer_program_id";
	private String KEY_CUSTOMER_ID = "customer_id";
	private String KEY_RATE_APP = "rate_app";
	private String KEY_RATED_APP = "rated_app";
	private String KEY_IS_LOGIN = "is_login";
	private String KEY_EMAIL_ACCOUNT = "email_account";
	private String KEY_7_DATE = "key_7_date";
	private String KEY_2_DATE = "key_2_date";
	private String KEY_NOTIFICATION_SMS = "key_notice_sms";
	private String KEY_CURRENT_PASSOWRD = "key_current_password";
	private String KEY_PURCHASE_PERMANENT = "key_purchase_permanent";
	private String KEY_NOTICE_SMS_5 = "key_notice_sms_5";
	private String KEY_CHECK_NOTICE_SMS_5 = "key_check_notice_sms_5";
	private String KEY_TIME_15S_SEND_REPORD = "key_15s_send_report";

	private SharedPreferences mPreferences;
	private Context mContext;
	private static StoreHL3Dot1 mSessionManager;

	private StoreHL3Dot1(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION,
				Context.MODE_PRIVATE);
		mContext = context;

	}
	
	

	public static StoreHL3Dot1 getInstance(Context context) {
		if (mSessionManager == null) {
			// Stores the application context rather than the caller's, so the shared instance
			// never holds an activity; later calls ignore their argument once the instance exists.
			mSessionManager = new StoreHL3Dot1(context.getApplicationContext());
		}
		return mSessionManager;
	}

	public String getVersion() {
		return mPreferences.getString(KEY_VERSION, "1.0.O");
	}

	public void setVersion(String store) {
		mPreferences.edit().putString(KEY_VERSION, store).commit();
	}

	/**
	 * @return true if the stored version differs from the app's current version
	 */
	public boolean compareVersion() {
		// Before setVersion is ever called, the default string is compared, so the result is true
		// unless the version resource happens to equal that default.
		return !getVersion().equals(
				mContext.getString(R.string.txt_about_version_number));
	}

	public long getCustomerProgramId() {
		return mPreferences.getLong(KEY_CUSTOMER_PROGRAM_ID, -1);
	}

	public void setCustomerProgramId(long id) {
		mPreferences.edit().putLong(KEY_CUSTOMER_PROGRAM_ID, id).commit();
	}

	public long getCustomerId() {
		return mPreferences.getLong(KEY_CUSTOMER_ID, -1);
	}

	public void setCustomerId(long id) {
		mPreferences.edit().putLong(KEY_CUSTOMER_ID, id).commit();
	}

	public void setRatedApp(boolean isRate) {
		mPreferences.edit().putBoolean(KEY_RATED_APP, isRate).commit();
	}

	public boolean getRatedApp() {
		return mPreferences.getBoolean(KEY_RATED_APP, false);
	}

	public boolean getRateApp() {
		return mPreferences.getBoolean(KEY_RATE_APP, false);
	}

	public void setRateApp(boolean isRate) {
		// Turning the flag on also stamps the current time, which checkRateAppAfter7Date measures
		// from; turning it off leaves the old stamp in place.
		if (isRate) {
			setRate7Date();
		}
		mPreferences.edit().putBoolean(KEY_RATE_APP, isRate).commit();
	}

	public void setRate7Date() {
		mPreferences
				.edit()
				.putLong(KEY_7_DATE, Calendar.getInstance().getTime().getTime())
				.commit();
	}

	public long getRate7Date() {
		return mPreferences.getLong(KEY_7_DATE, 0L);
	}

	/**
	 * Clears the rate flag once more than 7 days have passed since it was stamped, and only while
	 * the app is not marked as rated. For example, set at time T and checked at T plus 8 days, the
	 * difference 691200000 exceeds 604800000, so the flag is cleared.
	 */
	public void checkRateAppAfter7Date() {
		if (!getRatedApp()) {
			if (getRateApp()) {
				// 7 days in milliseconds
				if ((Calendar.getInstance().getTime().getTime() - getRate7Date()) > 604800000L) {
					// Passing false skips setRate7Date, so the stored timestamp is kept.
					setRateApp(false);
				}
			}
		}
	}

	public boolean isLogin() {
		return mPreferences.getBoolean(KEY_IS_LOGIN, false);
	}

	public void setLogin(boolean isLogin) {
		mPreferences.edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
	}

	public void setNotificationAfter2Date() {
		mPreferences
				.edit()
				.putLong(KEY_2_DATE, Calendar.getInstance().getTime().getTime())
				.commit();
	}

	public long getNotificationAfter2Date() {
		return mPreferences.getLong(KEY_2_DATE, 0L);
	}

	/**
	 * Returns true at most once per 2-day window, and only while the notification switch is on and
	 * no purchases remain. A true result stamps the time again, so the caller must act on it at
	 * once. With no stored stamp, the default of 0 makes the first qualifying call return true.
	 */
	public boolean checkNotificationAfter2Date() {
		if (StoreSwitchEmail.getInstance(mContext).getNotification()) {
			if (PurchaseTableAdapter.getInstance(mContext).getPurchaseRemain() <= 0) {
				// 2 days in milliseconds
				if ((Calendar.getInstance().getTime().getTime() - getNotificationAfter2Date()) > 172800000L) {
					setNotificationAfter2Date();
					return true;
				}
			}
		}
		return false;
	}

	public boolean isNoticeSMS() {
		return mPreferences.getBoolean(KEY_NOTIFICATION_SMS, false);
	}

	public void setNoticeSMS(boolean isNotice) {
		mPreferences.edit().putBoolean(KEY_NOTIFICATION_SMS, isNotice).commit();
	}

	/**
	 * Returns 0 when no value has been stored.
	 */
	public int getCurrentPassoword() {
		return mPreferences.getInt(KEY_CURRENT_PASSOWRD, 0);
	}

	public void setCurrentPassword(int pass) {
		mPreferences.edit().putInt(KEY_CURRENT_PASSOWRD, pass).commit();
	}

	public boolean isPurchasePermanent() {
		return mPreferences.getBoolean(KEY_PURCHASE_PERMANENT, false);
	}

	public void setPurchasePermanent(boolean isNotice) {
		mPreferences.edit().putBoolean(KEY_PURCHASE_PERMANENT, isNotice)
				.commit();
	}

	public boolean isCheckNoticeSms5() {
		return mPreferences.getBoolean(KEY_CHECK_NOTICE_SMS_5, false);
	}

	public void setCheckNoticeSms5(boolean isCheckNotice) {
		mPreferences.edit().putBoolean(KEY_CHECK_NOTICE_SMS_5, isCheckNotice)
				.commit();
	}

	public void setNoticeSms5() {
		mPreferences
				.edit()
				.putLong(KEY_NOTICE_SMS_5,
						Calendar.getInstance().getTime().getTime()).commit();
	}

	public long getNoticeSms5() {
		return mPreferences.getLong(KEY_NOTICE_SMS_5, 0L);
	}

	/**
	 * While the check flag is off, returns true at most once per day and stamps the time on each
	 * true result. The stamp defaults to 0, so the first call after install returns true. Setting
	 * the check flag on suppresses the notice.
	 */
	public boolean isNoticeSms5() {
		boolean isNotice = false;
		if (!isCheckNoticeSms5()) {
			// 1 day in milliseconds
			if ((Calendar.getInstance().getTime().getTime() - getNoticeSms5()) > 86400000L) {
				isNotice = true;
				setNoticeSms5();
			}
		}
		return isNotice;
	}

	
}
