/*
 * Looks up the installed version of the package named by scheme and calls the page's JavaScript
 * callback with that version as a single-quoted string argument.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

class CheckAppRunnable implements Runnable {

	final CheckAppAction owner;
	
	final String scheme;
	
	final String callback;
	
	CheckAppRunnable(CheckAppAction owner, String scheme, String callback) {
		this.owner = owner;
		this.scheme = scheme;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		
		// Stays empty when scheme is empty or no package of that name is installed, so the
		// callback receives '' in those cases.
		String version = "";
		if (!TextUtils.isEmpty(scheme)) {
		    PackageManager packageManager = owner.owner.activity.getPackageManager();
		    try {
		        // The scheme value is used as a package name, and only versionName is read from
		        // the result.
		        PackageInfo packageInfo = packageManager.getPackageInfo(scheme, PackageManager.GET_ACTIVITIES);
		        version = packageInfo.versionName;
		    } catch (NameNotFoundException e) {
		        version = "";
		    }
		}
		// e.g. checkApp('1.2.0')
		if (!SchemeAction.isCallbackName(callback)) {
			return;
		}
		owner.owner.webView.loadUrl(String.format("javascript:%s('%s')", callback, version));
	}

}
