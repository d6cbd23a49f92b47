/*
 * Handles main-thread messages about requests that failed with verification data: what 0 opens the
 * verify screen, what 1 resumes or drops the single held request.
 */
package com.valsaro.weshop.net.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.net.VerifyDialog;

final class DispatchMessageHandler extends Handler {
    
    DispatchMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // 弹出验证对话框
                Intent intent = new Intent(WeShopApplication.getApp(), VerifyDialog.class);
                // The error data travels as JSON in the data extra; the new-task flag is required
                // because the activity is started from the application context, not an activity.
                intent.putExtra("data", WeShopApplication.getGson().toJson(msg.obj));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WeShopApplication.getApp().startActivity(intent);

                break;
            case 1:
                // 验证通过时重新提交被暂停的请求
                if (msg.arg1 == 1) {
                    if (NetworkDispatcher.pendingErrorRequest != null) {
                        // Re-adding gives the request a new sequence number and routes it again by
                        // mSupportCache. Its error was delivered, which finished it: open it again.
                        NetworkDispatcher.pendingErrorRequest.isFinished = false;
                        WeShopApplication.getApp().getRequestQueue().add(NetworkDispatcher.pendingErrorRequest);
                    }
                }
                // Cleared on every what 1 message, so any arg1 other than 1 simply discards the
                // held request.
                NetworkDispatcher.pendingErrorRequest = null;
                break;
        }
    }
};
