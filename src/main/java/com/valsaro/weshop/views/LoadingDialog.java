/*
 * Modal loading dialog that shows a message under an icon spun by a repeating 3D rotation.
 * onCreate inflates view_loading_dialog, sets the message and installs a show listener that is
 * given the icon, and startRotation builds the animation. If setSeconds gets a nonzero value
 * before show, the dialog becomes non-cancelable and show posts a first delayed message to its
 * countdown handler.
 */
package com.valsaro.weshop.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.AppUtils;

/**
 * 全局Loading
 */
public class LoadingDialog extends Dialog {
	private String message = null;
	private WeShopApplication app = null;
	private Handler handler = new LoadingDialogCountdownHandler(this);

	// 过多久隐藏
	int seconds;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		// The application context must be a WeShopApplication or the cast throws; startRotation
		// uses it for dp conversion.
		app = (WeShopApplication) context.getApplicationContext();
	}

	public LoadingDialog(Context context, int theme, int messageId) {
		super(context, theme);
		this.message = context.getString(messageId);
		app = (WeShopApplication) context.getApplicationContext();
	}

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
		app = (WeShopApplication) context.getApplicationContext();
	}

	public void setSeconds(int second) {
		seconds = second;
		if (seconds != 0) {
			setCancelable(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_loading_dialog);

		ImageView icon = (ImageView) findViewById(R.id.loading_icon);
		TextView messageTxt = (TextView) findViewById(R.id.tv_content);

		// With the two-argument constructor message stays null, and TextView shows null text as
		// empty.
		messageTxt.setText(message);

		DialogInterface.OnShowListener onShowListener = new LoadingDialogShowListener(this, icon);
		this.setOnShowListener(onShowListener);
	}

	final void startRotation(ImageView icon, float pre, float now) {
		// The pivot is the middle of a 48dp box in pixels, so the icon is expected to be 48dp
		// square.
		final float centerX = AppUtils.dpToPx(app, 48) / 2.0f;
		final float centerY = AppUtils.dpToPx(app, 48) / 2.0f;
		Rotate3DAnimation rotation = new Rotate3DAnimation(pre, now, centerX, centerY, 310.0f, true);
		rotation.setDuration(1000);
		// Each turn lasts one second, accelerates, and restarts from the start angle; the repeat
		// count makes it run in effect without end.
		rotation.setRepeatCount(Integer.MAX_VALUE);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setRepeatMode(Animation.RESTART);

		icon.startAnimation(rotation);
	}

	@Override
	public void show() {
		super.show();

		if (seconds != 0) {
			// 启动定时器
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
}
