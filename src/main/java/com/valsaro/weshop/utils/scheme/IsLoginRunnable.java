/*
 * Reports the application's login state to the page by calling the callback with 1 when logged in
 * and 0 otherwise.
 */
package com.valsaro.weshop.utils.scheme;

import com.valsaro.weshop.WeShopApplication;

class IsLoginRunnable implements Runnable {

	final IsLoginAction owner;
	final String callback;
	
	IsLoginRunnable(IsLoginAction owner, String callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Returns without touching the WebView when the callback name fails isCallbackName.
		if (!SchemeAction.isCallbackName(callback)) {
			return;
		}
		if (WeShopApplication.getApp().isLogin()) {
			owner.owner.webView.loadUrl(String.format("javascript:%s(1)", callback));
		} else {
			owner.owner.webView.loadUrl(String.format("javascript:%s(0)", callback));
		}
	}

}
