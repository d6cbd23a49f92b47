/*
 * Shows a waiting screen while a remote status file reports status 0, and leaves it once the
 * status is anything else. A check starts either from the refresh button or from a delayed handler
 * message, and each start creates a new checkServerTask. The task fetches the JSON in the
 * background and reads its "status" value. On 0 it re-arms the 10-second auto refresh; on any
 * other value it calls gotoNext. The handler message and the task reference are shared by both
 * paths, and both are torn down in onDestroyView.
 */
package com.valsaro.weshop.module.guide;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.cache.FileCache;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;

import java.util.HashMap;

public class CheckServerFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Message code for the only message the handler reacts to; scheduling, checking and removing
	 * all use it, so only auto-refresh messages are affected.
	 */
	private final static int STATIC_INT_REFRESH = 1;
	/**
	 * Holds the most recently started task so onDestroyView can cancel it; a new start replaces
	 * the reference without cancelling the earlier task.
	 */
	private checkServerTask mCheckTask;
 	Button btn_refresh;
	private Button btn_exit;
	ProgressBar pb_refresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_check_server, container, false);
		initView();
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// No check runs right away: the first one comes from the delayed message, which
		// onPreExecute removes if the user presses refresh first.
		super.onActivityCreated(savedInstanceState);
		// 10秒后自动刷新
		handler.sendEmptyMessageDelayed(STATIC_INT_REFRESH, 10 * 1000);
	}

	private void initView() {
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
		btn_refresh.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			mCheckTask = new checkServerTask();
			mCheckTask.execute();
			break;
		case R.id.btn_exit:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// The pending auto refresh is dropped and the task cancelled so neither can start work or
		// call gotoNext after the view is gone; cancel(true) also means onPostExecute is not
		// called for that task.
		handler.removeMessages(STATIC_INT_REFRESH);
		if (mCheckTask != null) {
			mCheckTask.cancel(true);
		}
		// setBackground exists only from API 16, so older releases release the background drawable
		// through setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mFragmentView.setBackground(null);
		} else {
			mFragmentView.setBackgroundDrawable(null);
		}
		super.onDestroyView();
	}

	/**
	 * 去下一步：首页或用户引导页；版本变化时清空缓存
	 */
	final void gotoNext() {
		// The branch reads the version stored before this call, because the update below runs
		// afterwards; with nothing stored the default 0 sends the user to the guide, and a stored
		// value of 3 or more goes straight to the app.
		if (PreferenceUtils.getInt(getActivity(), "version_code", 0) >= 3) {
			((SplashActivity) getActivity()).startAppActivity();
		} else {
			((SplashActivity) getActivity()).switchFragment(SplashActivity.TYPE_USER_GUIDE);
		}
		// Runs once per version change: for example, stored 3 and installed 4 saves 4 and the
		// current name, then clears the file cache, and the next launch finds them equal.
		if (PreferenceUtils.getInt(WeShopApplication.getApp(), "version_code", 0) != AppUtils.getVersionCode(WeShopApplication.getApp())) {
			PreferenceUtils.setInt(WeShopApplication.getApp(), "version_code", AppUtils.getVersionCode(WeShopApplication.getApp()));
			PreferenceUtils.setString(WeShopApplication.getApp(), "version_name", AppUtils.getVersionName(WeShopApplication.getApp()));
			FileCache.clear(WeShopApplication.getApp(), true);
		}
	}

	/**
	 * Starts an auto refresh for each STATIC_INT_REFRESH message and ignores messages with any
	 * other what value.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATIC_INT_REFRESH:
				// 自动刷新操作
				mCheckTask = new checkServerTask();
				mCheckTask.execute();
				break;
			}
		}
	};

	// 刷新时的网络请求，根据返回值判断服务器是否正常服务
	class checkServerTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Disabling the button keeps clicks from starting a second task while this one runs.
			// Removing the message stops a queued auto refresh from doing the same.
			btn_refresh.setEnabled(false);
			pb_refresh.setVisibility(View.VISIBLE);
			handler.removeMessages(STATIC_INT_REFRESH);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Any exception falls through to the return of 1. This includes a failed request,
			// unparsable JSON, or a missing "status" key, where unboxing null throws.
			try {
				String result = WeShopApplication.getApp().getHttpClient().get("http://s0.static.example/server_status.json", null, false);
				return (int) ((HashMap<String, Integer>) WeShopApplication.getGson().fromJson(result, new TypeToken<HashMap<String, Integer>>() {
				}.getType())).get("status");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The fragment may be detached or its activity finishing by the time the request
			// returns; in that case no view is touched.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Only status 0 keeps the user here: the spinner hides, refresh is re-enabled, and a
			// new auto refresh is queued for 10 seconds later unless one is already pending.
			if (result == 0) {
				pb_refresh.setVisibility(View.GONE);
				btn_refresh.setEnabled(true);
				if (!handler.hasMessages(STATIC_INT_REFRESH)) {
					handler.sendEmptyMessageDelayed(STATIC_INT_REFRESH, 10 * 1000);
				}
				return;
			}
			// Every other result moves on, including the 1 returned on failure.
			gotoNext();
		}
	}
}
