/*
 * Builds the shared services once in onCreate and hands them to screens through getters: an
 * executor, the HTTP client, the client-info provider, a request queue that delivers on the main
 * thread, the image loader and the font. Other shared objects (Gson, the region database, the push
 * display and the two API gateways) are made on their first request. Sign-in and push flags live
 * in preferences, and signing in registers the user's uid as the push alias. Open screens are
 * tracked so exitApp can close them, and the draft of a product being published is kept here
 * across its screens.
 */
package com.valsaro.weshop;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valsaro.weshop.module.address.BeibeiDB;
import com.valsaro.weshop.module.login.Badge;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.module.newim.service.IMService;
import com.valsaro.weshop.module.xinge.PushNotificationInvoke;
import com.valsaro.weshop.net.Api;
import com.valsaro.weshop.net.HttpClientImageDownloader;
import com.valsaro.weshop.net.WeShopApi;
import com.valsaro.weshop.net.WeiboApi;
import com.valsaro.weshop.net.manager.ExecutorDelivery;
import com.valsaro.weshop.net.manager.RequestQueue;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.font.FontConfig;
import com.valsaro.weshop.utils.font.FontConfigBuilder;
import com.valsaro.weshop.views.CtcSKU;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app itself: it creates and holds what every screen shares (Gson, the HTTP client, the
 * request queue, the image loader, the region DB) and the signed-in state.
 */
public class WeShopApplication extends Application {

    /**
     * Worker threads of the request queue. Images download on their own pool of 3, and preloads
     * run on the 2-thread executor.
     */
    private static final int NETWORK_THREADS = 3;
    /**
     * Keys of the flags kept through PreferenceUtils; isLogin and isPushEnabled give the value
     * used before each key is first written.
     */
    private static final String PREF_LOGGED_IN = "beibei_pref_logged_in";
    private static final String PREF_PUSH_ENABLED = "push_enabled";

    /**
     * Set first in onCreate. If called earlier, getApp returns null and getDB passes null to
     * BeibeiDB.
     */
    private static WeShopApplication sApp;
    private static Gson sGson;
    private static BeibeiDB sDB;

    /** The XG push token, once registration has answered. */
    public String deviceToken;
    /** The name of the photo that the camera is writing now. */
    public String cameraPhotoName;
    public String photoName;

    private Api mHttpClient;
    private RequestQueue mRequestQueue;
    private ExecutorService mExecutor;
    private ClientInfoProvider mClientInfoProvider;
    /**
     * Weak references let a tracked screen be collected after it closes. Entries are removed only
     * by exitApp, which skips the cleared ones.
     */
    private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();
    private Badge mBadge;
    private boolean mFromPush;
    private String mPushSource;

    public static WeShopApplication getApp() {
        return sApp;
    }

