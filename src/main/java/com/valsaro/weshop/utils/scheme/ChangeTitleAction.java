/*
 * Handles the changeTitle target by sending the URI's title query parameter to the owner's Handler
 * as message code 2000.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

class ChangeTitleAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public ChangeTitleAction(WeShopSchemeHandler owner) {
		super(owner, "changeTitle");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String title = uri.getQueryParameter("title");
		owner.handler.sendMessage(owner.handler.obtainMessage(2000, title));

	}

}
