/*
 * Watches the Weibo authorization page in the activity's WebView. When the page redirects to the
 * shop's callback address, it takes the authorization code from the URL and starts TokenFetchTask
 * on a background thread.
 */
package com.valsaro.weshop.module.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {
    final WeiboOAuthActivty activity;

    MyWebViewClient(WeiboOAuthActivty activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only the first redirect to the callback is handled: once mTokenOrCode holds a code,
        // later page starts are ignored.
        if (url.startsWith("http://www.shop.example") && (activity.mTokenOrCode == null || activity.mTokenOrCode.equals(""))) {
            // Turns a fragment into a query so getQueryParameter can read it; for example, a
            // callback ending in #code=abc becomes ?code=abc.
            url = url.replaceFirst("#", "?");
            Uri uri = Uri.parse(url);
            activity.mTokenOrCode = uri.getQueryParameter("code");
            new Thread(new TokenFetchTask(this)).start();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
