/*
 * Bound Android service that keeps one XMPP chat session alive: binding connects and logs in,
 * unbinding schedules a disconnect five minutes later, and rebinding cancels it. Login needs an
 * IP-and-token bundle, taken from preferences or fetched from the API; either path picks a random
 * server from it and runs the login on a background thread. Send methods reach the session only
 * when the network is up and the session is authenticated, and product messages are queued offline
 * otherwise. Connection callbacks are relayed to registered listeners, and a successful login
 * flushes the queued messages.
 */
package com.valsaro.weshop.module.newim.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.im.xmppsdk.broadcast.ConnectionListener2;
import com.valsaro.im.xmppsdk.exception.IMException;
import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.service.IMBaseService;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.im.C2CGetIMIpTokenRequest;
import com.valsaro.weshop.module.im.IMIpToken;
import com.valsaro.weshop.module.newim.SmackImpl;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.packet.IQ;

public class IMService extends IMBaseService {

    /**
     * Address of the chosen IM server; it persists between logins, so a bundle with no IPs reuses
     * the previous choice.
     */
    String server;
    /**
     * Id of the contact currently chatted with, or null when none; it is only stored and read
     * here.
     */
    private String curOpponent;
    private final String TAG = "IMService";
    /**
     * Disconnect delay after the last unbind: 300000 ms is five minutes.
     */
    private final int DELAYTIME = 300000;

    SmackImpl mSmackable;

    private Handler mainHandler = new Handler();
    /**
     * Static, so queued messages and listeners outlive one service instance and are shared within
     * the process.
     */
    private static List<ChatMessage> sOfflineMessageCache = new ArrayList<ChatMessage>();
    private static List<ConnectionListener2> sListeners = new ArrayList<ConnectionListener2>();

    private IBinder mBinder = new IMBinder();

    public class IMBinder extends Binder {

        public IMService getService() {
            return IMService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSmackable = new SmackImpl(this);
        mApp = WeShopApplication.getApp();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Login failures are only printed, so the binder is still returned and clients must check
        // isAuthenticated themselves.
        try {
            connectAndLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Cancels the delayed disconnect posted by onUnbind, then logs in again only if the
        // session has dropped.
        mainHandler.removeCallbacksAndMessages(null);
        if (!isAuthenticated()) {
            try {
                connectAndLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        delayDisconnect(DELAYTIME);
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "IMService onStartCommand");
        // Not sticky: if the process is killed, the system does not restart the service by itself.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mSmackable != null) {
            mSmackable.disconnect();
        }

        super.onDestroy();
    }

    private WeShopApplication mApp;

    private C2CGetIMIpTokenRequest mGetIpTokenRequest;

    String mUid;// 发送该请求的用户的id
    String mPushToken;
    String mDeviceId;
    IMIpToken mImIpToken;
    /**
     * Handles the token-bundle reply; every outcome clears isGetIpTokening so isLogining stops
     * blocking login.
     */
    private ApiRequestListener<IMIpToken> mRequestListener = new ApiRequestListener<IMIpToken>() {

        @Override
        public void onComplete() {
            isGetIpTokening = false;
        }

        @Override
        public void onSuccess(IMIpToken result) {
            isGetIpTokening = false;

            // Saved so the next connectAndLogin can log in without requesting a new bundle.
            PreferenceUtils.setString(WeShopApplication.getApp(), "c2c_im_ip_token", result.toJsonString());

            mImIpToken = result;
            String mToken = mImIpToken.mToken.mToken;
            // 随机选取一个服务器ip
            if (mImIpToken.mImIps != null && mImIpToken.mImIps.size() > 0) {
                int size = mImIpToken.mImIps.size();
                // nextInt(size) yields 0 to size-1, so with three IPs index 0, 1 or 2 is picked
                // with equal chance.
                int n = new Random().nextInt(size);
                server = mImIpToken.mImIps.get(n);
            }
            // The flag is already cleared here, so login's isLogining check does not reject this
            // call.
            login(mUid, mToken, mPushToken, mDeviceId, server);
        }

        @Override
        public void onError(Exception e) {
            isGetIpTokening = false;
        }

    };
    boolean isGetIpTokening;

    public void connectAndLogin() throws IMException {
        mUid = WeShopApplication.getApp().getUserInfo().mUId + "";
        mPushToken = WeShopApplication.getApp().deviceToken;
        mDeviceId = AppUtils.getUdid(WeShopApplication.getApp());

        //mImIpToken可能为null的情况有，应用刚安装，或者清除数据
        String savedImIp = PreferenceUtils.getString(WeShopApplication.getApp(), "c2c_im_ip_token");
        // A saved bundle replaces the in-memory one; the API is asked only when neither exists,
        // and tokenIsDisable fetches a fresh bundle if the saved token is rejected.
        if (!TextUtils.isEmpty(savedImIp)) {
            mImIpToken = WeShopApplication.getGson().fromJson(savedImIp, IMIpToken.class);
        }
        if (mImIpToken != null) {
            // A bundle without a token falls through silently, with no login and no fetch.
            if (mImIpToken.mToken != null) {
                String mToken = mImIpToken.mToken.mToken;
                // 随机选取一个服务器ip
                if (mImIpToken.mImIps != null && mImIpToken.mImIps.size() > 0) {
                    int size = mImIpToken.mImIps.size();
                    int n = new Random().nextInt(size);
                    server = mImIpToken.mImIps.get(n);
                }
                // Checked only on this path, and pushToken may be empty; an empty IP list with no
                // earlier server leaves server null and throws.
                if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mDeviceId) || TextUtils.isEmpty(server)) {
                    throw new IMException("登陆信息有误");
                }
                login(mUid, mToken, mPushToken, mDeviceId, server);
            }
        } else {
            getIpToken();
        }
    }

