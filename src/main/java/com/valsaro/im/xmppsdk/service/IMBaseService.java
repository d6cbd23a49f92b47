/*
 * Abstract base for the IM service: onCreate builds an IMEventReceiver around this service, which
 * subclasses complete as the ConnectionListener2, registers it for six IM connection actions, and
 * onDestroy unregisters it. onBind returns null, so clients can start the service but not bind to
 * it.
 */
package com.valsaro.im.xmppsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.valsaro.im.xmppsdk.broadcast.ConnectionListener2;
import com.valsaro.im.xmppsdk.broadcast.IMEventReceiver;
import com.valsaro.im.xmppsdk.util.NotificationHelper;

public abstract class IMBaseService extends Service implements ConnectionListener2 {
	private NotificationHelper mNotificationHelper;
	private IMEventReceiver imEventReceiver;
	private static final String TAG = "IMBaseService";
	protected PowerManager.WakeLock mWakeLock;
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "called onBind()");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "called onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "called onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "called onCreate()");
		super.onCreate();
		// The receiver must exist before registerBroadCasetReceiver passes it to registerReceiver.
		imEventReceiver = new IMEventReceiver(this);
		registerBroadCasetReceiver();
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on onCreate having registered it.
		unregisterBroadCasetReceiver();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "called onStartCommand()");
		// With START_NOT_STICKY the system does not recreate the service after killing it until
		// someone starts it again.
		return START_NOT_STICKY;
	}
	
	private void registerBroadCasetReceiver(){
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("IM_authenticated");
		filter.addAction("IM_onconnect");
		filter.addAction("IM_disconnect_error");
		filter.addAction("IM_reconnectiong");
		filter.addAction("IM_badToken");
		filter.addAction("IM_disconnect");
		
		// From Android 14 a receiver registered at run time must say whether other apps may reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			// RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching
			// imEventReceiver.
			registerReceiver(imEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(imEventReceiver, filter);
		}
		Log.d(TAG, "register imEventReceiver");
	}
	
	private void unregisterBroadCasetReceiver(){
		Log.d(TAG, "unregister imEventReceiver");
		this.unregisterReceiver(imEventReceiver);
	}
}
