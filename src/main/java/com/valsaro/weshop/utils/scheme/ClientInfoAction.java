/*
 * Handles the clientInfo target by reading the callback query parameter and posting a
 * ClientInfoRunnable to the activity's UI thread.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class ClientInfoAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public ClientInfoAction(WeShopSchemeHandler owner) {
		super(owner, "clientInfo");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String callback = uri.getQueryParameter("callback");
		owner.activity.runOnUiThread(new ClientInfoRunnable(this, callback));
	}
}
