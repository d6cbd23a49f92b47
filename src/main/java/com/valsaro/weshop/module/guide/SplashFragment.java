/*
 * Shows the splash poster and an optional logo, registers push when enabled along with two daily
 * alarms, starts InitDataTask, and picks the next screen. Navigation waits for two flags: begin,
 * set by BeginRunnable after one second, and finish, set by onExecuteNext when the task ends.
 * Whichever comes second calls gotoNext, and FinishRunnable calls it at three seconds regardless.
 * gotoNext routes by mStatus and the stored version code, then records a new version.
 */
package com.valsaro.weshop.module.guide;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.cache.FileCache;
import com.valsaro.weshop.module.address.BeibeiDB;
import com.valsaro.weshop.module.ads.BeiBeiAdsManager;
import com.valsaro.weshop.module.xinge.RegisterXgReceiver;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.openudid.OpenUDID_manager;

public class SplashFragment extends BaseFragment{
	private ImageView splashView;
    private InitDataTask mInitTask;
    /**
     * begin and finish let whichever of the one-second timer and task completion comes second call
     * gotoNext.
     */
    boolean begin = false;
    boolean finish = false;
	/**
	 * Server status from InitDataTask; 0 routes gotoNext to the status-check screen, and any other
	 * value, including the default 1, proceeds normally.
	 */
	int mStatus = 1;
	
