/*
 * Dialog click handler with an empty body, for buttons that need no action.
 */
package com.valsaro.weshop.utils;

import android.content.DialogInterface;

/**
 * 不作任何操作.<br/>
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
