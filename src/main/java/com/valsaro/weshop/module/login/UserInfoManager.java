/*
 * Keeps the signed-in user's profile and shop profile as JSON in preferences and runs the login,
 * register, refresh and logout network flows. Login and register store the returned session, then
 * call fetchUserInfo, which saves the profile and posts a StatusMessage on the EventBus so screens
 * can react. Refreshes post RefreshUserInfoEvent or RefreshShopInfoEvent after saving. Logout
 * queues its request and leaves the current screen at once, while the local sign-out cleanup runs
 * later in the request's onComplete callback. Every request goes through the application's shared
 * request queue.
 */
package com.valsaro.weshop.module.login;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valsaro.im.xmppsdk.db.DatabaseHelper;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.RefreshShopInfoEvent;
import com.valsaro.weshop.event.RefreshUserInfoEvent;
import com.valsaro.weshop.event.StatusMessage;
import com.valsaro.weshop.module.guide.SplashActivity;
import com.valsaro.weshop.module.shopmanager.GetShopProfileRequest;
import com.valsaro.weshop.module.shopmanager.ShopProfileModle;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.NetErrorHandler;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.ServerTime;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class UserInfoManager {

    /**
     * Tells fetchUserInfo what to do after saving the profile; FETCH_TYPE_NULL matches no case
     * there, so the profile is saved but no login event is posted.
     */
    public static final int FETCH_TYPE_NULL = 0;
    public static final int FETCH_TYPE_LOGIN = 1;
    public static final int FETCH_TYPE_REGISTER = 2;

    WeShopApplication mApp;

    private static UserInfoManager mInstance;

    public UserInfoManager() {
        mApp = WeShopApplication.getApp();
    }

    /**
     * Lazily creates the one shared instance on first call; later calls return that same object.
     */
    public static UserInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserInfoManager();
        }
        return mInstance;
    }

    /**
     * Second step of login and register: once a session is stored, this fetches the profile and
     * only then reports the overall outcome. A null result or a network error both post a failed
     * StatusMessage with the same text, so listeners see one failure path.
     */
    final void fetchUserInfo(final int fetchType) {
        GetUserInfoRequest req = new GetUserInfoRequest();
        req.setRequestListener(new ApiRequestListener<UserInfoModel>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(UserInfoModel result) {
                if (null != result) {
                    setUserInfo(result);
                    // Login and register both mark the app as logged in and post success; only
                    // login also sends the analytics event.
                    switch (fetchType) {
                        case FETCH_TYPE_LOGIN:
                            MobclickAgent.onEvent(mApp, "kLogined");
                            mApp.setLoggedIn(true);
                            postLoginEvent(true, null);
                            break;
                        case FETCH_TYPE_REGISTER:
                            mApp.setLoggedIn(true);
                            postLoginEvent(true, null);
                            break;
                    }
                } else {
                    postLoginEvent(false, "网络错误，请重试");
                }
            }

            @Override
            public void onError(Exception e) {
                postLoginEvent(false, "网络错误，请重试");
            }
        });
        WeShopApplication.getApp().getRequestQueue().add(req);
    }

    /**
     * Fires the user and shop requests side by side; each saves and posts its own event, and they
     * may finish in either order.
     */
    public void refreshAllInfo(final Activity activity) {
        refreshUserInfo(activity);
        refreshShopInfo(activity);
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo(final Activity activity) {
        GetUserInfoRequest req = new GetUserInfoRequest();
        req.setRequestListener(new ApiRequestListener<UserInfoModel>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(UserInfoModel result) {
                if (null != result) {
                    setUserInfo(result);
                    EventBus.getDefault().post(new RefreshUserInfoEvent());
                }
            }

            @Override
            public void onError(Exception e) {
                // Unlike fetchUserInfo, a refresh failure posts no event and leaves the stored
                // profile unchanged.
                NetErrorHandler.handleError(e, activity);
            }
        });
        WeShopApplication.getApp().getRequestQueue().add(req);
    }

    /**
     * 刷新店铺信息
     */
    public void refreshShopInfo(final Activity activity) {
        GetShopProfileRequest request = new GetShopProfileRequest();
        request.setRequestListener(new ApiRequestListener<ShopProfileModle>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(ShopProfileModle result) {
                if (result != null) {
                    setShopInfo(result);
                    EventBus.getDefault().post(new RefreshShopInfoEvent());
                }
            }

            @Override
            public void onError(Exception e) {
                NetErrorHandler.handleError(e, activity);
            }
        });
        WeShopApplication.getApp().getRequestQueue().add(request);
    }

    public void uploadUserInfo() {
    }

    public void setUserInfo(UserInfoModel userInfo) {
        PreferenceUtils.setString(WeShopApplication.getApp(), "beibei_pref_user",
                userInfo.toJsonString());
    }

    /**
     * Returns null when nothing has been stored, otherwise parses the stored JSON with the app's
     * Gson. Callers must handle null, for example before the first successful fetch.
     */
    public UserInfoModel getUserInfo() {
        String userInfoStr = PreferenceUtils.getString(mApp, "beibei_pref_user");
        if (null == userInfoStr) {
            return null;
        } else {
            return WeShopApplication.getGson().fromJson(userInfoStr, UserInfoModel.class);
        }
    }

    /**
     * Same pattern as getUserInfo, but reading the shop key and parsing a ShopProfileModle.
     */
    public ShopProfileModle getShopInfo() {
        String userInfoStr = PreferenceUtils.getString(mApp, "beibei_pref_shop");
        if (null == userInfoStr) {
            return null;
        } else {
            return WeShopApplication.getGson().fromJson(userInfoStr, ShopProfileModle.class);
        }
    }

    public void setShopInfo(ShopProfileModle shopInfo) {
        PreferenceUtils.setString(WeShopApplication.getApp(), "beibei_pref_shop",
                shopInfo.toJsonString());
    }

    /**
     * On success the session string from result.data is saved before the profile is fetched, so
     * the profile request can run under the new session. The success event is posted only later,
     * from fetchUserInfo.
     */
    public void login(final Activity activity, final String userName, String pwd) {
        LoginRequest request = new LoginRequest();
        // Caching is turned off so a stale login response is never reused.
        request.setSupportCache(false).setRequestListener(new ApiRequestListener<CommonData>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(CommonData result) {
                if (result.success) {
                    String session = result.data;
                    PreferenceUtils.setString(mApp, "beibei_pref_session", session);
                    // The same login name is recorded both as a user name and as an email.
                    PreferenceUtils.addUserName(mApp, userName);
                    PreferenceUtils.addEmail(mApp, userName);

                    fetchUserInfo(FETCH_TYPE_LOGIN);
                } else {
                    postLoginEvent(false, result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                // A network failure is both shown through NetErrorHandler and reported as a failed
                // StatusMessage, so a waiting login screen can stop waiting.
                NetErrorHandler.handleError(e, activity);
                postLoginEvent(false, "网络错误，请重试");
            }
        });
        request.setEmailAndPwd(userName, pwd);
        WeShopApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * Follows the same session-then-profile sequence as login, with the phone, password,
     * verification code and shopper flag sent by setPhoneAndPwdCode.
     */
    public void register(final Activity activity, final String userName, String pwd,
                         String verifyCode, boolean isShopper) {
        RegisterRequest request = new RegisterRequest();
        request.setRequestListener(new ApiRequestListener<CommonData>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(CommonData result) {
                if (result.success) {
                    String session = result.data;
                    PreferenceUtils.setString(mApp, "beibei_pref_session", session);
                    PreferenceUtils.addUserName(mApp, userName);
                    PreferenceUtils.addEmail(mApp, userName);

                    // Analytics are wrapped in their own try block so that a failure there still
                    // lets fetchUserInfo run below.
                    try {
                        MobclickAgent.onEvent(mApp, "kNewRegister", AppUtils.getChannel());
                        long actvieTime = PreferenceUtils.getLong(mApp,
                                "first_active_time", 0L);
                        // An extra event is sent only when the stored first_active_time and the
                        // time ServerTime computes fall on the same day; with no stored time the
                        // default 0 is compared.
                        if (ServerTime.isSameDay(actvieTime,
                                ServerTime.secondsSince(0L))) {
                            MobclickAgent.onEvent(mApp, "kActivateRegister", AppUtils.getChannel());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fetchUserInfo(FETCH_TYPE_REGISTER);
                } else {
                    postLoginEvent(false, result.message);
                }
            }

            @Override
            public void onError(Exception e) {
                NetErrorHandler.handleError(e, activity);
                postLoginEvent(false, "网络错误，请重试");
            }
        });
        request.setPhoneAndPwdCode(userName, pwd, verifyCode, isShopper);
        WeShopApplication.getApp().getRequestQueue().add(request);
    }

    /**
     * The splash screen opens and this activity finishes right after the request is queued,
     * without waiting for the server's reply. Neither onSuccess nor onError does any work; all
     * local sign-out steps are placed in onComplete.
     */
    public void logout(final Activity activity) {
        LoginOutRequest request = new LoginOutRequest();
        request.setRequestListener(new ApiRequestListener<CommonData>() {

            @Override
            public void onComplete() {

                // Drops the stored profile and session and clears the logged-in flag, so
                // getUserInfo returns null afterwards.
                PreferenceUtils.removeData(mApp, "beibei_pref_user");
                PreferenceUtils.removeData(mApp, "beibei_pref_session");
                mApp.setLoggedIn(false);

                // The sync manager is created before CookieManager is used, then every WebView
                // cookie is removed.
                CookieSyncManager.createInstance(mApp);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();

                stopIMService();
                // The application context is used here because the activity has already been
                // finished by the time this callback runs.
                DatabaseHelper.clearAllData(activity.getApplicationContext());

                // 通知角标清除
                NotificationManager nm = (NotificationManager) mApp
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(10090);

                // 解除信鸽绑定
                // 信鸽token注销绑定
                XGPushManager.registerPush(mApp, "*",
                        new XGIOperateCallback() {
                            @Override
                            public void onSuccess(Object data, int flag) {
                                Log.d("TPush", "解除成功，设备token为：" + data);
                            }

                            @Override
                            public void onFail(Object data, int errCode, String msg) {
                                Log.d("TPush", "解除失败，错误码：" + errCode
                                        + ",错误信息：" + msg);
                            }
                        });
            }

            @Override
            public void onSuccess(CommonData result) {

            }

            @Override
            public void onError(Exception e) {
            }
        });
        WeShopApplication.getApp().getRequestQueue().add(request);
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra(SplashActivity.SPLASH_FRAGMENT_TYPE, SplashActivity.TYPE_GUIDE_LOGIN);
        // CLEAR_TOP removes the activities above SplashActivity if it is already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtils.startActivityAnimFromLeft(activity, intent);
        activity.finish();
    }

    /**
     * Builds the single event type that login, register and fetchUserInfo use to report results:
     * flag is true on success, and message carries the failure text, or null on success.
     */
    final void postLoginEvent(boolean flag, String message) {
        StatusMessage event = new StatusMessage();
        event.flag = flag;
        event.message = message;
        EventBus.getDefault().post(event);
    }

    private void setLoginOut() {
    }

    final void stopIMService() {
        mApp.stopIMService();
    }
}