    Handler handler;
    boolean isActived = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored version code of 0, the default, marks a fresh install; isActived is cleared so
        // InitDataTask records a first-activation time.
        int lastVersion = PreferenceUtils.getInt(WeShopApplication.getApp(), "version_code", 0);
        if(lastVersion == 0){
        	XGPushManager.setTag(WeShopApplication.getApp(), "激活未注册");
        	isActived = false;
        }
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_splash, container, false);
		splashView = (ImageView)view.findViewById(R.id.splash);
        try {
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.poster);
            splashView.setImageBitmap(b);

            String splash_logo = AppUtils.getMetaDataString("SPLASH_LOGO");
            // The logo shows only for a non-empty, non-placeholder meta-data name that resolves to
            // a drawable; a placeholder or empty name hides it.
            if (!TextUtils.equals(splash_logo, "logo_to_replace") && !TextUtils.isEmpty(splash_logo)) {
                if (getResources().getIdentifier(splash_logo, "drawable",WeShopApplication.getApp().getPackageName()) != 0) {
                    ImageView logo = ((ImageView)view.findViewById(R.id.logo));
                    logo.setImageResource(getResources().getIdentifier(splash_logo, "drawable", WeShopApplication.getApp().getPackageName()));
                    logo.setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.logo).setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
        }
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	OpenUDID_manager.sync(getActivity());
    	
        if(WeShopApplication.getApp().isPushEnabled()){
        	XGPushManager.registerPush(WeShopApplication.getApp());
        	Context context = getActivity().getApplicationContext();    		
    		Intent service = new Intent(context, XGPushService.class);
    		context.startService(service);
        }
        registerXgPush();
    	
    	String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)){
			File folder = new File(Consts.EXTERNAL_DIR);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}
		// 启动广告显示管理
		BeiBeiAdsManager.getInstance().onStart();
    	
    	if(mInitTask != null){
    		mInitTask.cancel(true);
    	}
    	mInitTask = new InitDataTask(this);
    	AppUtils.executeAsyncTask(mInitTask);
    	
        if (WeShopApplication.getApp().isLogin()) {
        	PreferenceUtils.setInt(WeShopApplication.getApp(), "history_login", 1);
        }
    	// Navigation happens at one second if the task is already done, when the task finishes
    	// between one and three seconds, or at three seconds otherwise.
    	handler = new Handler();
    	handler.postDelayed(beginRunnable, 1000L);
    	handler.postDelayed(finishRunnable, 3000L);
    }

    /**
     * Schedules daily repeating wake-up broadcasts to RegisterXgReceiver at 13:00 and 20:00, with
     * separate request codes so the second does not replace the first.
     */
    private void registerXgPush(){
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.HOUR_OF_DAY) >= 13) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, 13);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), RegisterXgReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),10086,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        Calendar c2 = Calendar.getInstance();
        // c holds the next 13:00, which is tomorrow from 13:00 on, so between 13:00 and 20:00 a
        // day is taken back. At 15:00 it goes tomorrow 13:00, today 13:00, today 20:00; at 21:00
        // it gives tomorrow 20:00.
        if (c2.get(Calendar.HOUR_OF_DAY) < 20 && c2.get(Calendar.HOUR_OF_DAY) >= 13) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }

        c.set(Calendar.HOUR_OF_DAY, 20);
        Intent intent2 = new Intent(getActivity(), RegisterXgReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(getActivity(),10087,intent2,PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
    
	@Override
	public void onDetach() {
		super.onDetach();
		// With begin cleared and both timers removed, a detached fragment is not navigated by the
		// timers or by a later onExecuteNext.
		begin = false;
        if(handler != null){
        	handler.removeCallbacks(beginRunnable);
        	handler.removeCallbacks(finishRunnable);
        }
	}
    
    Runnable beginRunnable = new BeginRunnable(this);
    Runnable finishRunnable = new FinishRunnable(this);
    
    /**
     * Start next activity
     */
    final void gotoNext() {
    	// Both timers are cancelled so the other one cannot navigate a second time.
    	if(handler != null){
        	handler.removeCallbacks(beginRunnable);
        	handler.removeCallbacks(finishRunnable);
        }
    	if(mStatus == 0){
    		// 服务器端搞什么鬼
    		((SplashActivity)getActivity()).switchFragment(SplashActivity.TYPE_CHECK_STATUS);
        }else{
			// A stored version code of at least 1 marks a returning user, who is sent to login or
			// into the app; otherwise splash ads are turned off and the user guide is shown.
			int lastVersionCode = PreferenceUtils.getInt(getActivity(), "version_code", 0);
        	if (lastVersionCode >= 1) {
        		if(!mApp.isLogin()){
        			((SplashActivity)getActivity()).switchFragment(SplashActivity.TYPE_GUIDE_LOGIN);
        		}else{
        			((SplashActivity)getActivity()).startAppActivity();
        		}
            } else {
                PreferenceUtils.setBoolean(getActivity(), "show_splash_ads", false);
                ((SplashActivity)getActivity()).switchFragment(SplashActivity.TYPE_USER_GUIDE);
            }
        	// The stored version code and name are updated when they differ from the running
        	// build, clearing the file cache once per new version.
        	if(PreferenceUtils.getInt(WeShopApplication.getApp(), "version_code", 0) != AppUtils.getVersionCode(WeShopApplication.getApp())){
	            PreferenceUtils.setInt(WeShopApplication.getApp(), "version_code", AppUtils.getVersionCode(WeShopApplication.getApp()));
	            PreferenceUtils.setString(WeShopApplication.getApp(), "version_name", AppUtils.getVersionName(WeShopApplication.getApp()));
	            // 清除缓存
	            FileCache.clear(WeShopApplication.getApp(), true);
        	}
        }
    }

    /**
     * Executes each line of the raw beibeidb resource as one SQL statement within a transaction,
     * so statements must not span lines; an exception stops the loop and is only printed.
     */
    public void buildRegionDB(){
		InputStream is = getResources().openRawResource(R.raw.beibeidb);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		BeibeiDB db = WeShopApplication.getDB();
		String updateString;
		try {
			db.beginTransaction();
			while((updateString = br.readLine()) != null){
				db.execSQL(updateString);
			}
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		// The region stamp lets InitDataTask reuse this database on later starts.
		PreferenceUtils.setLong(WeShopApplication.getApp(), "region_db", AppUtils.getRegionCode());
    }
    /**
     * Execute next
     */
    final void onExecuteNext() {
        // finish is set before begin is checked, so if the one-second timer has not fired yet,
        // BeginRunnable sees finish and navigates instead.
        finish = true;

        if (begin) {
            begin = false;

            // The timers are removed here because gotoNext skips removal once handler is null,
            // which would let FinishRunnable navigate again.
            handler.removeCallbacks(beginRunnable);
        	handler.removeCallbacks(finishRunnable);
            handler = null;

            gotoNext();
        }
    }
}
