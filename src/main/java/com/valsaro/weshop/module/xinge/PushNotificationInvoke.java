/*
 * Turns a PushNotification into a status-bar notification and posts it. show calls
 * createNotification, which builds the Notification with a coloured title and one of three custom
 * layouts, and gets the tap target from createJumpHomePendingIntent. That method also stores in
 * mNotifyType whether the push is an IM message. show reads mNotifyType right after creation, so
 * that call must come first, and uses it to choose between id 10090 behind the push-enabled check
 * and id 1. notifyNow posts under that id, so a new push replaces an earlier one with the same id.
 */
package com.valsaro.weshop.module.xinge;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.guide.SplashActivity;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.ServerTime;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 下拉栏的推送信息展示
 *
 */
public class PushNotificationInvoke {
	
	private static Notification sWaitingNotification;
	
	/**
	 * Set by each createJumpHomePendingIntent call to TYPE_OPEN_IM or 0 and read by show just
	 * afterwards; being instance state, it holds only the result of the latest call.
	 */
	int mNotifyType = 0;

	public void show(PushNotification pushNotification) {
		show(WeShopApplication.getApp(), pushNotification);
	}

	/**
	 * With an image URL, the notification is posted only after the image loads, and a failed or
	 * cancelled load posts nothing. Without one, it is posted at once (id 1, or 10090 for IM).
	 */
	public void show(final Context context,final PushNotification notification) {
		if (notification.mImg!=null) {
			// The load runs asynchronously and show returns at once; posting happens in
			// onLoadingComplete, which passes the bitmap on for the layout.
			ImageLoader.getInstance().loadImage(notification.mImg, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Notification no = createNotification(context, notification, loadedImage);
					if (no != null) {
						// mNotifyType was just set by createNotification for this same push.
						switch (mNotifyType){
							case PushNotification.TYPE_OPEN_IM:
								if(WeShopApplication.getApp().isPushEnabled())
									notifyNow(no,10090);
								break;
							default:
								notifyNow(no,1);
						}

					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}else {
			Notification no = createNotification(context, notification);
			if (no != null) {
				// An IM push goes under the IM id and gate, as in the image branch above.
				if (mNotifyType != PushNotification.TYPE_OPEN_IM) {
					notifyNow(no,1);
				} else if (WeShopApplication.getApp().isPushEnabled()) {
					notifyNow(no,10090);
				}
			}
		}
	}

	@TargetApi(11)
	public Notification createNotification(Context context, PushNotification pushNotification) {
		return createNotification(context, pushNotification,null);
	}

	@TargetApi(11)
	public Notification createNotification(Context context, PushNotification pushNotification,Bitmap bitmap) {
		Notification n = null;

		// A null result tells show to post nothing.
		if (pushNotification == null) {
			return n;
		}
		final String title = pushNotification.title;
		final String desc = pushNotification.desc;
		final String color = pushNotification.color;// 6位高亮字颜色

		final String data = pushNotification.data;

		final String source = pushNotification.source;

		final String mImg = pushNotification.mImg;
		final PendingIntent contentIntent = createJumpHomePendingIntent(pushNotification);

		if (contentIntent == null) {
			return n;
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The whole title gets one colour span, from the push's color if it parses,
				// otherwise the theme's primary colour.
				SpannableString spannableString = new SpannableString(title);

				ForegroundColorSpan fs = null;
				if (!TextUtils.isEmpty(color)) {
					try {
						// The six hex digits gain a leading '#', so "ff6600" becomes "#ff6600"; a
						// malformed value throws here and falls back below.
						fs = new ForegroundColorSpan(Color.parseColor("#" + color));
					} catch (Exception e) {
						fs = null;
					}
				}

				if (fs == null) {
					fs = new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color_primary));
				}

				spannableString.setSpan(fs, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				try {
					Notification.Builder builder = new Notification.Builder(context)
							.setContentTitle(spannableString)
							.setContentText(desc)
							.setSmallIcon(R.drawable.ic_launcher)
							.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

					// build() exists only from Jelly Bean; older builders use getNotification().
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						n = builder.build();
					} else {
						n = builder.getNotification();
					}
					n.contentIntent = contentIntent;
				} catch (NoSuchMethodError e) {
					// A device whose Builder lacks one of these methods falls back to the old
					// constructor and setLatestEventInfo.
					n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
					n.setLatestEventInfo(context, title, desc, contentIntent);
				}
			} else {
				n = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
				n.setLatestEventInfo(context, title, desc, contentIntent);
			}
		} catch (Exception e) {
			// Any other failure while building yields no notification at all.
			e.printStackTrace();
			return null;
		}

