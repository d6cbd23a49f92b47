/*
 * Tells the page a copy failed by calling its callback with 0 on the UI thread, provided the
 * callback name passes isCallbackName.
 */
package com.valsaro.weshop.utils.scheme;

class CopyFailRunnable implements Runnable {

	final CopyAction owner;
	final String callback;
	
	CopyFailRunnable(CopyAction owner, String callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// e.g. copy(0)
		if (!SchemeAction.isCallbackName(callback)) {
			return;
		}
		owner.owner.webView.loadUrl(String.format("javascript:%s(0)", callback));
	}

}
