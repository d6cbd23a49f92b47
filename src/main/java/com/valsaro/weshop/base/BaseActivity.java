/*
 * Base activity for the app's screens. On creation it registers with the application, gets the
 * action bar, installs a swipe gesture that closes the screen, and reads push, service and
 * h5-source extras from the launching intent. Requests queued through addRequestToQueue are
 * tracked in mRequests. Requests flagged for a progress display call onRequestStart when the first
 * one starts and onRequestEnd when the last one completes, and every tracked request is finished
 * in onDestroy. Exceptions go through handleException to a Handler and are turned into a toast by
 * showExceptionMessage. Sharing dispatches on a numeric platform type and registers a broadcast
 * receiver first, so share results come back through doReceive.
 */
package com.valsaro.weshop.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.home.HomeActivity;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.net.ApiError;
import com.valsaro.weshop.net.InvalidApkError;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.module.common.ShareModel;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeibeiGestureListener;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.ShareUtils;
import com.valsaro.weshop.utils.SwipeListener;
import com.valsaro.weshop.utils.font.InflaterContextWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Activity的基础类。
 */
public class BaseActivity extends SherlockFragmentActivity implements
        ShareDialogAdapter.OnShareDialogListener {
    /**
     * Set from the "from_service" extra each time handleIntent runs, and false when that extra is
     * absent.
     */
    private boolean mFromService;
    public WeShopApplication mApp;
    /**
     * Stays null when getSupportActionBar throws in onCreate.
     */
    public ActionBar mActionBar;
    /**
     * Created at most once by enableReceiver, then unregistered and cleared in onDestroy, so
     * repeated enableReceiver calls leave a single registration.
     */
    protected BroadcastReceiver mReceiver;
    /**
     * Exceptions passed to handleException arrive here as the message object and are shown on the
     * thread that constructed this activity, whatever thread reported them.
     */
    private Handler exceptionHandler = new Handler() {
        public void handleMessage(Message msg) {
            Exception e = (Exception) msg.obj;
            showExceptionMessage(e);
        }

        ;
    };
    /**
     * Fed every touch event from dispatchTouchEvent while useMyOwnGesture is true.
     */
    protected GestureDetector gestureDetector;
    /**
     * Set true in onCreate. Clearing it lets touches skip the swipe detector and go straight to
     * normal dispatch.
     */
    public boolean useMyOwnGesture;

    /**
     * 标题栏分隔线的显示方式
     */
    public static enum ActionSpitMode {
        /**
         * Chooses which of the two split images in the custom action bar view setActionSplitLine
         * shows.
         */
        NONE, LEFT, RIGHT, BOTH
    }


    /**
     * Read from the "h5_source" extra in handleIntent and passed on by appendH5Source. It is null
     * when the extra is missing.
     */
    protected String mSource;//h5来源页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set. A failure here is only logged,
        // so the screen still opens.
        try {
            requestWindowFeature(5L);
            // 使用标准的progress bar
            requestWindowFeature(2L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mApp = WeShopApplication.getApp();
        mApp.addActivity(this);
        try {
            // On OutOfMemoryError the image memory cache is cleared and a collection is requested,
            // and mActionBar stays null.
            mActionBar = getSupportActionBar();
        } catch (OutOfMemoryError e) {
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A right swipe closes the screen through onClose, which still honours onPreFinish. onLeft
        // returns false, so a left swipe is not consumed and reaches the views.
        gestureDetector = new GestureDetector(this, new BeibeiGestureListener(
                this, new SwipeListener() {
            @Override
            public boolean onRight() {
                onClose();
                return true;
            }

            @Override
            public boolean onLeft() {
                return false;
            }
        }));
        useMyOwnGesture = true;

        // Parses the launching intent here. onNewIntent repeats this for later intents.
        handleIntent();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        /* 包装基础Context */
        super.attachBaseContext(InflaterContextWrapper.wrap(newBase));
    }

    /**
     * 关闭Activity，右滑时调用
     */
    public void onClose() {
        // Finishes only when no subclass intercepts, the same check used by onBackPressed and the
        // home button.
        if (!onPreFinish()) {
            finish();
            overridePendingTransition(R.anim.wescroller_slide_in,
                    R.anim.wescroller_slide_out);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because handleIntent reads getIntent and would otherwise see
        // the old extras.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        Intent it = getIntent();
        // For a push-opened screen, this records an analytics event with the source, flags the
        // application and counts the click in preferences.
        if (it.getBooleanExtra("from_push", false)) {
            String source = it.getStringExtra("source");
            if (source == null) {
                // A missing source is replaced by a string resource, so the event always carries a
                // value.
                source = this.getString(R.string.KErrorNULL);
            }
            MobclickAgent.onEvent(this, "kNotifyClicks", source);
            WeShopApplication.getApp().setFromPush(true);
            WeShopApplication.getApp().setPushSource(source);

            // Tags change only when the count reaches 1, 5 or 11. For example, a stored 4 becomes
            // 5, which sets "5-10次" and deletes "1-4次". A stored 5 becomes 6 and only the new
            // count is saved.
            int clicks = PreferenceUtils.getInt(this, "push_clicks", 0);
            clicks++;
            if (clicks == 1) {
                XGPushManager.setTag(this, "1-4次");
            } else if (clicks == 5) {
                XGPushManager.setTag(this, "5-10次");
                XGPushManager.deleteTag(this, "1-4次");
            } else if (clicks == 11) {
                XGPushManager.setTag(this, "10次及以上");
                XGPushManager.deleteTag(this, "5-10次");
            }
            PreferenceUtils.setInt(this, "push_clicks", clicks);
        }
        if (it.getBooleanExtra("from_service", false)) {
            mFromService = true;
        } else {
            mFromService = false;
        }
        mSource = it.getStringExtra("h5_source");
    }


    /**
     * 带来源参数的h5页面，添加来源参数，在本页点击其他h5页面时使用
     */
    protected void appendH5Source(Intent intent) {
        // A null or empty source adds nothing, so the target intent keeps whatever h5_source it
        // already had.
        if (!TextUtils.isEmpty(mSource)) {
            intent.putExtra("h5_source", mSource);
        }
    }


    /**
     * 当前页面被关闭之前调用。滑动回退、返回键回退会调用这个方法，若需要插足返回、点击返回键等行为时重写。<br>
     * 若需拦截关闭，则子类返回true并处理，或者在onBackPressed()和onClose()中处理<br>
     *
     * @return true, 拦截关闭；false，不拦截
     */
    protected boolean onPreFinish() {
        // The default never intercepts, so back, home and a swipe all close the screen.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Static, and builds a fresh filter on each call.
     */
    public static IntentFilter makeReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.valsaro.beibei.login");
        filter.addAction("com.valsaro.beibei.logout");
        filter.addAction("com.valsaro.beibei.refresh.count");
        filter.addAction("com.valsaro.beibei.show_action_mode");
        filter.addAction("com.valsaro.beibei.share.success");
        filter.addAction("com.valsaro.beibei.share.auth.ok");
        filter.addAction("com.valsaro.beibei.open.auth");
        filter.addAction("com.valsaro.beibei.open_slidingmenu");
        filter.addAction("com.valsaro.beibei.rating_seccess");
        filter.addAction("com.valsaro.beibei.badge.changed");
        filter.addAction("com.valsaro.beibei.message.delete");
        return filter;
    }

    /**
     * 注册广播接收器
     */
    public void enableReceiver() {
        // A second call leaves the existing registration in place.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every matching broadcast goes to doReceive, which subclasses may override to
                    // handle the other actions in the filter.
                    doReceive(intent);
                }
            };
            registerReceiver(mReceiver, makeReceiverFilter());
        }
    }

    public void doReceive(Intent intent) {
        // A finished share is told with a toast; a Weibo sign-in made for a share carries the
        // share on.
        if ("com.valsaro.beibei.share.success".equals(intent.getAction())) {
            AppUtils.showToastRes(R.string.wx_auth_success);
        } else if ("com.valsaro.beibei.share.auth.ok".equals(intent.getAction())
                && intent.getParcelableExtra("share_model") != null) {
            ShareUtils.getShareUtilsInstance(this).share(
                    (ShareModel) intent.getParcelableExtra("share_model"));
        }
    }

    /**
     * Logs the exception, then posts it to exceptionHandler so the message is shown on the
     * handler's thread rather than the caller's.
     */
    public void handleException(Exception exception) {
        exception.printStackTrace();
        Message msg = exceptionHandler.obtainMessage();
        msg.obj = exception;
        msg.sendToTarget();
    }

    /**
     * Rethrowing e lets the catch clauses pick the message by exception type. A type that matches
     * no specific clause keeps the unknown-error default or falls to the last catch.
     */
    public void showExceptionMessage(Exception e) {
        int msgId = R.string.KErrorUnknow;
        try {
            throw e;
        } catch (UnknownHostException ee) {
            msgId = R.string.KErrorNetwork2;
        } catch (HttpHostConnectException ee) {
            msgId = R.string.KErrorNetwork2;
        } catch (ConnectTimeoutException | SocketTimeoutException ee) {
            msgId = R.string.KErrorNetwork3;
        } catch (final InvalidApkError ee) {
            msgId = R.string.KErrorInstall;
            new AlertDialog.Builder(this).setCancelable(false).setTitle("提示")
                    .setMessage(R.string.KErrorInstall)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://dl.app.example/app_latest.apk"));
                            // Starts the activity only when resolveActivity finds a match, which
                            // avoids ActivityNotFoundException when nothing can view the link.
                            if (getPackageManager().resolveActivity(intent, 1) != null) {
                                startActivity(intent);
                            }
                        }

                    }).show();
        } catch (ApiError ee) {
            try {
                // Codes "2" and "100" select KErrorWebApi1, which also logs the user out below.
                // "1000" shows the server's message and "0517" shows nothing. An empty code with
                // success false shows errorMessage. Any other code keeps the unknown default, and
                // an exception thrown during these checks lands in the inner catch.
                if (ee.errCode.equals("2") || ee.errCode.equals("100")) {
                    msgId = R.string.KErrorWebApi1;
                } else if (TextUtils.equals("1000", ee.errCode)) {
                    AppUtils.showToast(ee.errMsg);//有消息体，直接显示
                    return;
                } else if (TextUtils.equals("0517", ee.errCode)) {
                    //服务器返回此错误码时不弹出toast
                    return;
                } else if (ee.errCode.equals("") && ee.success == false) {
                    AppUtils.showToast(ee.errorMessage);
                    return;
                }
            } catch (Exception eee) {
                msgId = 2131558695;
            }
        } catch (Exception ee) {
            msgId = 2131558695;
        }
        // Logout is tied to the chosen message id, so only codes "2" and "100" trigger it.
        if (msgId == R.string.KErrorWebApi1) {
            UserInfoManager.getInstance().logout(this);
        }
        AppUtils.showToastRes(msgId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up acts like back, with the same slide animation. It returns true, consuming the
        // click, even when onPreFinish intercepts.
        if (item.getItemId() == android.R.id.home) {
            if (!onPreFinish()) {
                super.onBackPressed();
                overridePendingTransition(R.anim.wescroller_slide_in,
                        R.anim.wescroller_slide_out);
            }
            return true;
        }
        // Other items are not handled here and are left to subclasses.
        return false;
    }

    /**
     * 若标题栏中"up"按钮旁的视图可点击但没有设置监听器，则取消其可点击状态。
     * 通过反射读取View的"mListenerInfo"字段来判断是否设置了监听器。
     */
    public void enableTitleHome() {
        // Looks up the platform's "up" view id at runtime. An id of 0 means it was not found, and
        // nothing is done.
        final int resId = getResources().getIdentifier("up", "id", "android");
        if (resId != 0) {
            final View up = this.findViewById(resId);
            if (up != null) {
                try {
                    View home_up = (View) up
                            .getParent();
                    // Relies on the layout: the parent of the up view's parent holds the title
                    // view at index 1. Any cast failure or missing view is caught and logged.
                    View actionbar_view = ((ViewGroup) home_up.getParent())
                            .getChildAt(1);
                    if (actionbar_view != null) {
                        if (actionbar_view.isClickable()) {
                            // 反射读取监听器信息
                            final Field mlistener = Class.forName(
                                    "android.view.View").getDeclaredField(
                                    "mListenerInfo");
                            mlistener.setAccessible(true);
                            // A null mListenerInfo is taken to mean no listener was set, and the
                            // view is made unclickable.
                            final Object mli = mlistener.get(actionbar_view);
                            if (mli == null) {
                                actionbar_view.setClickable(false);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart, after subclasses have set their content in onCreate, so the action bar
        // views exist.
        enableTitleHome();
        XGPushManager.onActivityStarted(this);
        XGPushManager.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics sessions are paired, opened here and closed in onPause.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XGPushManager.onActivityStoped(this);
        Intent intent = getIntent();
        // Sets from_push to false on the intent this activity holds, so later reads of getIntent
        // here no longer see a push launch.
        if (intent.hasExtra("from_push")) {
            intent.putExtra("from_push", false);
        }
    }

    /**
     * 设置分隔符
     */
    protected void setActionSplitLine(ActionSpitMode mode) {
        // Works only with a custom action bar view and does nothing without one. That view must
        // contain both split image ids.
        View view = mActionBar.getCustomView();
        if (view != null) {
            ImageView left = (ImageView) view.findViewById(R.id.iv_split_left);
            ImageView right = (ImageView) view.findViewById(R.id.iv_split_right);
            switch (mode) {
                case LEFT:
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                    break;
                case RIGHT:
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                    break;
                case BOTH:
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                    break;
                case NONE:
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                    break;
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector gets the first look. Events it does not consume go through normal dispatch,
        // so child views still receive touches that are not part of a swipe.
        if (useMyOwnGesture) {
            boolean handled = gestureDetector.onTouchEvent(ev);
            if (!handled) {
                return super.dispatchTouchEvent(ev);
            } else {
                return handled;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Finishes every tracked request and empties the list, then unregisters the receiver if
        // enableReceiver registered one.
        clearRequest();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
        // The shared image memory cache is cleared whenever any screen is destroyed.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onBackPressed() {
        if (!onPreFinish()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.wescroller_slide_in,
                    R.anim.wescroller_slide_out);
        }
    }


    /**
     * 管理请求
     */
    List<BaseApiRequest> mRequests = new ArrayList<BaseApiRequest>();

    /**
     * Calls finish on each request before clearing, so nothing stays tracked once the screen is
     * destroyed.
     */
    private void clearRequest() {
        for (BaseApiRequest r : mRequests) {
            r.finish();
        }
        mRequests.clear();
    }

    /**
     * Wraps a request's original listener. It forwards success and error unchanged, and on
     * completion it first removes the request from the activity's list.
     */
    public static class RequestListenerProxy implements ApiRequestListener {
        final BaseActivity activity;
        private BaseApiRequest request;
        private ApiRequestListener listener;
        /**
         * True for requests added with showHud. Only these count toward onRequestStart and
         * onRequestEnd.
         */
        boolean needRefresh;

        public RequestListenerProxy(BaseActivity activity, BaseApiRequest request) {
            this.activity = activity;
            this.request = request;
            this.listener = request.getRequestListener();
        }

        final RequestListenerProxy setNeedRefresh(boolean needRefresh) {
            this.needRefresh = needRefresh;
            return this;
        }

        @Override
        public void onComplete() {
            // The request is removed before the inner callback runs, so isRequesting called from
            // that callback no longer counts it.
            activity.mRequests.remove(request);
            listener.onComplete();
            // onRequestEnd fires only when this was a HUD request and no other tracked request
            // still has needRefresh. With two HUD requests, the first to complete sees the other
            // and skips the call, and the second makes it.
            if (needRefresh) {
                boolean needCall = true;
                for (BaseApiRequest r : activity.mRequests) {
                    // The cast relies on each non-null listener in mRequests being a proxy, which
                    // addRequestToQueue ensures for the requests it adds.
                    if (r.getRequestListener() != null
                            && ((RequestListenerProxy) r.getRequestListener()).needRefresh) {
                        needCall = false;
                    }
                }
                if (needCall) {
                    activity.onRequestEnd();
                }
            }
        }

        @Override
        public void onSuccess(Object jsonObject) {
            listener.onSuccess(jsonObject);
        }

        @Override
        public void onError(Exception e) {
            listener.onError(e);
        }

    }

    /**
     * 取消请求
     */
    protected void finishRequest(BaseApiRequest request) {
        // Cancelling through here removes the request but never calls onRequestEnd, even when it
        // was the last HUD request.
        request.finish();
        mRequests.remove(request);
    }

    protected boolean isRequesting() {
        return isRequesting(false);
    }

    /**
     * 是否请求未完成
     */
    protected boolean isRequesting(boolean complexCheck) {
        // When true, any tracked request counts. When false, only requests with needRefresh count,
        // which is the default through isRequesting().
        if (complexCheck) {
            return mRequests.size() > 0;
        }
        boolean ret = false;
        for (BaseApiRequest r : mRequests) {
            if (r.getRequestListener() != null
                    && ((RequestListenerProxy) r.getRequestListener()).needRefresh) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Hook called once, when the first HUD request is queued while no other is pending.
     */
    protected void onRequestStart(BaseApiRequest request) {

    }

    /**
     * Hook called when the last pending HUD request completes.
     */
    protected void onRequestEnd() {

    }

    /**
     * Public entry point that queues without a HUD.
     */
    public void addRequestToQueue(BaseApiRequest request){
        addRequestToQueue(request, false);
    }
    /**
     * 添加请求到消息队列
     */
    protected void addRequestToQueue(BaseApiRequest request, boolean showHud) {
        // A request without a listener stays unwrapped and never counts as HUD, even when showHud
        // is true.
        if (request.getRequestListener() != null) {
            request.setRequestListener(new RequestListenerProxy(this, request).setNeedRefresh(showHud));
        }
        // Sent to the application's queue before it is tracked here.
        WeShopApplication.getApp().getRequestQueue().add(request);
        // The check runs before the add, so onRequestStart fires only for the first HUD request
        // while none is pending.
        boolean hasRequestBefore = false;
        for (BaseApiRequest r : mRequests) {
            if (r.getRequestListener() != null
                    && ((RequestListenerProxy) r.getRequestListener()).needRefresh) {
                hasRequestBefore = true;
                break;
            }
        }
        mRequests.add(request);
        if (showHud) {
            if (!hasRequestBefore) {
                onRequestStart(request);
            }
        }
    }

    /**
     * The dialog last built by showShareDialog. It is checked for isShowing to block a second
     * dialog, and dismissed by onShareDialogClick.
     */
    private Dialog shareDialog;

    public int showShareDialog(Context context, String source) {
        // While a share dialog is showing, no second one is built, and this returns 0. Otherwise
        // the dialog is created and shown only when platformTypeOf returns 0, and that result is
        // returned either way.
        if (shareDialog == null || !shareDialog.isShowing()) {
            ShareDialog dialog = new ShareDialog();
            int result = dialog.platformTypeOf(source);
            if (result == 0) {
                shareDialog = dialog.createDialog(context, this);
                shareDialog.show();
            }
            return result;
        } else {
            return 0;
        }
    }

    public void shareToPlatform(int type, String itemTitle, String desc,
                                String imageUrl, String targetUrl, String desShop, int desAmount) {
        // Same share with no bitmap.
        shareToPlatform(type, itemTitle, desc, imageUrl, targetUrl, desShop,
                desAmount, null);
    }

    public void shareToPlatform(int type, String itemTitle, String desc,
                                String imageUrl, String targetUrl, String desShop, int desAmount,
                                Bitmap bitmap) {
        // The screen that shares hears how the share ends (share.success, share.auth.ok).
        enableReceiver();
        // The QQ instance is built on every call and is used only by types 3 and 7.
        Tencent mTencent = Tencent.createInstance(Consts.QQ_APP_ID, getApplicationContext());
        // A missing image URL is replaced by a default share picture.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://s0.img.example/image/app_share_pic.png";
        }
        // Records the type as a string before dispatching, even for types that do nothing below.
        MobclickAgent.onEvent(WeShopApplication.getApp(), "kShared",
                "" + type);

        // Types map to SHARE_QZONE (3), SHARE_WEIXIN (4), SHARE_TIMELINE (5), SHARE_WEIBO (6),
        // SHARE_QQ (7), clipboard (9), the own-shop tab (10) and SHARE_MESSAGE (12). Any other
        // value does nothing beyond the receiver and the analytics event.
        switch (type) {
            case 3:
                ShareUtils.getShareUtilsInstance(BaseActivity.this).share(
                        ShareUtils.SHARE_QZONE, itemTitle,
                        desc, imageUrl, targetUrl,
                        mTencent);
                break;
            case 4:
                ShareUtils.getShareUtilsInstance(BaseActivity.this).share(
                        ShareUtils.SHARE_WEIXIN, itemTitle, desc, imageUrl, targetUrl);
                break;
            case 5:
                // 分享至朋友圈
                if (bitmap == null) {
                    // Without a bitmap the link is shared. With one, only the bitmap is sent
                    // through c2cShareWeixinTL.
                    ShareUtils.getShareUtilsInstance(BaseActivity.this).share(
                            ShareUtils.SHARE_TIMELINE, itemTitle, desc, imageUrl, targetUrl);
                } else {
                    ShareUtils.getShareUtilsInstance(BaseActivity.this)
                            .c2cShareWeixinTL(bitmap);
                }
                break;
            case 6:
                if (bitmap == null) {
                    // A nonzero desAmount appends the Micro image suffix to the URL, both with and
                    // without a bitmap.
                    if (desAmount != 0) {
                        ShareUtils.getShareUtilsInstance(BaseActivity.this).share(
                                ShareUtils.SHARE_WEIBO, itemTitle, desc,
                                imageUrl + ImageSuffix.Micro.getSuffix());
                    } else {
                        ShareUtils.getShareUtilsInstance(BaseActivity.this).share(
                                ShareUtils.SHARE_WEIBO, itemTitle, desc,
                                imageUrl);
                    }
                } else {
                    if (desAmount != 0) {
                        ShareUtils.getShareUtilsInstance(BaseActivity.this).share(
                                ShareUtils.SHARE_WEIBO, itemTitle, desc,
                                imageUrl + ImageSuffix.Micro.getSuffix(),
                                null, null, bitmap);
                    } else {
                        ShareUtils.getShareUtilsInstance(BaseActivity.this).share(
                                ShareUtils.SHARE_WEIBO, itemTitle, desc,
                                imageUrl, null, null, bitmap);
                    }
                }
                break;
            case 7:
                ShareUtils.getShareUtilsInstance(BaseActivity.this).share(ShareUtils.SHARE_QQ, itemTitle,
                        desc, imageUrl, targetUrl, mTencent);
                break;
            case 9:
                // 复制到剪贴板
                if (!TextUtils.isEmpty(desShop) && desAmount != 0) {
                    AppUtils.copyToClipboard(BaseActivity.this, desShop
                            + " " + getString(R.string.KTextShareDes, desAmount), desShop);
                } else if (!TextUtils.isEmpty(desShop)) {
                    AppUtils.copyToClipboard(BaseActivity.this, desShop + " " + desc, desShop);
                } else {
                    AppUtils.copyToClipboard(BaseActivity.this, itemTitle + " " + desc, targetUrl);
                }
                AppUtils.showToastRes(R.string.KCopied);
                break;
            case 10:
                // Opens HomeActivity on the MINE_SHOP tab instead of sharing.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("tabIndex", HomeActivity.MINE_SHOP);
                startActivity(intent);
                overridePendingTransition(R.anim.wescroller_slide_in,
                        R.anim.wescroller_slide_out);
                break;
            case 12:
                ShareUtils.getShareUtilsInstance(BaseActivity.this).share(
                        ShareUtils.SHARE_MESSAGE, itemTitle, desc, imageUrl, targetUrl);
                break;
        }
    }

    @Override
    public void onShareDialogClick(int type) {
        // Any platform click only dismisses an open dialog. Nothing is shared from here.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }
}
