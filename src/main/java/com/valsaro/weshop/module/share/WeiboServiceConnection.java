/*
 * Handles the binding opened by openWeibo. Once the Weibo SSO service connects, it asks the
 * service for its login activity and launches it with request code 1001 if the signature check
 * passes; otherwise it loads the web authorization page. The binding is released after that
 * choice.
 */
package com.valsaro.weshop.module.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sina.sso.RemoteSSO;

class WeiboServiceConnection implements ServiceConnection {
    private final WeiboOAuthActivty activity;

    WeiboServiceConnection(WeiboOAuthActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        RemoteSSO remoteService = RemoteSSO.Stub.asInterface(service);
        try {
            String pkgName = remoteService.getPackageName();
            String className = remoteService.getActivityName();

            Intent intent = new Intent();
            // The target activity comes from the remote service rather than a fixed name, so the
            // signature of whatever it resolves to is checked.
            intent.setClassName(pkgName, className);

            intent.putExtra("appKey", "YOUR_WEIBO_APP_KEY");
            intent.putExtra("redirectUri", "http://www.shop.example");
            if (!activity.validateAppSignatureForIntent(activity, intent)) {
                activity.mWebView.loadUrl(activity.getWeiboOAuthUrl());

            } else {

                try {
                    activity.startActivityForResult(intent, 1001);

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    activity.mWebView.loadUrl(activity.getWeiboOAuthUrl());
                }
            }
            // Unbinds once the activity is launched or the web page is loaded; a RemoteException
            // skips this unbind.
            activity.getApplication().unbindService(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        // Losing the service falls back to the web page.
        activity.mWebView.loadUrl(activity.getWeiboOAuthUrl());
    }

}
