/*
 * Answers weshop and weshopapp scheme URLs for one page and holds the activity, WebView and
 * Handler that the registered actions use to reply. The constructor builds a UrlRouter and
 * registers every action. handleUrl routes weshop URIs through the router and treats weshopapp
 * ones as handled without doing anything.
 */
package com.valsaro.weshop.utils.scheme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

public class WeShopSchemeHandler extends SchemeHandler {
	
	/**
	 * Package-private so actions and runnables can reach these through their owner field.
	 */
	Activity activity;
	Handler handler;
	WebView webView;
	private UrlRouter router;
	
	public WeShopSchemeHandler(Activity activity, WebView webView, Handler handler) {
		this.activity = activity;
		this.webView = webView;
		this.handler = handler;
		router = new UrlRouter(this);

		router = new UrlRouter(this);

		// Registration order sets match priority in UrlRouter.
		router.addHandler(new ShakeAction(this));
		router.addHandler(new ShareAction(this));
		router.addHandler(new RefreshAction(this));
		router.addHandler(new CheckLoginAction(this));
		router.addHandler(new LoginAction(this));
		router.addHandler(new CheckAppAction(this));
		router.addHandler(new RefreshUserInfoAction(this));
		router.addHandler(new ChangeTitleAction(this));
		router.addHandler(new ViewControllerAction(this));					
        router.addHandler(new ClientInfoAction(this));
        router.addHandler(new CopyAction(this));
        router.addHandler(new PasteAction(this));
        
        router.addHandler(new CheckAppsAction(this));
        router.addHandler(new IsLoginAction(this));
	}

	@Override
	public boolean matchUrl(String urlString) {
		Uri uri = Uri.parse(urlString);
		// TextUtils.equals accepts a null scheme, so a URL without a scheme simply does not match.
		return TextUtils.equals(uri.getScheme(), "weshopapp") || TextUtils.equals(uri.getScheme(), "weshop");
	}

	@Override
	public boolean handleUrl(String urlString, Context context) {
		boolean success = true;
		Uri uri = Uri.parse(urlString);
		if (TextUtils.equals(uri.getScheme(), "weshopapp")) {
			// weshopapp 链接不做处理，直接视为已处理
		} else if (TextUtils.equals(uri.getScheme(), "weshop")) {
			router.route(uri);
		} else {
			// Reached only when handleUrl is called for a scheme that matchUrl would reject.
			success = false;
		}

		return success;
	}

}
