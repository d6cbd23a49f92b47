/*
 * Handles the checkLogin target by reading the callback query parameter and posting a
 * CheckLoginRunnable to the UI thread to report login state.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class CheckLoginAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public CheckLoginAction(WeShopSchemeHandler owner) {
		super(owner, "checkLogin");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String callback = uri.getQueryParameter("callback");
		
		// e.g. checkLogin(1)
		owner.activity.runOnUiThread(new CheckLoginRunnable(this, callback));
	}

}