		// IM 消息使用单独的布局，并显示当前时间
		if (pushNotification.type == PushNotification.TYPE_OPEN_IM) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_notification_msg_pm);
			// The bitmap from the image load, when present, replaces the launcher icon.
			if (bitmap != null) {
				rv.setImageViewBitmap(R.id.notify_icon,bitmap);
			}else {
				rv.setImageViewResource(R.id.notify_icon, R.drawable.ic_launcher);
			}

			rv.setTextViewText(R.id.notify_title, title);
			rv.setTextViewText(R.id.notify_summary, desc);
			rv.setTextViewText(R.id.notify_time, ServerTime.formatServerNow());

			// Explicit sizes (summary 12sp, title 14sp) need setTextViewTextSize, available from
			// Jelly Bean; older devices keep the layout's own sizes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				rv.setTextViewTextSize(R.id.notify_summary, TypedValue.COMPLEX_UNIT_SP, 12);
				rv.setTextViewTextSize(R.id.notify_title, TypedValue.COMPLEX_UNIT_SP, 14);
			}
			n.contentView = rv;
		} else if(TextUtils.isEmpty(mImg)){
			// Reached for a non-IM push with an empty image URL: a text layout with the launcher
			// icon.
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_notification_msg);
			rv.setImageViewResource(R.id.notify_icon, R.drawable.ic_launcher);
			rv.setTextViewText(R.id.notify_title, title);
			rv.setTextViewText(R.id.notify_summary, desc);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				rv.setTextViewTextSize(R.id.notify_summary, TypedValue.COMPLEX_UNIT_SP, 12);
				rv.setTextViewTextSize(R.id.notify_title,TypedValue.COMPLEX_UNIT_SP,14);
			}
			n.contentView = rv;
		} else {
			// A non-IM push with an image shows only the loaded bitmap; title and text are not set
			// in this layout.
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_notification_img);
			rv.setImageViewBitmap(R.id.notify_icon,bitmap);
			n.contentView = rv;
		}
		// Assigning replaces any flags set earlier, leaving only auto-cancel so a tap dismisses
		// the notification.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		return n;
	}

	/**
	 * Picks the tap target: a download push naming a newer version opens pn.target in a viewer, an
	 * older or versionless one opens HomeActivity, and every other type opens SplashActivity with
	 * from_push and source extras plus type-specific ones.
	 */
	public PendingIntent createJumpHomePendingIntent(PushNotification pn) {
		Context context = WeShopApplication.getApp();
		PendingIntent contentIntent = null;

		int type = pn.type;
		// Set again below for an IM push; any other push must not keep the IM id and gate.
		mNotifyType = 0;

		Intent homeIntent = null;

		String ver = pn.ver;

		homeIntent = new Intent(context, SplashActivity.class);
		homeIntent.putExtra("from_push", true);
		homeIntent.putExtra("source", pn.source);

		switch (type) {
			case PushNotification.TYPE_OPEN_ADS:// 跳转广告
				homeIntent.putExtra("ads", pn.ads);
				break;
			case PushNotification.TYPE_OPEN_DOWNLOAD:// 跳转下载最新版
			{
				// Versions are compared part by part, as numbers. For
				// example, "2.10" sorts after "2.9".
				if (!TextUtils.isEmpty(ver) && AppUtils.compareVersions(ver, AppUtils.getVersionName(context)) > 0) {
					Intent intentUpdate = new Intent(Intent.ACTION_VIEW);
					intentUpdate.putExtra("from_push", true);

					intentUpdate.setData(Uri.parse(pn.target));

					try {
						// If this throws, the tap falls back to HomeActivity instead of leaving
						// the notification without a target.
						contentIntent = PendingIntent.getActivity(context, 0, intentUpdate,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} catch (Exception e) {
						homeIntent = new Intent(context, HomeActivity.class);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						contentIntent = PendingIntent.getActivity(context, 0, homeIntent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					}
					// Returns here so none of the splash extras below apply to download pushes.
					return contentIntent;
				} else {
					homeIntent = new Intent(context, HomeActivity.class);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contentIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					return contentIntent;
				}
			}
		case PushNotification.TYPE_OPEN_IM:
			homeIntent.putExtra("aactivity", "c2c_im");
			// Read by show to pick id 10090 and the push-enabled check, and below to pick request
			// code 10090.
			mNotifyType = PushNotification.TYPE_OPEN_IM;
			break;
			default:
				homeIntent.putExtra("aactivity", "home"); // 默认进入APP首页
				homeIntent.putExtra("tabIndex",0);

		}

		if (contentIntent == null && homeIntent != null) {
			// IM pushes use request code 10090 and others 0; with FLAG_UPDATE_CURRENT, pushes of the
			// same kind share one PendingIntent, and the newest extras replace earlier ones.
			int requestCode = mNotifyType == PushNotification.TYPE_OPEN_IM ? 10090 : 0;
			contentIntent = PendingIntent.getActivity(context, requestCode, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		return contentIntent;
	}

	/**
	 * The same id replaces an earlier notification still shown, so all non-IM pushes share one
	 * slot (id 1) and IM pushes another (10090).
	 */
	public void notifyNow(Notification notification,int notificationid) {
		NotificationManager nm = (NotificationManager) WeShopApplication.getApp().getSystemService(
				Context.NOTIFICATION_SERVICE);
		nm.notify(notificationid, notification);
	}
}
