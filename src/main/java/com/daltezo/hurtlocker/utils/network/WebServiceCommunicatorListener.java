package com.daltezo.hurtlocker.utils.network;

public interface WebServiceCommunicatorListener {
	public void onConnectionOpen(BaseWSControl control, BaseWSControl.WebServiceFlag mWebService);

	public void onConnectionDone(BaseWSControl control, BaseWSControl.WebServiceFlag mWebService, Object result);

	public void onConnectionError(BaseWSControl control, BaseWSControl.WebServiceFlag mWebService, String error);

	public void onUpdateData(BaseWSControl control, BaseWSControl.WebServiceFlag mWebService, Object result);

}
