/*
 * Callbacks a BaseWSControl uses to tell its owner that a web-service call opened, finished,
 * failed or produced interim data, each tagged with the call's WebServiceFlag.
 */
package com.daltezo.hurtlocker.utils.network;

public interface WebServiceCommunicatorListener {
	public void onConnectionOpen(BaseWSControl control, BaseWSControl.WebServiceFlag flag);

	public void onConnectionDone(BaseWSControl control, BaseWSControl.WebServiceFlag flag, Object result);

	public void onConnectionError(BaseWSControl control, BaseWSControl.WebServiceFlag flag, String error);

	public void onUpdateData(BaseWSControl control, BaseWSControl.WebServiceFlag flag, Object result);

}
