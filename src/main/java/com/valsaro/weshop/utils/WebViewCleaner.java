/*
 * Tears down a WebView in steps. Below API 19, hookHandler captures its internal handler, and
 * destroyWebView detaches the clients, stops loading and queues a WebViewDestroyer first on the
 * view's handler.
 */
package com.valsaro.weshop.utils;

import android.os.Build;
import android.webkit.WebView;

/**
 * 保证webview销毁的时候不会有隐性的(漏洞)错误.<br/>
 */
public class WebViewCleaner {
	WebViewMessageHandler handler;

	/**
	 * 要在webview初始化之后立即被调用.
	 */
	public void hookHandler(WebView webView) {
		if (Build.VERSION.SDK_INT < 19) {
			handler = new WebViewMessageHandler(this, webView);
		}
	}

	/**
	 * 销毁.
	 */
	public void destroyWebView(WebView webView) {
		if (webView != null) {
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.stopLoading();
			// An unattached view has no handler, and then the destroyer never runs.
			if (webView.getHandler() != null) {
				webView.getHandler().postAtFrontOfQueue(
					new WebViewDestroyer(this, webView));
			}
		}
	}

}
