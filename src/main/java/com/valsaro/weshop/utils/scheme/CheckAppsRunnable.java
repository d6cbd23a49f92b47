/*
 * Runs on the UI thread and, when callback passes isCallbackName, calls it in the page with the
 * flag string as a single-quoted argument.
 */
package com.valsaro.weshop.utils.scheme;

class CheckAppsRunnable implements Runnable{

	final CheckAppsAction owner;
	
	final String callback;
	
	final String result;
	
	CheckAppsRunnable(CheckAppsAction owner, String callback, String result) {
		this.owner = owner;
		this.callback = callback;
		this.result = result;
	}
	
	@Override
	public void run() {
		if (SchemeAction.isCallbackName(callback)) {
			owner.owner.webView.loadUrl(String.format("javascript:%s('%s')", callback, result));
		}
	}

}
