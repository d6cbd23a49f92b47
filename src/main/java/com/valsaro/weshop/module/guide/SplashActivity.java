/*
 * Hosts the splash-stage pages in one container and picks the first page from the
 * splash_fragment_type launch extra, falling back to TYPE_SPLASH. CheckServerFragment and
 * GuideLoginFragment call back into switchFragment(int) to change page and into startAppActivity
 * to leave for HomeActivity. startAppActivity forwards the launch intent's extras and data, then
 * finishes this activity.
 */
package com.valsaro.weshop.module.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.utils.FragmentSwitcher;
import com.valsaro.weshop.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

	//这个值决定显示的fragment
	public final static String SPLASH_FRAGMENT_TYPE = "splash_fragment_type";
	//fragment类型
	public final static int TYPE_SPLASH = 0;
	public final static int TYPE_USER_GUIDE = 1;
	public final static int TYPE_CHECK_STATUS = 2;
	public final static int TYPE_GUIDE_LOGIN = 3;

	private FragmentSwitcher mFragmentManager;

	/**
	 * Page shown at start; initExtras may overwrite it before the first switchFragment call in
	 * onCreate.
	 */
	private int splashFragmentType = TYPE_SPLASH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		mFragmentManager = new FragmentSwitcher(this);
		useMyOwnGesture = false;
		initExtras();
		switchFragment();
	}

	private void initExtras() {
		Intent i = getIntent();
		if( i != null ) {
			// If the extra is absent, TYPE_SPLASH stays.
			splashFragmentType =  i.getIntExtra(SPLASH_FRAGMENT_TYPE, TYPE_SPLASH);
		}
	}
	
	public void switchFragment() {
		switchFragment(splashFragmentType);
	}
	
	public void switchFragment(int type) {
		switch (type) {
		case TYPE_SPLASH:
			mFragmentManager.replaceFragment(SplashFragment.class.getName(), null);
			break;
		case TYPE_GUIDE_LOGIN:
			mFragmentManager.replaceFragment(GuideLoginFragment.class.getName(), null);
			break;
		case TYPE_CHECK_STATUS:
			mFragmentManager.replaceFragment(CheckServerFragment.class.getName(),null);
			break;
		// TYPE_USER_GUIDE and any unrecognised value both land here; for example, a type of 7
		// shows the user guide.
		default:
			mFragmentManager.replaceFragment(UserGuideFragment.class.getName(), null);
			break;
		}
	}

	public void startAppActivity() {
	 	 Intent i = new Intent(this, HomeActivity.class);
	 	 
		 // Any stored user is pushed to the application object before HomeActivity starts; a null
		 // result leaves the application's user as it was.
		 UserInfoModel userInfo = UserInfoManager.getInstance().getUserInfo();
	 	 if(userInfo != null) {
			 WeShopApplication.getApp().setUserInfo(userInfo);
	 	 }
		 // The whole incoming extras bundle is nested under "goto", and the data URI is copied
		 // unchanged, so HomeActivity receives what launched the splash.
		 if(getIntent() != null  && getIntent().getExtras() != null){
			 i.putExtra("goto",getIntent().getExtras());
		 }
         if(getIntent() != null  && getIntent().getData() != null){
             i.setData(getIntent().getData());
         }
		 IntentUtils.startActivityAnimFromLeft(this, i);
		 // Finishing takes the splash off the back stack, so Back from the home screen does not
		 // return here.
		 finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back finishes this activity and calls exitApp on the application instead of returning to
		// a previous page; every other key gets the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			mApp.exitApp();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
