/*
 * Hosts the payment web page, reading its title and URL from the intent and enabling JavaScript,
 * file access and DOM storage. AlipayWebViewClient detects the return page, AlipayWebChromeClient
 * reports progress, and a JsJavaInterface is exposed as weshoppay. Progress travels from the
 * chrome client through mHandler to ProgressHandler. The refresh menu item reloads the page, and
 * leaving the activity reports success with an empty order id.
 */
package com.valsaro.weshop.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.views.EmptyView;

/**
 * 连连支付初始页面
 *
 */
public class QuickpayWebViewActivity extends BaseSwipeBackActivity {
	/**
	 * Same value as the message code 1001 that AlipayWebChromeClient sends and ProgressHandler
	 * checks.
	 */
	private static final int REQ_UPDATE_WEBVIEW_PROGRESS = 1001;
	private EmptyView mEmptyView;
	private WebView mWebview;
	private String mUrl;
	private final int MENU_REFRESH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_common_explain);
		Intent args = getIntent();
		// A missing or empty title extra falls back to the default title.
		if (args.hasExtra("title") && !TextUtils.isEmpty(args.getStringExtra("title"))) {
			mActionBar.setTitle(args.getStringExtra("title"));
		} else {
			mActionBar.setTitle("连连支付");
		}

		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		setSupportProgressBarIndeterminateVisibility(false);

		mUrl = args.getStringExtra("url");
		mWebview = (WebView)findViewById(R.id.wv);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setAllowFileAccess(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.setWebViewClient(new AlipayWebViewClient(this));
		mWebview.setWebChromeClient(new AlipayWebChromeClient(this));

		mWebview.addJavascriptInterface(new JsJavaInterface(this), "weshoppay");
		mWebview.loadUrl(mUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuItem item = menu.add(Menu.NONE, MENU_REFRESH, 1, getString(R.string.reload));
		item.setIcon(R.drawable.common_ic_reload);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_REFRESH) {
			mWebview.reload();
		}
		// Every item, refresh included, still goes on to the base class handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean onPreFinish() {
		// An empty id makes PayResultListener run a short 1 s poll with isChange true, so a
		// non-success answer shows the failure screen.
		QuickpayWapApi.getInstance().onPaySuccess("");
		return super.onPreFinish();
	}

	/**
	 * Assigned during construction, before onCreate, so the chrome client finds a handler from the
	 * first progress event.
	 */
	Handler mHandler = new ProgressHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
