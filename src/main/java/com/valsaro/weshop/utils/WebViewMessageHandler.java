/*
 * Reaches a WebView's private handler through reflection on its provider and forwards messages to
 * it until blocked is set, after which they are dropped. removePendingMessages clears two message
 * codes from that handler.
 */
package com.valsaro.weshop.utils;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import java.lang.reflect.Field;

class WebViewMessageHandler extends Handler {
	boolean blocked = false;
	private Handler originalHandler;
	final WebViewCleaner owner;

	WebViewMessageHandler(WebViewCleaner owner, WebView webview) {
		super();
		this.owner = owner;
		try {
			// getDeclaredField looks only at the exact runtime class, and any reflection failure
			// leaves originalHandler null.
			Field mProvider = webview.getClass().getDeclaredField("mProvider");
			if (mProvider != null) {
				mProvider.setAccessible(true);
				Object mProviderObj = mProvider.get(webview);
				if (mProviderObj != null) {
					Field privateHandler = mProviderObj.getClass().getDeclaredField("mPrivateHandler");
					if (privateHandler != null) {
						privateHandler.setAccessible(true);
						originalHandler = (Handler) privateHandler.get(mProviderObj);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (!blocked) {
			try {
				// With originalHandler null, this call fails inside the try and the message is
				// dropped.
				originalHandler.dispatchMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	final void removePendingMessages() {
		if (originalHandler != null) {
			originalHandler.removeMessages(105);
			originalHandler.removeMessages(107);
		}
	}
}
