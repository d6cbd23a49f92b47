/*
 * Handles the checkApp target by reading the scheme and callback query parameters and posting a
 * CheckAppRunnable to the activity's UI thread to answer the page.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class CheckAppAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public CheckAppAction(WeShopSchemeHandler owner) {
		super(owner, "checkApp");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String scheme = uri.getQueryParameter("scheme");
		String callback = uri.getQueryParameter("callback");
		owner.activity.runOnUiThread(new CheckAppRunnable(this, scheme, callback));
	}
}
