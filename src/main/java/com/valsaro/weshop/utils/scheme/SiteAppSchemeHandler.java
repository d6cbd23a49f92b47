/*
 * Handles links on the shop host. When the query carries a beibeiapp_info JSON value, it is parsed
 * with the app's Gson into an Ads and passed through AdsHandlerChain, and the outcome goes to a
 * SiteResultListener. handleUrl returns the chain's result in that case and false in every other
 * case.
 */
package com.valsaro.weshop.utils.scheme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.regex.Pattern;

/**
 * 处理主站链接：将 beibeiapp_info 参数解析为广告，交给广告处理链处理
 */
public class SiteAppSchemeHandler extends SchemeHandler {
    @Override
    public boolean matchUrl(String url) {
        // Looser than handleUrl: any host that merely contains the domain text matches here,
        // including one with an extra suffix after it, yet handleUrl still declines such a host.
        if (!TextUtils.isEmpty(url)) {
            try {
                URL url1 = new URL(url);
                String host = url1.getHost();
                if (host.contains("shop.example")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean handleUrl(String url, final Context context) {
        boolean result = false;
        // The cast runs before any parsing, so a non-Activity context throws even for URLs that
        // would not be handled.
        final Activity activity = (Activity) context;
        try {
            final URL httpUrl = new URL(url);
            final Uri uri = Uri.parse(url);
            final String host = httpUrl.getHost();
            // Requires the exact host or a dot-separated subdomain, so a host that only ends in
            // the same letters without a dot is rejected.
            if (host.equals("shop.example") || host.endsWith(".shop.example")) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("beibeiapp_info"))) {
                    try {
                        Gson gson = WeShopApplication.getGson();
                        // Bad JSON lands in the catch, is reported with the URL, and handleUrl
                        // then returns false.
                        Ads ads = gson.fromJson(uri.getQueryParameter("beibeiapp_info"), Ads.class);
                        return AdsHandlerChain.getHandlerChain().handleAds(ads,
                                new SiteResultListener(this, context, ads, uri), context);
                    } catch (Exception ex) {
                        // add error report
                        MobclickAgent.reportError(WeShopApplication.getApp(),
                                String.format("Html5 param error. url: %s", url) + context);
                    }
                } else {
                    Pattern ptn = Pattern.compile("www\\.shop\\.example/martshow/(\\d+).html");
                    ptn.matcher(url).find();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result) {
            IntentUtils.startActivityAnimFromLeft(activity, null);
            return true;
        }

        return false;
    }
}
