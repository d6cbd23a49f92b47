/*
 * Handles the checkApps target by checking, in input order, whether each package name in the
 * pipe-separated schemes parameter is installed. It builds a string of 1 and 0 flags and posts it
 * with the callback to the UI thread through CheckAppsRunnable.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

class CheckAppsAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public CheckAppsAction(WeShopSchemeHandler owner) {
		super(owner, "checkApps");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String schemes = uri.getQueryParameter("schemes");
		if (schemes == null) {
			schemes = "";
		}
		String callback = uri.getQueryParameter("callback");
		
		// split takes a regex, so the pipe is escaped; a missing parameter becomes a single empty
		// entry.
		String[] schemeArray = schemes.split("\\|");
		String version = "";
		String result = "";
		for (String scheme : schemeArray) {
			if (TextUtils.isEmpty(scheme)) {
				// Each entry appends its flag followed by a two-character separator, a backslash
				// and a pipe.
				result = result + "0\\|";
			} else {
				try {
					PackageInfo packageInfo = owner.activity.getPackageManager().getPackageInfo(scheme, PackageManager.GET_ACTIVITIES);
					version = packageInfo.versionName;
					result = result + "1\\|";
				} catch (NameNotFoundException e) {
					result = result + "0\\|";
				}
			}
		}
		// Drops the trailing two-character separator, so for schemes a|b with only a installed the
		// result is 1\|0.
		result = result != null ? result.substring(0, result.length() - 2) : result; // 去掉最后一个“\|”
		
		owner.activity.runOnUiThread(new CheckAppsRunnable(this, callback, result));
		
	}
}
