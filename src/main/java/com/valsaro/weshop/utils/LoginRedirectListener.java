/*
 * Dialog button handler that starts LoginActivity from the held activity; the dialog and button
 * index are ignored, so every button it serves acts alike.
 */
package com.valsaro.weshop.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valsaro.weshop.module.login.LoginActivity;

/**
 * 点击后跳转到登陆界面.<br/>
 */
final class LoginRedirectListener implements DialogInterface.OnClickListener {
	final Activity activity;

	LoginRedirectListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
