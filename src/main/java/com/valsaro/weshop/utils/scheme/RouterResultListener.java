/*
 * Receives results from AdsHandlerChain for URIs that UrlRouter could not route. Only a version
 * error has an effect, and it shows the upgrade dialog on the owner's activity.
 */
package com.valsaro.weshop.utils.scheme;

import com.valsaro.weshop.module.ads.AdsHandlerChain.OnHandleResultListener;
import com.valsaro.weshop.utils.AppUtils;

class RouterResultListener implements OnHandleResultListener {

	final UrlRouter owner;

	RouterResultListener(UrlRouter owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onLoginNeed() {

	}

	@Override
	public void onVersionError() {
		AppUtils.showUpgradeDialog(owner.owner.activity);
	}

	@Override
	public void onUnknownTarget() {

	}

}
