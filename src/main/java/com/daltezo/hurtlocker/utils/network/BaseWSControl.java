package com.daltezo.hurtlocker.utils.network;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the web-service calls: runs the call off the UI thread and tells the listener when it
 * opens, what it answered, or the error it met (mError, set by the subclass, or no answer at all).
 */
public abstract class BaseWSControl extends AsyncTask<Void, Object, Object> {

	public static enum WebServiceFlag {
		PASSWORD_BACKUP, PASSWORD_RESTORE_DB, MAIL_FORGOT_PASSWORD, MAIL_HELP, REGISTER_GCM, CHECK_PROMOTECODE,
		ADD_PROMOTECODE, CHECK_PURCHASE, CONSUME_PURCHASE, CREATE_ACCOUNT, UPDATE_VERSION
	}

	protected Context mContext;
	protected String mError;
	private WebServiceCommunicatorListener mListener;
	private WebServiceFlag mFlag;

	protected BaseWSControl(Context context, WebServiceCommunicatorListener listener, WebServiceFlag flag) {
		mContext = context;
		mListener = listener;
		mFlag = flag;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null)
			mListener.onConnectionOpen(this, mFlag);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (mListener != null)
			mListener.onUpdateData(this, mFlag, values != null && values.length > 0 ? values[0] : null);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mListener == null)
			return;
		// the listeners take a result for granted (they unbox it): a call that found none failed
		if (mError != null || result == null)
			mListener.onConnectionError(this, mFlag, mError != null ? mError : "Error on connect server");
		else
			mListener.onConnectionDone(this, mFlag, result);
	}
}