    /** Reads and writes only the fields marked with @Expose. */
    public static Gson getGson() {
        if (sGson == null) {
            // Built on the first call and then shared by every model, including
            // BaseModel.toJsonString.
            sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return sGson;
    }

    /** The local region table. */
    public static synchronized BeibeiDB getDB() {
        // Synchronized so that concurrent first calls share one BeibeiDB.
        if (sDB == null) {
            sDB = new BeibeiDB(sApp);
        }
        return sDB;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        // Cleared so that the next getDB call builds a BeibeiDB tied to this Application instance.
        sDB = null;
        // Backs getExecutor and cacheImage: two tasks run at once, and further ones wait in the
        // pool's unbounded queue.
        mExecutor = Executors.newFixedThreadPool(2);
        mHttpClient = new Api();
        mClientInfoProvider = new ClientInfoProvider();
        // ExecutorDelivery posts results through a Handler on the main looper, so request
        // callbacks run on the UI thread. Starting the queue here, in Application.onCreate, means
        // it is running before any screen is created.
        mRequestQueue = new RequestQueue(NETWORK_THREADS,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        mRequestQueue.start();
        // Must come before any image call in this class, because displayImage, loadImage and
        // isImageCached all use the ImageLoader singleton set up here.
        initImageLoader();
        FontConfig.setInstance(new FontConfigBuilder().setFontPath("fzltyjwx.ttf").build());
    }

    private void initImageLoader() {
        // Downloads go through HttpClientImageDownloader on three threads. The default options,
        // used when a caller passes none, start from getImageOptionsBuilder, so they also cache in
        // memory and on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new HttpClientImageDownloader(this))
                // The shop avatars load through these: an empty address keeps the default avatar.
                .defaultDisplayImageOptions(getImageOptionsBuilder()
                        .showImageForEmptyUri(R.drawable.default_avatar).build())
                .threadPoolSize(3)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public Api getHttpClient() {
        return mHttpClient;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public Executor getExecutor() {
        return mExecutor;
    }

    public ClientInfoProvider getClientInfoProvider() {
        return mClientInfoProvider;
    }

    /** Keeps the screen, so that exitApp can close it. */
    public void addActivity(Activity activity) {
        mActivities.add(new WeakReference<Activity>(activity));
    }

    /** Closes every open screen and drops the queued requests. */
    public void exitApp() {
        // Screens already collected or already finishing are skipped, so finish runs once for each
        // live screen.
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptying the list means a later exitApp only closes screens added after this call.
        mActivities.clear();
        mRequestQueue.clear();
    }

    // ---- sign-in and user ----

    public boolean isLogin() {
        return PreferenceUtils.getBoolean(this, PREF_LOGGED_IN, false);
    }

    /**
     * Keeps the signed-in flag; on sign-in the push service is told the user, so pushes reach them.
     */
    public void setLoggedIn(boolean loggedIn) {
        // The flag is stored on sign-in and sign-out alike; only sign-in goes on to the push
        // registration.
        PreferenceUtils.setBoolean(this, PREF_LOGGED_IN, loggedIn);
        UserInfoModel user = getUserInfo();
        // Registration needs all three conditions, so setUserInfo must run before
        // setLoggedIn(true) for the alias to be sent. With push switched off, the flag is still
        // stored.
        if (loggedIn && user != null && isPushEnabled()) {
            // The alias is the uid as text, the same string that getImUser returns; for example,
            // mUId 42 gives "42".
            String alias = String.valueOf(user.mUId);
            XGPushManager.registerPush(this, alias, new PushRegisterCallback(this, alias));
        }
    }

    /** The signed-in user's kept profile, or null. */
    public UserInfoModel getUserInfo() {
        return UserInfoManager.getInstance().getUserInfo();
    }

    public void setUserInfo(UserInfoModel userInfo) {
        UserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public Badge getBadge() {
        return mBadge;
    }

    public void setBadge(Badge badge) {
        mBadge = badge;
    }

    // ---- push ----

    public boolean isPushEnabled() {
        // True until push_enabled has been stored as false, so a fresh install registers for push
        // on its first sign-in.
        return PreferenceUtils.getBoolean(this, PREF_PUSH_ENABLED, true);
    }

    public void setFromPush(boolean fromPush) {
        mFromPush = fromPush;
    }

    public void setPushSource(String source) {
        mPushSource = source;
    }

    // ---- images ----

    public DisplayImageOptions.Builder getImageOptionsBuilder() {
        // Every option set starts here, with memory and disk caching and RGB_565 bitmaps. RGB_565
        // takes 2 bytes per pixel instead of the 4 of ARGB_8888 and has no transparency.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /** Options for a picture shown at size: its placeholder while loading, on failure and when empty. */
    public DisplayImageOptions getImageOptions(ImageSize size) {
        // One placeholder serves all three states. For example, Avatar_240_240 shows
        // default_avatar while loading, on failure and for an empty address, and any other size
        // shows default_image.
        int placeholder = size == ImageSize.Avatar_240_240 ? R.drawable.default_avatar
                : R.drawable.default_image;
        return getImageOptionsBuilder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder).build();
    }

    /** Square pictures fill their view; an avatar keeps the view's own scaling. */
    public ImageLoadingListener getImageLoadingListener(ImageSize size) {
        // Branches on the same size as getImageOptions, so loadImage gets its placeholder and its
        // scaling from one choice.
        return size == ImageSize.Avatar_240_240 ? null : new FitXyImageListener();
    }

    /** Shows url in view, with defaultRes in its place while loading or when there is none. */
    public void displayImage(String url, ImageView view, DisplayImageOptions options, int defaultRes) {
        // An empty or null url never reaches the loader, and a defaultRes of 0 then leaves the
        // view's current drawable as it is. When there is a url, defaultRes is not used and the
        // placeholder comes from options.
        if (TextUtils.isEmpty(url)) {
            if (defaultRes != 0) {
                view.setImageResource(defaultRes);
            }
            return;
        }
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public void displayImage(String url, ImageView view, DisplayImageOptions options,
            ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, options, listener);
    }

    /**
     * Shows a server picture at the size that suffix asks of the image server; a local file is
     * shown as it is.
     */
    public void loadImage(String url, ImageView view, ImageSuffix suffix, ImageSize size) {
        String uri = url;
        // The suffix is added only to addresses that start with "http", joined directly with no
        // separator. A file path, an empty url or a null suffix passes through unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && suffix != null) {
            uri = url + suffix.getSuffix();
        }
        displayImage(uri, view, getImageOptions(size), getImageLoadingListener(size));
    }

    public boolean isImageCached(String url) {
        // Looks up the disk cache by the exact address. A picture shown through loadImage with a
        // suffix is cached under the suffixed address, not the bare one.
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists();
    }

    /** Fetches url into the image cache in the background. */
    public void cacheImage(String url) {
        mExecutor.execute(new ImagePreloadTask(this, url));
    }

    // ---- home, shop, market ----

    private boolean mChoosingPhoto;

    /** The signed-in seller's chat account (the chat service signs in with the uid), or null. */
    public String getImUser() {
        UserInfoModel user = getUserInfo();
        return user == null ? null : String.valueOf(user.mUId);
    }

    /** Set when the shop page opens the camera or the gallery; nothing reads it. */
    public void setChoosingPhoto(boolean choosingPhoto) {
        mChoosingPhoto = choosingPhoto;
    }

    // ---- products ----

    /**
     * The product being published, kept while its screens (picker, filters, editor, upload)
     * come and go: the editor's description, its SKU rows (one empty row to start with),
     * the pictures' paths, and the id of the product being edited.
     */
    private final List<String> mPicPaths = new ArrayList<String>();
    private final StringBuilder mContentBuilder = new StringBuilder();
    private final List<CtcSKU> mSkus = new ArrayList<CtcSKU>();
    private String mMomentId;
    private boolean mFlag;

    {
        // setSkus restores this same one-row state, so the list stays non-empty unless a caller
        // empties the list that getSkus returns.
        mSkus.add(new CtcSKU());
    }

    /**
     * These getters return the kept objects themselves, not copies, so screens change the draft in
     * place and the changes last across screens.
     */
    public List<String> getPicPaths() {
        return mPicPaths;
    }

    public StringBuilder getContentBuilder() {
        return mContentBuilder;
    }

    public List<CtcSKU> getSkus() {
        return mSkus;
    }

    /** Replaces the SKU rows; null or none leaves one empty row. */
    public void setSkus(List<CtcSKU> skus) {
        // The caller's rows are copied into the kept list, so the list object that getSkus
        // returned earlier stays the one in use.
        mSkus.clear();
        if (skus != null) {
            mSkus.addAll(skus);
        }
        if (mSkus.isEmpty()) {
            mSkus.add(new CtcSKU());
        }
    }

    public String getMomentId() {
        return mMomentId;
    }

    public void setMomentId(String momentId) {
        mMomentId = momentId;
    }

    /** Cleared by my products before a product is edited; nothing reads it. */
    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    // ---- IM and push ----

    private PushNotificationInvoke mPushNotificationInvoke;

    /** Stops the chat service: the signed-out seller is no longer online. */
    public void stopIMService() {
        stopService(new Intent(this, IMService.class));
    }

    /** Shows the pushes that arrive (one instance for the app). */
    public synchronized PushNotificationInvoke getPushNotificationInvoke() {
        if (mPushNotificationInvoke == null) {
            mPushNotificationInvoke = new PushNotificationInvoke();
        }
        return mPushNotificationInvoke;
    }

    // ---- web, ads, sharing ----

    private WeShopApi mApi;
    private WeiboApi mWeiboApi;

    /** The app's own synchronous gateway calls (Weibo token, push token). */
    public synchronized WeShopApi getApi() {
        // Lazy and synchronized, like getWeiboApi, so each gateway object is built once per
        // process.
        if (mApi == null) {
            mApi = new WeShopApi();
        }
        return mApi;
    }

    /** The Weibo open API (posting a share). */
    public synchronized WeiboApi getWeiboApi() {
        if (mWeiboApi == null) {
            mWeiboApi = new WeiboApi();
        }
        return mWeiboApi;
    }

    /**
     * Tells the server, with each request, which app, version and device it comes from.
     */
    public class ClientInfoProvider {

        public String getClientInfo() {
            StringBuilder sb = new StringBuilder();
            // Assembles a one-line JSON object on every call; for example, SDK level 19 gives
            // "os_version":"19". Version, channel and udid come from AppUtils and are read again
            // each time.
            sb.append("{\"os\":\"android\",\"os_version\":\"").append(Build.VERSION.SDK_INT)
                    .append("\",\"version\":\"").append(AppUtils.getVersionName(WeShopApplication.this))
                    .append("\",\"channel\":\"").append(AppUtils.getChannel())
                    .append("\",\"udid\":\"").append(AppUtils.getUdid(WeShopApplication.this))
                    .append("\"}");
            return sb.toString();
        }
    }
}
