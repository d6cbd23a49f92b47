/*
 * Passes a URL through an ordered list of scheme handlers and stops at the first one that both
 * matches and reports it handled. If none does, it builds a WeShopSchemeHandler for the given
 * activity, WebView and Handler and tries that last. getInstance lazily creates one shared
 * dispatcher and registers its fixed handlers in order.
 */
package com.valsaro.weshop.utils.scheme;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import java.util.LinkedList;

public class UrlDispatcher {
	
	public static UrlDispatcher instance;
	
	LinkedList<SchemeHandler> handlers;
	
	public UrlDispatcher() {
		handlers = new LinkedList<SchemeHandler>();
	}
	
	public void addHandler(SchemeHandler handler) {
		handlers.addLast(handler);
	}
	
	public boolean handleUrl(String urlString, Context context, WebView webView, Handler handler) {
		// Order matters: a matching handler that returns false lets later handlers try the same
		// URL.
		for (SchemeHandler schemeHandler : handlers) {
			if (schemeHandler.matchUrl(urlString)) {
				if (schemeHandler.handleUrl(urlString, context)) {
					return true;
				}
			}
		}
		// context is cast to Activity, so callers must pass an Activity; a fresh
		// WeShopSchemeHandler, with all its actions, is built on every call that gets this far.
		WeShopSchemeHandler schemeHander = new WeShopSchemeHandler((Activity) context, webView, handler);
		if (schemeHander.matchUrl(urlString) && schemeHander.handleUrl(urlString, context)) {
			return true;
		}
		return false;
	}
	
	public static UrlDispatcher getInstance() {
		if (instance == null) {
			instance = new UrlDispatcher();
			initHandlers(instance);
		}
		return instance;
	}
	
	/**
	 * Registration order sets priority: site, weshop app, QQ chat, then tel handlers.
	 */
	private static void initHandlers(UrlDispatcher dispatcher) {			
		dispatcher.addHandler(new SiteAppSchemeHandler());
		dispatcher.addHandler(new WeshopAppSchemeHandler());
		dispatcher.addHandler(new QqChatHandler());
		dispatcher.addHandler(new TelSchemeHandler());
	}
	
}
