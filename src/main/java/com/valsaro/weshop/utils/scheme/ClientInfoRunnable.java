/*
 * Fetches the client info string from the application's provider and passes it, single-quoted, to
 * the page's callback; nothing is loaded when the callback name fails isCallbackName.
 */
package com.valsaro.weshop.utils.scheme;

import com.valsaro.weshop.WeShopApplication;

class ClientInfoRunnable implements Runnable {

	final ClientInfoAction owner;
	final String callback;
	
	ClientInfoRunnable(ClientInfoAction owner, String callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		if (!SchemeAction.isCallbackName(callback)) {
			return;
		}
		String clientInfo = WeShopApplication.getApp().getClientInfoProvider().getClientInfo();
		owner.owner.webView.loadUrl(String.format("javascript:%s('%s')", callback, clientInfo));
	}

}
