/*
 * Performs fire-and-forget HTTP calls on the looper it is built with, chosen by message code. Code
 * 1000 sends a GET described by an HttpHandler.HttpGetInfo, and 1001 posts a string body to the
 * configured user-track URL. Other codes are ignored.
 */
package com.valsaro.weshop.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.net.RequestParams;


import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

class HttpMessageHandler extends Handler {

    public HttpMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (1000 == msg.what) {
	        HttpHandler.HttpGetInfo httpGetInfo = (HttpHandler.HttpGetInfo) msg.obj;
            if (httpGetInfo == null) {
                return;
            }
	        Log.e("tracker", "get a message: url = " + httpGetInfo.mUrl + " ; UA = " + httpGetInfo.mUA);

            // Only http and https URLs are requested; any other scheme, or none, drops the
            // message.
            String scheme = Uri.parse(httpGetInfo.mUrl).getScheme();
            if (!(TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https"))) {
                return;
            }

	        try {
		        // Without a user agent the request goes out with null parameters; otherwise the
		        // agent is sent as a User-Agent header.
		        if (TextUtils.isEmpty(httpGetInfo.mUA)) {
			        WeShopApplication.getApp().getHttpClient()
				        .get(httpGetInfo.mUrl, (RequestParams) null, false);
		        } else {
			        WeShopApplication.getApp().getHttpClient()
				        .get(httpGetInfo.mUrl, new BasicHeader("User-Agent", httpGetInfo.mUA));
		        }
	        } catch (Exception e1) {
		        // ApiError, InvalidApkError or IOException (unchecked in the HTTP client).
		        // Failures are only logged and never retried.
		        e1.printStackTrace();
	        }

        } else if (1001 == msg.what) {
            String track = (String) msg.obj;
            // The URL is read per message, so a reloaded config applies at once, and a missing URL
            // silently drops the track.
            String uttUrl = AppConfig.getInstance().getUserTrackUrl();
            if (uttUrl != null) {
                StringEntity se = null;
                try {
                    se = new StringEntity(track, "UTF-8");
                    WeShopApplication.getApp().getHttpClient().post(uttUrl, se);
                } catch (Exception e) {
                    // ApiError, InvalidApkError or IOException (unchecked in the HTTP client)
                    e.printStackTrace();
                }
            }
        }

    }
}