    public boolean isAuthenticated() {
        if (mSmackable != null) {
            return mSmackable.isAuthenticated();
        }
        return false;
    }

    Thread mConnectingThread;

    /**
     * 登录
     */
    final void login(final String uid, final String ipToken, final String pushToken, final String deviceId, final String server) {
        // Skips when offline or while a login thread or token request is running, to avoid
        // starting a second login.
        if (checkNet() && !isLogining()) {
            mConnectingThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        mSmackable.login(uid, ipToken, pushToken, deviceId, server);
                    } catch (Exception e1) {
                        Log.d(TAG, "登陆失败");
                        e1.printStackTrace();
                    } finally {
                        // Clearing the field in finally lets isLogining report false again whether
                        // the login succeeded or threw.
                        if (mConnectingThread != null) {
                            synchronized (mConnectingThread) {
                                mConnectingThread = null;
                            }
                        }
                    }
                }
            });
            mConnectingThread.start();
        }
    }

    public boolean isLogining() {
        // True while a login thread is recorded or a token request is in flight.
        if (mConnectingThread != null || isGetIpTokening) {
            Log.d(TAG, "a connection is still goign on!");
            return true;
        }
        return false;
    }

    private void delayDisconnect(final int delayMillis) {
        // Posted on the main handler so that onRebind can cancel it with
        // removeCallbacksAndMessages.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IMDisconnect();
            }
        }, DELAYTIME);
    }

    final void IMDisconnect() {
        // Interrupts a login still in progress, and disconnects the session only when it is
        // authenticated.
        if (mConnectingThread != null && mConnectingThread.isAlive()) {
            mConnectingThread.interrupt();
            mConnectingThread = null;
        }
        if (mSmackable != null) {
            if (mSmackable.isAuthenticated()) {
                mSmackable.disconnect();
            }
        }
        Log.d(TAG, "try to disconnect im");
    }

    /**
     * 发送简单的消息
     *
     * @param chatMessage
     */
    public void IMSendTXTMessage(ChatMessage chatMessage) {
        // Dropped when offline or unauthenticated; text is not queued, unlike product messages.
        if (mSmackable != null && checkNet() && isAuthenticated()) {
            mSmackable.sendSimpleMsg(chatMessage);
        }
    }

    public void IMSendPicMessage(ChatMessage chatMessage) {
        if (mSmackable != null && checkNet() && isAuthenticated()) {
            mSmackable.sendPic(chatMessage);
        }
    }

    public void IMSendProductMessage(ChatMessage chatMessage) {
        // Dropped when offline; only a connected but unauthenticated session queues the message
        // for onAuthenticated.
        if (mSmackable != null && checkNet()) {
            if (isAuthenticated()) {
                mSmackable.sendSimpleMsg(chatMessage);
            } else {
                addOfflineMessage(chatMessage);
            }
        }
    }

    /**
     * 重发失败消息
     *
     * @param chatMessage
     */
    public void IMResendTXTMessage(ChatMessage chatMessage) {
        if (mSmackable != null && checkNet() && isAuthenticated()) {
            mSmackable.resend(chatMessage);
        }
    }

    public void IMResendPicMessage(ChatMessage chatMessage) {
        if (mSmackable != null && checkNet() && isAuthenticated()) {
            mSmackable.resendPic(chatMessage);
        }
    }

    public void IMSendIQRequest(IQ iq) {
        if (mSmackable != null && checkNet() && isAuthenticated()) {
            mSmackable.sendIQParket(iq);
        }
    }

    public void receiveIMMessage(ChatMessage chatMessage) {
    }

    /**
     * 添加离线消息
     *
     * @param chatMessage
     */
    public void addOfflineMessage(ChatMessage chatMessage) {
        // contains uses ChatMessage equality, so adding the same message again does not duplicate
        // it.
        if (!sOfflineMessageCache.contains(chatMessage)) {
            sOfflineMessageCache.add(chatMessage);
        }
    }

    public void removeOfflineMessage(ChatMessage chatMessage) {
        sOfflineMessageCache.remove(chatMessage);
    }

    public void addListener(ConnectionListener2 listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener2 listener) {
        sListeners.remove(listener);
    }

    @Override
    public void onAuthenticated() {
        Log.d("IM", "IM登陆成功");
        // Resets the unread IM count on login when badge data exists.
        if (mApp.getBadge() != null) {
            mApp.getBadge().mImMessageCount = 0;
        }
        for (ConnectionListener2 l2 : sListeners) {
            l2.onAuthenticated();
        }
        // 遍历副本，发送后会从缓存中移除
        for (ChatMessage pm : new ArrayList<ChatMessage>(sOfflineMessageCache)) {
            // Types outside 0 to 2 are not sent, but they are still removed from the queue below.
            switch (pm.getMsgType()) {
                case 0: // 文本
                    IMSendTXTMessage(pm);
                    break;
                case 1: // 图片
                    IMSendPicMessage(pm);
                    break;
                case 2: // 商品
                    IMSendProductMessage(pm);
                    break;
                default:
                    break;
            }
            // Each message is removed after its dispatch whatever the send method did with it.
            removeOfflineMessage(pm);
        }
    }

    @Override
    public void onConnect() {
        Log.d("IM", "IM连接成功");
    }

    @Override
    public void onDisconnect() {
        Log.d("IM", "IM断开");
    }

    @Override
    public void onExceptionDisconnect() {
        Log.d("IM", "IM异常断连");

        for (ConnectionListener2 l2 : sListeners) {
            l2.onExceptionDisconnect();
        }
    }

    @Override
    public void onReconnecting() {
        Log.d("IM", "IM重连中...");
        for (ConnectionListener2 l2 : sListeners) {
            l2.onReconnecting();
        }
    }

    @Override
    public void tokenIsDisable() {
        Log.d("IM", "失效token");
        // Fetches a new bundle; its success handler saves it and logs in with it.
        getIpToken();
    }

    public String getCurOpponent() {
        return curOpponent;
    }

    public void setCurOpponent(String curOpponent) {
        this.curOpponent = curOpponent;
    }

    public void clearCurOpponent() {
        this.curOpponent = null;
    }

    // ////////////////private method
    private void getIpToken() {
        // Keeps one token request at a time: a new one is queued only when none exists or the last
        // has finished.
        if (mGetIpTokenRequest == null || mGetIpTokenRequest.isFinished) {
            mGetIpTokenRequest = new C2CGetIMIpTokenRequest();
            mGetIpTokenRequest.setRequestListener(mRequestListener);
            WeShopApplication.getApp().getRequestQueue().add(mGetIpTokenRequest);
            isGetIpTokening = true;
        }
    }

    /**
     * 检查网络连接
     *
     * @return 联网返回true
     */
    private boolean checkNet() {
        return AppUtils.isNetworkConnected(this);
    }

}
