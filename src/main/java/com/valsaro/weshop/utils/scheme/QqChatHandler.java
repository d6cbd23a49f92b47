/*
 * Claims URLs that start with the mqqwpa im/chat prefix. For crm chat types it opens the URL with
 * whatever app resolves a view intent for it, and shows a toast with the uin number when no app
 * does.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.AppUtils;

public class QqChatHandler extends SchemeHandler {

    @Override
    public boolean matchUrl(String urlString) {
        String prefix = "mqqwpa://im/chat";
        return urlString.startsWith(prefix);
    }

    @Override
    public boolean handleUrl(String urlString, Context context) {
        // Only crm chat URLs are acted on; any other matching URL is still reported as handled,
        // with nothing done.
        if (urlString.contains("chat_type=crm")) {
            // 启动QQ客户端，根据QQ号码直接跳转到聊天界面
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets startActivity work when context is not an Activity.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(urlString));
            PackageManager manager = context.getPackageManager();

            // resolveActivity returns null when no installed app can open the URI, so the toast
            // path is taken instead of starting an activity.
            if (manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                String qqNumber = Uri.parse(urlString).getQueryParameter("uin");
                if(qqNumber != null) {
                    AppUtils.showToast(context.getString(R.string.error_no_qq_number, qqNumber));
                }
            } else {
                context.startActivity(intent);
                BeiBeiLog.e("ray", "Call QQ");
            }
            
        }
        // Returning true stops UrlDispatcher from offering this URL to later handlers.
        return true;
    }
}
