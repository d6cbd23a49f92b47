/*
 * Tells the page a copy succeeded by calling its callback with 1 on the UI thread, provided the
 * callback name passes isCallbackName.
 */
package com.valsaro.weshop.utils.scheme;

class CopySuccessRunnable implements Runnable {

	final CopyAction owner;
	final String callback;
	
	CopySuccessRunnable(CopyAction owner, String callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// e.g. copy(1)
		if (!SchemeAction.isCallbackName(callback)) {
			return;
		}
		owner.owner.webView.loadUrl(String.format("javascript:%s(1)", callback));
	}

}
