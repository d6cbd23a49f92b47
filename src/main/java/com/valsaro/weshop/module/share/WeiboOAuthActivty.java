/*
 * Hosts Weibo authorization for sharing. onCreate loads the Weibo OAuth page in a WebView wired to
 * MyWebViewClient and WeiboChromeClient. The callback redirect yields a code, TokenFetchTask
 * exchanges and stores it, and the result arrives through oauthHandler. A second route, openWeibo,
 * binds the installed Weibo client's SSO service, launches its login activity when the signature
 * check passes, and receives the token in onActivityResult. The share model passed in by intent
 * survives recreation through the saved instance state.
 */
package com.valsaro.weshop.module.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.module.common.ShareModel;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeiboOAuthActivty extends BaseSwipeBackActivity {
    WebView mWebView;
    ShareModel mShareModel;

    /**
     * Holds the authorization code from the callback URL. Null or empty means no redirect has been
     * handled yet; MyWebViewClient uses this to handle the redirect once before TokenFetchTask
     * reads the code.
     */
    String mTokenOrCode;

    Handler handler = new ProgressHandler(this);

    /**
     * Bound to the main thread's looper when the activity is constructed, so TokenFetchTask can
     * post results from its worker thread while the UI work runs on the main thread.
     */
    Handler oauthHandler = new OAuthResultHandler(this);

    /**
     * Compared as a whole string with Signature.toCharsString() of each certificate of the package
     * that would handle the SSO intent.
     */
    final String WEIBO_SIGNATURE = "30820295308201fea00302010202044b4ef1bf300d06092a864886f70d010105050030818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c74643020170d3130303131343130323831355a180f32303630303130323130323831355a30818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c746430819f300d06092a864886f70d010101050003818d00308189028181009d367115bc206c86c237bb56c8e9033111889b5691f051b28d1aa8e42b66b7413657635b44786ea7e85d451a12a82a331fced99c48717922170b7fc9bc1040753c0d38b4cf2b22094b1df7c55705b0989441e75913a1a8bd2bc591aa729a1013c277c01c98cbec7da5ad7778b2fad62b85ac29ca28ced588638c98d6b7df5a130203010001300d06092a864886f70d0101050500038181000ad4b4c4dec800bd8fd2991adfd70676fce8ba9692ae50475f60ec468d1b758a665e961a3aedbece9fd4d7ce9295cd83f5f19dc441a065689d9820faedbb7c4a4c4635f5ba1293f6da4b72ed32fb8795f736a20c95cda776402099054fccefb4a1a558664ab8d637288feceba9508aa907fc1fe2b1ae5a0dec954ed831c0bea4";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_oauth);
        mWebView = (WebView) this.findViewById(R.id.weibo_oauth_webview);
        // After recreation the model comes from the state written in onSaveInstanceState instead
        // of the launching intent.
        if (savedInstanceState != null) {
            mShareModel = savedInstanceState.getParcelable("share_model");
        } else {
            mShareModel = getIntent().getParcelableExtra("share_model");
        }
        setSupportProgressBarIndeterminateVisibility(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("绑定微博");
//		 获取webView设置对象
        WebSettings webSettings = mWebView.getSettings();

        // 开启webView的按钮控制功能
        webSettings.setBuiltInZoomControls(true);
        // 支持webview的缩放功能放大或者缩小页面
        webSettings.setSupportZoom(true);
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        // 设置webView支持“window.open()”打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置webview支持js
        webSettings.setJavaScriptEnabled(true);
        // 设置webView对象的俘获网页动作类
        mWebView.setWebViewClient(new MyWebViewClient(this));
        mWebView.setWebChromeClient(new WeiboChromeClient(this));

        // The web flow starts directly in onCreate.
        mWebView.loadUrl(getWeiboOAuthUrl());
    }

    /**
     * Returns whether bindService found the Weibo SSO service and began binding;
     * WeiboServiceConnection later chooses between the client login and the web page.
     */
    private boolean openWeibo() {
        boolean hasWeibo = false;

        ServiceConnection conn = new WeiboServiceConnection(this);

        Intent i = new Intent("com.sina.weibo.remotessoservice");
        hasWeibo = getApplicationContext().bindService(i, conn, Context.BIND_AUTO_CREATE);

        return hasWeibo;

    }


    /***
     * 获得微博授权页面的url
     */
    public String getWeiboOAuthUrl() {
        // Builds the authorize request from the app key, the URL-encoded callback address, the
        // requested scope and the mobile page style. The callback address is the same prefix that
        // MyWebViewClient watches for.
        StringBuilder sb = new StringBuilder();
        sb.append("https://open.weibo.cn/oauth2/authorize");
        sb.append("?");
        sb.append("client_id=");
        sb.append("YOUR_WEIBO_APP_KEY");
        sb.append("&redirect_uri=");
        try {
            sb.append(URLEncoder.encode("http://www.shop.example", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sb.append("&scope=follow_app_official_microblog");
        sb.append("&display=mobile"); //定义页面版本pc,mobile
        return sb.toString();
    }

    /**
     * Checks that the activity resolved for the intent is signed with the Weibo certificate.
     */
    final boolean validateAppSignatureForIntent(Activity activity, Intent intent) {
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
        // No installed activity handles the intent.
        if (resolveInfo == null) {
            return false;
        }

        String packageName = resolveInfo.activityInfo.packageName;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Accepts the package if any one of its signing certificates matches.
            for (Signature sig : packageInfo.signatures) {
                if (WEIBO_SIGNATURE.equals(sig.toCharsString())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return false;
    }

    /**
     * 用户通过SSO获得access_token。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { //如果返回的码是OK
            // 1001 is the request code WeiboServiceConnection uses to launch the Weibo login
            // activity.
            if (requestCode == 1001) {

                AccessToken accessToken = new AccessToken();
                BeiBeiLog.d("oauth", "data.getLongExtra(\"expires_in\", 0) :" + data.getStringExtra("expires_in"));
                BeiBeiLog.d("oauth", "data.getStringExtra(\"userName\") :" + data.getStringExtra("userName"));
                BeiBeiLog.d("oauth", "data.getStringExtra(\"uid\") :" + data.getStringExtra("uid"));
                accessToken.accessToken = data.getStringExtra("access_token");
                //System.currentTimeMillis()为毫秒所以要除1000
                accessToken.expiresIn = Long.parseLong(data.getStringExtra("expires_in")) + System.currentTimeMillis() / 1000;
                accessToken.userName = data.getStringExtra("userName");
                accessToken.userId = data.getStringExtra("uid");
                accessToken.tokenType = "sina";
                try {
                    // A failed write is only logged; the toast and finish still follow.
                    TokenManager.persistenceAccessToken(this, "YOUR_WEIBO_APP_KEY", accessToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.showToast("授权成功");
                finish();
            } else {
                AppUtils.showToast("授权失败");
            }
        } else {
            AppUtils.showToast("授权失败");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the share model across recreation; onCreate reads it back.
        outState.putParcelable("share_model", mShareModel);
    }
}
