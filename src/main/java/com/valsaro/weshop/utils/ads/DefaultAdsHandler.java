/*
 * Opens http-style ad targets: match accepts them, and handle sends the ad either to the system
 * browser or to the in-app WebViewActivity, first swapping in a login-carrying URL when the ad
 * asks for it.
 */
package com.valsaro.weshop.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;

/**
 * http 广告跳转处理器：flag 为 1 时用系统浏览器打开，否则用内置 WebView 打开
 */
public class DefaultAdsHandler extends AdsHandler {
    @Override
    public boolean match(String target) {
        // A prefix test only, so "https" targets match too; a null target throws here.
        return target.startsWith("http");
    }

    @Override
    public void handle(Ads ads, Context context) {
        String url = ads.target;
        // Both conditions must hold: an ad with login == 1 opened by a logged-out user keeps its
        // plain target.
        if(ads.login == 1 && WeShopApplication.getApp().isLogin()) {   //需要登入，拼url
            url = AppUtils.buildTrustLoginUrl(ads.target);
        }

        // TextUtils.equals accepts a null flag, and a null flag falls to the WebView branch.
        if(TextUtils.equals(ads.flag, "1")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The cast requires context to be an Activity; any other Context throws
            // ClassCastException.
            IntentUtils.startActivityAnimFromLeft((Activity) context, intent);
        } else {
            Intent i = new Intent(context, WebViewActivity.class);
            i.putExtra("url", url);
            // Uses desc as the title when title is null or empty.
            i.putExtra("title", TextUtils.isEmpty(ads.title) ? ads.desc : ads.title);
            IntentUtils.startWebViewActivity((Activity) context, i);
        }
    }
}
