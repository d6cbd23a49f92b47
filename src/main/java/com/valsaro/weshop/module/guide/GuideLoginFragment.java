/*
 * Shows a login guide page with two images decoded from resources and sign-in and register
 * buttons. Both buttons open LoginActivity for a result under REQ_CODE_LOGIN and differ only in
 * the extra_login_type value they pass. A successful result hands off to
 * SplashActivity.startAppActivity, so the fragment relies on being hosted by SplashActivity.
 */
package com.valsaro.weshop.module.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class GuideLoginFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code that ties the result in onActivityResult back to the login screen started from
	 * onClick.
	 */
	public static final int REQ_CODE_LOGIN = 1100;

	private ImageView mBackView;
	private Button mLoginBtn;
	private Button mRegisterBtn;

	private ImageView mTopView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_* attributes on the XML root are not applied.
		mFragmentView = inflater.inflate(R.layout.fragment_login_guide, null);
		initView();
		return mFragmentView;
	}

	private void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mLoginBtn = (Button) findViewById(R.id.btn_sign_in);
		mRegisterBtn = (Button) findViewById(R.id.btn_sign_on);
		mTopView = (ImageView) findViewById(R.id.iv_top);
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.chunseji);
		mBackView.setImageBitmap(bg);
		Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.buy_all_shop);
		mTopView.setImageBitmap(top);

		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both cases target the same activity; extra_login_type 0 opens it for sign-in and 1 opens
		// it for registration.
		case R.id.btn_sign_in:
			intent.setClass(getActivity(), LoginActivity.class);
			intent.putExtra("extra_login_type", 0);// 登录
			break;
		case R.id.btn_sign_on:
			intent.setClass(getActivity(), LoginActivity.class);
			intent.putExtra("extra_login_type", 1);// 注册 默认0  值为 1 为注册
			break;
		default:
			break;
		}
		// The helper starts the activity for a result from this fragment, so the result is
		// delivered to onActivityResult below.
		IntentUtils.startActivityForResultAnimFromLeft(this, intent, REQ_CODE_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for this request leads on to the app; a cancelled or failed
		// login leaves the guide page showing.
		if (requestCode == REQ_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
			((SplashActivity) getActivity()).startAppActivity();
		}
	}
}
