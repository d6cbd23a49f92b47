/*
 * Watches navigation inside the payment WebView for the shop's bank-card return page. It turns
 * that page's success flag into a call on the QuickpayWapApi singleton, then closes the activity.
 * Any other URL falls through to the default WebViewClient handling. The page, scale and error
 * callbacks only defer to the base class, and SSL errors cancel the load.
 */
package com.valsaro.weshop.module.setting;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsaro.weshop.R;

class AlipayWebViewClient extends WebViewClient {

        final QuickpayWebViewActivity activity;

        public AlipayWebViewClient(QuickpayWebViewActivity activityIn) {
            activity = activityIn;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true on the return page tells the WebView the URL was handled here, so the
            // page itself is not loaded.
            boolean result = true;
            try {
                Uri uri = Uri.parse(url);
                if (url.contains("http://m.shop.example/account/bankcard.html?")) {
                    // These are plain substring checks, and success=1 is tested first. A return
                    // URL carrying neither flag falls through to the default handling.
                    if (url.contains("success=1")) {
                        // outer_tid becomes the order id that PayResultListener polls with; if the
                        // parameter is absent, getQueryParameter gives null.
                        String outerId = uri.getQueryParameter("outer_tid");
                        QuickpayWapApi.getInstance().onPaySuccess(outerId);
                        view.stopLoading();
                        activity.finish();
                        return result;
                    } else if (url.contains("success=0")) {
                        QuickpayWapApi.getInstance().onPayFailed(activity.getString(R.string.fork_999));
                        view.stopLoading();
                        activity.finish();
                        return result;
                    }
                }
            } catch (Exception e) {
                // A parse or callback exception is only printed, and the URL then goes to the
                // default handling below.
                e.printStackTrace();
            }
            result = super.shouldOverrideUrlLoading(view, url);
            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL错误时取消加载
            handler.cancel();
        }
    }
