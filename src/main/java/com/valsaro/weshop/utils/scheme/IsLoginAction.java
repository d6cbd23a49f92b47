/*
 * Handles the isLogin target by reading the callback parameter and posting an IsLoginRunnable to
 * the UI thread to answer it.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class IsLoginAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public IsLoginAction(WeShopSchemeHandler owner) {
		super(owner, "isLogin");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String callback = uri.getQueryParameter("callback");
		
		owner.activity.runOnUiThread(new IsLoginRunnable(this, callback));
		
	}

}
