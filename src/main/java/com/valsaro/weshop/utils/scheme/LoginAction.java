/*
 * Handles the login target by sending the callback parameter to the owner's Handler as message
 * code 1000, which carries out the rest of the flow.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class LoginAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public LoginAction(WeShopSchemeHandler owner) {
		super(owner, "login");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String callback = uri.getQueryParameter("callback");
		owner.handler.sendMessage(owner.handler.obtainMessage(1000, callback));

	}

}
