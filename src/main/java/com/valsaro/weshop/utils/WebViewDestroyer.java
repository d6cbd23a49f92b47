/*
 * Runs the final WebView teardown: hides it, loads a blank page and destroys it, then blocks and
 * purges the hooked handler when one exists; any exception is swallowed.
 */
package com.valsaro.weshop.utils;

import android.view.View;
import android.webkit.WebView;

class WebViewDestroyer implements Runnable {
	final WebViewCleaner helper;
	final WebView webView;

	WebViewDestroyer(WebViewCleaner helper, WebView webView) {
		this.helper = helper;
		this.webView = webView;
	}

	@Override
	public void run() {
		try {
			webView.setVisibility(View.GONE);
			webView.loadUrl("about:blank");
			webView.destroy();
			if (helper.handler != null) {
				helper.handler.blocked = true;
				helper.handler.removePendingMessages();
			}
		} catch (Exception e) {
		}
	}
}
